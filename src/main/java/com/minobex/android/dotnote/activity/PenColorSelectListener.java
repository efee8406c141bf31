/*
 * List click handler that reads the color from the clicked view's tag and applies it through
 * applyPickedColor.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;
import android.widget.AdapterView;

final class PenColorSelectListener implements AdapterView.OnItemClickListener
{
	final PenColorSettingActivity activity;
	
	PenColorSelectListener(PenColorSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// The tag must hold an Integer; any other value throws on the cast.
		int selectedColor = (Integer) view.getTag();
		PenColorSettingActivity.applyPickedColor(activity, selectedColor);
	}
}
