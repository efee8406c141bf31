/*
 * Caches one row's child views and is stored as the row's tag, so recycled rows skip findViewById.
 */
package com.minobex.android.dialog;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder { 
	final FileListAdapter adapter;

	ImageView upIcon;
	ImageView folderIcon;
	ImageView fileIcon;
	TextView nameText;

	
	ItemViewHolder(FileListAdapter _adapter) {
		adapter = _adapter;
	}
}
