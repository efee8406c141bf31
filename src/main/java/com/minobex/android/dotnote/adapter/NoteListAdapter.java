/*
 * Renders a library list of LibraryRow entries, each drawn with one of four layouts chosen by its
 * rowType: a section header, a note item, or one of two description styles. A recycled view is
 * kept only when its holder was built for the same position. Otherwise a fresh view and a holder
 * of the matching type are made. Item rows show an icon for the note kind and, when selected, an
 * arrow or a check depending on selection mode. The static context is shared with
 * HeaderClickListener, which uses it to reach the activity.
 */
package com.minobex.android.dotnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.android.R;
import com.minobex.android.dotnote.model.LibraryRow;

import java.util.List;

public final class NoteListAdapter extends BaseAdapter
{
	// note item list
	private List items = null;

	private boolean selectionMode = false;

	/**
	 * Package-visible and static so that HeaderClickListener can reach it; each new adapter
	 * replaces it.
	 */
	static Context context;
	
	private static LayoutInflater inflater = null;
		
	// constructor
	public NoteListAdapter(Context context, List items)
	{
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		NoteListAdapter.context = context;
		this.items = items;
	}

	/**
	 * Empties the caller's list, since it is stored without copying, and leaves the shared
	 * inflater null until another adapter is constructed.
	 */
	public final void clear()
	{
		inflater = null;

		if (this.items != null) {
			this.items.clear();
		}
		this.items = null;
	}

	public final void setSelectionMode(boolean selectionMode)
	{
		this.selectionMode = selectionMode;
		notifyDataSetChanged();
	}

	public final int getCount()
	{
		return this.items == null ? 0 : this.items.size();
	}

	public final Object getItem(int position)
	{
		return this.items == null ? null : this.items.get(position);
	}

	public final long getItemId(int position)
	{
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		LibraryRow row = (LibraryRow)getItem(position);

		RowHolder holder = null;

		// a recycled view is reused only for the same position
		if (convertView != null) {
			holder = (RowHolder)convertView.getTag();
			if (holder.position != position) {
				holder = null;
				convertView = null;
			}
		}

		if (convertView == null) {

			// Each rowType gets its own layout and holder subclass, and the holder stores its
			// position so that the reuse check above can match it later.
			switch (row.rowType) {
			case Header:
				convertView = inflater.inflate(R.layout.mybox_row_header, null);
				HeaderRowHolder headerHolder = new HeaderRowHolder();
				headerHolder.position = position;
				headerHolder.titleView = ((TextView)convertView.findViewById(R.id.tb_row_header_title));
				headerHolder.loadButton = ((ImageButton)convertView.findViewById(R.id.btn_load_outbox));
				headerHolder.marginView = (convertView.findViewById(R.id.mybox_row_header_margin));

				convertView.setTag(headerHolder);
				break;
			case Item:
				convertView = inflater.inflate(R.layout.mybox_row_item, null);
				ItemRowHolder itemHolder = new ItemRowHolder();
				itemHolder.position = position;
				itemHolder.normalIcon = ((ImageView)convertView.findViewById(R.id.icon_note_normal));
				itemHolder.backupIcon = ((ImageView)convertView.findViewById(R.id.icon_note_backup));
				itemHolder.tempIcon = ((ImageView)convertView.findViewById(R.id.icon_note_temp));
				itemHolder.arrowIcon = ((ImageView)convertView.findViewById(R.id.icon_arrow_right));
				itemHolder.checkIcon = ((ImageView)convertView.findViewById(R.id.mybox_row_item_chk));
				itemHolder.titleView = ((TextView)convertView.findViewById(R.id.tb_row_item_title));
				convertView.setTag(itemHolder);
				break;
			case Desc_1:
				convertView = inflater.inflate(R.layout.mybox_row_desc, null);
				DescRowHolder descHolder = new DescRowHolder();
				descHolder.position = position;
				descHolder.descView = ((TextView)convertView.findViewById(R.id.tb_row_desc));
				convertView.setTag(descHolder);
				break;
			case Desc_2:
				convertView = inflater.inflate(R.layout.mybox_row_desc_v2, null);
				DescRowHolder descHolder2 = new DescRowHolder();
				descHolder2.position = position;
				descHolder2.descView = ((TextView)convertView.findViewById(R.id.tb_row_desc));
				convertView.setTag(descHolder2);
				break;
			}
		}

		if (holder == null) {
			holder = (RowHolder)convertView.getTag();
		}

		// A position p is bound only while p+1 is at most the size, so with 3 items only positions
		// 0 to 2 are filled in.
		if ((this.items != null) && (position + 1 <= this.items.size())) {
			HeaderRowHolder headerHolder;
			ItemRowHolder itemHolder;
			switch (row.rowType) {
			case Header:
				headerHolder = (HeaderRowHolder)holder;
				headerHolder.titleView.setText(row.text);

				// Only the header whose text equals the received-notes string gets the load
				// button, with the margin view hidden in its place; other headers keep their
				// layout defaults.
				if (row.text.equals(context.getString(R.string.VIEW_LIBRARY_RECEIVE_NOTE_HEADER))) {
					headerHolder.marginView.setVisibility(View.INVISIBLE);
					headerHolder.loadButton.setVisibility(View.VISIBLE);
					headerHolder.loadButton.setOnClickListener(new HeaderClickListener(this));
				}
				break;
			case Item:
				itemHolder = (ItemRowHolder)holder;
				itemHolder.titleView.setText(row.text);

				// Annotate and Normal share the normal icon. Only the matching icon is made
				// visible here, and the others keep whatever the layout sets.
				switch (row.iconType) {
				case Annotate:
				case Normal:
					itemHolder.normalIcon.setVisibility(View.VISIBLE);

					break;
				case Backup:
					itemHolder.backupIcon.setVisibility(View.VISIBLE);

					break;
				case Temp:
					itemHolder.tempIcon.setVisibility(View.VISIBLE);
				}

				// Selected rows show the arrow outside selection mode and the check inside it.
				// Unselected rows show neither, with the check kept INVISIBLE so that it still
				// takes up space.
				if ((row.selected) && (!this.selectionMode)) {
					itemHolder.arrowIcon.setVisibility(View.VISIBLE);
					itemHolder.checkIcon.setVisibility(View.INVISIBLE);
				}
				else if ((row.selected) && (this.selectionMode)) {
					itemHolder.arrowIcon.setVisibility(View.GONE);
					itemHolder.checkIcon.setVisibility(View.VISIBLE);
				}
				else {
					itemHolder.arrowIcon.setVisibility(View.GONE);
					itemHolder.checkIcon.setVisibility(View.INVISIBLE);
				}
				break;
			case Desc_1:
				((DescRowHolder)holder).descView.setText(row.text);
				break;
			case Desc_2:
				((DescRowHolder)holder).descView.setText(row.text);
				break;
			}
		}
		return convertView;
	}
}
