/*
 * Color picker listener that logs the chosen color and passes it to the settings activity's
 * applyPickedColor, the same step PenColorSelectListener takes.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.dotnote.ui.IntListener;
import com.minobex.util.AppLog;

final class PenColorChangeCallback implements IntListener
{
	final PenColorSettingActivity activity;
	
	PenColorChangeCallback(PenColorSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onChanged(int color) {
		AppLog.logErrorFormat("OnSelectedColor Color : " + color);
		PenColorSettingActivity.applyPickedColor(activity, color);
	}
}
