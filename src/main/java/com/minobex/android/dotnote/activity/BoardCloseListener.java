/*
 * Click listener that ends the board activity with finish when its view is tapped.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

final class BoardCloseListener implements View.OnClickListener {
	final BoardActivity activity;
	
	BoardCloseListener(BoardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
		
	}
}
