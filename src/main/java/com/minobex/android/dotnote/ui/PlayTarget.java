package com.minobex.android.dotnote.ui;

/**
 * Page plays the strokes of one Page; Document seeks through the document by page address.
 */
public enum PlayTarget {
	Page, Document
}
