/*
 * Row holder for description rows, holding the one text view they fill.
 */
package com.minobex.android.dotnote.adapter;

import android.widget.TextView;

final class DescRowHolder extends RowHolder {
	TextView descView;
}
