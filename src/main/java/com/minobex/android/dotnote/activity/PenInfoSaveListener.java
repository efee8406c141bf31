/*
 * Save button handler for a pen's name. An empty name shows an error alert; otherwise the
 * repository's rename result picks either the success alert or the failure alert.
 */
package com.minobex.android.dotnote.activity;

import android.text.TextUtils;
import android.view.View;

import com.minobex.android.R;
import com.minobex.android.base.UiHelper;

final class PenInfoSaveListener implements View.OnClickListener {
	 final PenInfoActivity activity;
	 PenInfoSaveListener(PenInfoActivity activity) {
		  this.activity = activity;
	 }
	 
	public final void onClick(View v) {
	 String penName = activity.nameEdit.getText().toString();
	 if(TextUtils.isEmpty(penName)){
		 UiHelper.showAlertWithAction(activity, activity.getString(R.string.MSG_SAVE_PEN_NAME_ERROR_01), null);
	 }
	 else{
		 if(activity.penRepository.renamePen(activity.pen.id, penName)){
			 // Only the success alert carries an action, and that action opens the box screen and
			 // closes this one.
			 UiHelper.showAlertWithAction(activity, activity.getString(R.string.MSG_SAVE_PEN_NAME_SUCCESS), new OpenMyBoxRunnable(this));			 
		 }
		 else{
			 UiHelper.showAlertWithAction(activity, activity.getString(R.string.MSG_SAVE_PEN_NAME_FAIL), null);
		 }
	 }
	}
}
