/*
 * Row kinds: Root for the ".." entry, Folder for directories, File otherwise.
 */
package com.minobex.android.dialog;

public enum FileType {
	Root,
	Folder,
	File
}
