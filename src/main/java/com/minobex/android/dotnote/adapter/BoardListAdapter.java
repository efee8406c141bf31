/*
 * Shows a list of BoardMessage rows, each with a title and an HTML content area that is visible
 * only while that row's flag in the checked array is true. toggleChecked flips one flag and asks
 * the list to redraw. getView then shows or hides the content and enables or disables the expand
 * button to match the flag. The flags array is sized once, from the list given to the constructor.
 */
package com.minobex.android.dotnote.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.android.R;
import com.minobex.android.dotnote.model.BoardMessage;

import java.util.ArrayList;

/**
 * Lists board messages, each row expanding to show its content when its checked flag is set.
 */
public final class BoardListAdapter extends BaseAdapter
{
	/**
	 * Static, so each constructor call replaces it for every instance, as it does the inflater
	 * below.
	 */
	private static Context context;

	private static LayoutInflater inflater = null;

	private ArrayList boards = null;
	
	/**
	 * Holds one flag per position, all false at first, and is indexed directly by position in
	 * getView and toggleChecked.
	 */
	private Boolean[] checked;

	public final void toggleChecked(int position)
	{
		checked[position] = !checked[position];
		notifyDataSetChanged();
	}
	
	public BoardListAdapter(Context context, ArrayList boards)
	{
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		BoardListAdapter.context = context;
		this.boards = boards;
		
		// boards must be non-null here because size() is called on it, even though getCount and
		// getItem tolerate a null list.
		checked = new Boolean[boards.size()];
		for (int i = 0; i < checked.length; i++)
            checked[i] = false;
	}

	public final int getCount()
	{
		return this.boards == null ? 0 : this.boards.size();
	}

	public final Object getItem(int position)
	{
		return this.boards == null ? null : this.boards.get(position);
	}

	public final long getItemId(int position)
	{
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		BoardMessage message = (BoardMessage)getItem(position);

		BoardRowHolder holder = null;

		if (convertView != null) {
			holder = (BoardRowHolder)convertView.getTag();
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dotnote_board_row, null);

			holder = new BoardRowHolder(this);
			holder.titleView = ((TextView)convertView.findViewById(R.id.row_board_title));
			holder.rowView = (convertView.findViewById(R.id.row_board_content));
			holder.contentView = ((TextView)convertView.findViewById(R.id.row_board_content_text));
			holder.expandButton = ((ImageView)convertView.findViewById(R.id.row_board_btn_expand));

			convertView.setTag(holder);
		}
		holder.titleView.setText(message.title);
		// The content is parsed as HTML, so markup in the message shows as formatting rather than
		// as raw tags.
		holder.contentView.setText(Html.fromHtml(message.content));
		holder.rowView.setVisibility(checked[position] ? View.VISIBLE : View.GONE);
		holder.expandButton.setEnabled(checked[position]);
		
		return convertView;
	}
}
