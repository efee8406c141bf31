/*
 * Lists the pen stroke types (default, recorded and annotation), each with a name and a swatch of
 * its color; every type's color is read from PreferenceStore once, at construction. Each bound
 * row's view holder is stored under its position in viewHolders. selectItem walks that map to
 * highlight one row, clear the others and hand the chosen holder to the activity. The first
 * getView call selects the position it binds, once, so a row starts highlighted without a click,
 * and each row's click listener calls selectItem with that row's position.
 */
package com.minobex.android.dotnote.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minobex.android.R;
import com.minobex.android.dotnote.PreferenceStore;
import com.minobex.android.dotnote.ui.ColorItemView;
import com.minobex.document.ink.StrokeType;

import java.util.ArrayList;
import java.util.HashMap;

final class PenColorTypeAdapter extends BaseAdapter {
    final PenColorSettingActivity activity;
	private ArrayList types;
	private LayoutInflater inflater = null;
	private HashMap colorMap;
	private SparseArray viewHolders;
	private boolean selectionApplied = false;
	
	public PenColorTypeAdapter(PenColorSettingActivity penColorSettingActivity, Context context, ArrayList items)
	{
		activity = penColorSettingActivity;
        // The context is stored on the activity, and getView reads it back from there to look up
        // the row names.
        activity.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.types = items;

		PreferenceStore store = PreferenceStore.getInstance(context);
		// Colors are read only here, so rows show the values that were stored when the adapter was
		// built.
		colorMap = new HashMap();
		colorMap.put(StrokeType.DEFAULT, store.getPenColor(StrokeType.DEFAULT));
		colorMap.put(StrokeType.AUDIO, store.getPenColor(StrokeType.AUDIO));
		colorMap.put(StrokeType.ANNOTATE, store.getPenColor(StrokeType.ANNOTATE));
		
		viewHolders = new SparseArray();
	}

	/**
	 * Only positions already bound through getView are in viewHolders, so selecting a position
	 * that has never been bound highlights nothing and never reaches selectColorItem.
	 */
	public void selectItem(int position) {
		for(int i=0;i<viewHolders.size();i++){
			int key = viewHolders.keyAt(i);
			PenColorViewHolder item = (PenColorViewHolder)viewHolders.get(key);
			if(key==position){
				item.selectedBox.setBackgroundResource(R.drawable.bg_selected_pen_color);
				PenColorSettingActivity.selectColorItem(activity, item);
			}
			else{
				item.selectedBox.setBackgroundResource(android.R.color.transparent);
			}
		}		
	}
	
	@Override
	public int getCount() {
		return types == null ? 0 : types.size();
	}

	@Override
	public Object getItem(int position) {
		return types == null ? null : (StrokeType)types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StrokeType e = (StrokeType)getItem(position);
		PenColorViewHolder holder;
		View v = convertView;
		
		if (v == null) {
			holder = new PenColorViewHolder(activity);
			v = inflater.inflate(R.layout.pen_color_setting_item, null);
			holder.nameView = (TextView)v.findViewById(R.id.TV_PEN_COLOR_SETTING_NAME);
			holder.colorView = (ColorItemView) v.findViewById(R.id.IV_PEN_COLOR_SETTING_COLOR);
			holder.selectedBox = v.findViewById(R.id.V_PEN_COLOR_BOX_SELECTED_STATE);
			holder.itemLayout = (LinearLayout) v.findViewById(R.id.LL_PEN_COLOR_SETTING_ITEM);
			v.setTag(holder);
		} else {
			holder = (PenColorViewHolder)v.getTag();
		}

		// A stroke type outside these three cases keeps whatever name the reused row showed last.
		switch (e) {
		case DEFAULT:
			holder.nameView.setText(activity.context.getString(R.string.MSG_COLOR_NAME_DEFAULT));			
			break;
		case AUDIO:
			holder.nameView.setText(activity.context.getString(R.string.MSG_COLOR_NAME_RECORDED));
			break;
		case ANNOTATE:
			holder.nameView.setText(activity.context.getString(R.string.MSG_COLOR_NAME_ANNOTATION));
			break;
		}
		
		holder.penType = e;
		holder.colorView.setColor((Integer) colorMap.get(e));
		holder.colorView.setBorderColor(Color.parseColor("#5b5a5a"));
		holder.colorView.enableBorder();		
	    // A new listener is made on every bind and captures this row's current position, so a
	    // reused row selects the position it shows now.
	    holder.itemLayout.setOnClickListener(new PenColorTypeClickListener(this, position));
		
		if(viewHolders.get(position) != null){
			viewHolders.remove(position);
		}
		
		// Keyed by position, so the holder bound most recently for a position replaces any earlier
		// one.
		viewHolders.put(position, holder);
		
		// selectionApplied flips after the first bind, so only the first position ever bound is
		// selected automatically.
		if(!selectionApplied){
			selectItem(position);
			selectionApplied = true;
		}
		return v;
	}
	
}
