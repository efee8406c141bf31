/*
 * Binds a list of OutBoxThumbnail outbox files to list rows, showing each file's name, a
 * description built from its date, page count and size, a type icon chosen by extension, an audio
 * marker and an optional check box. Rows are recycled through an OutboxViewHolder stored as the
 * row tag, and thumbnails are handed to an ImageLoader created with the caller's listener. release
 * frees the loader and drops the items, after which getCount reports zero.
 */
package com.minobex.android.dotnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.android.R;
import com.minobex.android.dotnote.model.OutBoxThumbnail;
import com.minobex.android.ui.CheckableImageView;
import com.minobex.android.ui.ImageLoader;
import com.minobex.android.ui.OnImageLoadedListener;
import com.minobex.util.DateTimeUtils;

import java.util.List;

public final class OutboxAdapter extends BaseAdapter
{

	private LayoutInflater	inflater			= null;
	private Context			context				= null;
	private List			items				= null;
	private boolean			selectionEnabled	= false;
	private boolean			checkVisible		= false;
	public ImageLoader		imageLoader			= null;

	public OutboxAdapter(Context context, List objects, OnImageLoadedListener listener)
	{
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = objects;
		imageLoader = new ImageLoader(this.context, listener);

	}

	/**
	 * 사용한 모든 리소스를 반환하도록 한다.
	 */
	public final void release()
	{
		if (imageLoader != null)
		{
			imageLoader.release();
		}
		items = null;
		imageLoader = null;
	}

	public final void setSelectionEnabled(boolean selectionEnabled)
	{
		this.selectionEnabled = selectionEnabled;
	}

	public final void setCheckVisible(boolean checkVisible)
	{
		this.checkVisible = checkVisible;
		// Check box visibility is applied in getView, so the list is told to redraw;
		// setSelectionEnabled does not do this and only affects rows bound later.
		this.notifyDataSetChanged();
	}

	@Override
	public final int getCount()
	{
		return items == null ? 0 : items.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		// Item ids are just row positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		OutBoxThumbnail note = (OutBoxThumbnail) getItem(position);
		OutboxViewHolder holder;
		View rowItem = convertView;
		// A new row is inflated and its child views are looked up once; recycled rows reuse the
		// holder saved in their tag.
		if (rowItem == null)
		{
			rowItem = inflater.inflate(R.layout.outbox_list_item, null);
			holder = new OutboxViewHolder();
			holder.thumbnail = (ImageView) rowItem.findViewById(R.id.outbox_row_item_image);
			holder.fileIcon = (ImageView) rowItem.findViewById(R.id.outbox_row_item_ic_file);
			holder.audioIcon = (ImageView) rowItem.findViewById(R.id.outbox_row_item_ic_audio);
			holder.checkBox = (CheckableImageView) rowItem.findViewById(R.id.row_item_chk_image);
			holder.title = (TextView) rowItem.findViewById(R.id.outbox_row_item_title);
			holder.description = (TextView) rowItem.findViewById(R.id.outbox_row_item_desc);

			rowItem.setTag(holder);
		}
		holder = (OutboxViewHolder) rowItem.getTag();

		// The icon follows the file extension, checked in the order .pgc, .tgc, .dnt; a name like
		// "memo.tgc" gets ic_tgc_48.
		holder.fileIcon.setImageResource( note.fileName.endsWith(".pgc") ? R.drawable.ic_pgc_48 : note.fileName.endsWith(".tgc") ? R.drawable.ic_tgc_48 : note.fileName.endsWith(".dnt") ? R.drawable.ic_dnt_48 : -1);

		holder.title.setText(note.getBaseName());
		holder.description.setText(String.format(context.getString(R.string.STRING_FORMAT_FILE_DESC), DateTimeUtils.formatDateForLocale(context, note.createdDate),note.pageCount , DateTimeUtils.formatSize(note.fileSize)));
		holder.audioIcon.setVisibility( (note.hasAudio) ? View.VISIBLE : View.GONE);
		if (checkVisible)
		{
			holder.checkBox.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.checkBox.setVisibility(View.GONE);
		}

		// The loader gets the row position and the current selection flag along with the target
		// view and the item.
		imageLoader.displayImage(position, holder.thumbnail, note, selectionEnabled);
		return rowItem;
	}
}
