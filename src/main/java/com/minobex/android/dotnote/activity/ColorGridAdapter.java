/*
 * Feeds a grid of color swatches for the pen color screen. Each list entry is unboxed as an int
 * color and drawn by a ColorItemView with a border, sized itemSize by itemSize. A view the grid
 * passes back is reused instead of creating a new one. Each bound view's tag holds the color it
 * currently shows.
 */
package com.minobex.android.dotnote.activity;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.minobex.android.dotnote.ui.ColorItemView;

import java.util.ArrayList;

/**
 * 펜 색상 선택을 위해 사용되는 Adapter
 *
 */
final class ColorGridAdapter extends BaseAdapter {
	final PenColorSettingActivity activity;
    /**
     * Entries must be Integer color values, since getView casts each one to Integer.
     */
    private ArrayList colors;
    /**
     * Used as both width and height of every cell's AbsListView.LayoutParams.
     */
    private int itemSize;

    public ColorGridAdapter(PenColorSettingActivity penColorSettingActivity, int itemSize, ArrayList colors) {
    	this.activity = penColorSettingActivity;
        this.colors = colors;
        this.itemSize = itemSize;
    }

    @Override
    public int getCount() {
        return colors == null ? 0 : colors.size();
    }

    @Override
    public Object getItem(int position) {
        return colors == null ? null : colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int value = (Integer) getItem(position);
        View view = convertView;
        ColorItemView itemView;

        if (convertView == null) {
            itemView = new ColorItemView(activity.getApplicationContext());
            view = itemView;
            view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize, Gravity.CENTER_VERTICAL));
            view.setTag(Integer.valueOf(value));
        } else {
            // Layout params are applied to reused views too, so every cell keeps the same square
            // size.
            view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize, Gravity.CENTER_VERTICAL));
            itemView = (ColorItemView) view;
        }
        itemView.setColor(value);
        itemView.setBorderColor(Color.parseColor("#5b5a5a"));
        itemView.enableBorder();
        // The tag is rewritten on every bind, so a reused view reports its new color rather than
        // the one it showed before.
        view.setTag(Integer.valueOf(value));

        return view;
    }
}
