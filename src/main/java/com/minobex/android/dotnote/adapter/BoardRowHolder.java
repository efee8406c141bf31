/*
 * Holds the views of one board row, looked up once at inflation and kept as the row's tag.
 */
package com.minobex.android.dotnote.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

// board list row holder
public final class BoardRowHolder
{
	final BoardListAdapter owner;
	TextView titleView;
	View rowView;
	TextView contentView;
	ImageView expandButton;

	public BoardRowHolder(BoardListAdapter owner)
	{
		this.owner = owner;
	}
}
