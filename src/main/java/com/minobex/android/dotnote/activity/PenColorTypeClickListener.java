/*
 * Click handler for one row of the pen color type list; it asks the adapter to select the position
 * it was built with.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

final class PenColorTypeClickListener implements View.OnClickListener {
	final PenColorTypeAdapter adapter;
	
	 private final int position;
	
	 PenColorTypeClickListener(PenColorTypeAdapter penColorTypeAdapter, int pos) {
		  adapter = penColorTypeAdapter;
		  position = pos;
	 }
	
	 public final void onClick(View v) {
		adapter.selectItem(position);
	}
}
