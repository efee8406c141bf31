/*
 * Click handler that closes the pen info screen by finishing its activity.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

final class PenInfoCloseListener implements View.OnClickListener {
	final PenInfoActivity activity;
	 PenInfoCloseListener(PenInfoActivity activity) {
		  this.activity = activity;
	 }
	 
	 public final void onClick(View v) {
		 this.activity.finish();
	 }
	}
