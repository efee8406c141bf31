/*
 * Row holder for note rows: three kind icons, the arrow and check indicators, and the title.
 */
package com.minobex.android.dotnote.adapter;

import android.widget.ImageView;
import android.widget.TextView;

// mybox item row holder
final class ItemRowHolder extends RowHolder {
	ImageView normalIcon;
	ImageView backupIcon;
	ImageView tempIcon;
	ImageView arrowIcon;
	ImageView checkIcon;
	TextView titleView;
}
