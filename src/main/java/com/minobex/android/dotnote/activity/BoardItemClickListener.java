/*
 * Item-click listener for the board list: a tap toggles that row's checked state through the
 * list's adapter, which must be a BoardListAdapter or the cast throws.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;
import android.widget.AdapterView;

import com.minobex.android.dotnote.adapter.BoardListAdapter;

final class BoardItemClickListener implements AdapterView.OnItemClickListener {
	final BoardActivity activity;
	
	BoardItemClickListener(BoardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((BoardListAdapter) parent.getAdapter()).toggleChecked(position);
	}
}
