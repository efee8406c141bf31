/*
 * One file browser row: its kind, its display name and the owning list view.
 */
package com.minobex.android.dialog;

public final class FileItem {
	final FileListView listView;

	FileType type;
	String name;

	public FileItem(FileListView _listView, FileType _type, String _name) {
		listView = _listView;
		type = _type;
		name = _name;
	}
}
