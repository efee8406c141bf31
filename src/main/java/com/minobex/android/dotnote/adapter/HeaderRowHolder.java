/*
 * Row holder for section headers: the title, the load button and a margin view.
 */
package com.minobex.android.dotnote.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

// mybox header row holder
final class HeaderRowHolder extends RowHolder {
	TextView titleView;
	ImageButton loadButton;
	View marginView;
}
