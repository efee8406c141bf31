package com.minobex.android.dotnote.adapter;

// mybox row holder
class RowHolder {
	/**
	 * Position the view was inflated for, compared on reuse.
	 */
	int position;
}
