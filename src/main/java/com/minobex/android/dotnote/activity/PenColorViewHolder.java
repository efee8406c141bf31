/*
 * Holds the views of one pen color type row plus the stroke type it currently shows. The adapter
 * fills the views when it inflates a row and sets penType again on every bind.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minobex.android.dotnote.ui.ColorItemView;
import com.minobex.document.ink.StrokeType;

/**
 * 펜색상설정Adapter에서 사용되는 ViewHolder객체
 *
 */
public final class PenColorViewHolder {
	final PenColorSettingActivity activity;
	public PenColorViewHolder(PenColorSettingActivity penColorSettingActivity) {
		activity = penColorSettingActivity;
	}
    TextView nameView;
    ColorItemView colorView;
    View selectedBox;
    LinearLayout itemLayout;
    StrokeType penType;
}
