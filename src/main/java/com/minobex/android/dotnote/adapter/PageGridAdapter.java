/*
 * Backs a grid of NoteThumbnail pages with multi-selection. Selected positions are kept as
 * Integers in tap order. toggleSelection updates that list and the tapped cell's check view, and
 * getView restores the check state from the list while selection mode is on. An ImageLoader
 * created in the constructor draws each thumbnail. showCheckboxes turns selection mode on, and no
 * method here turns it off. release frees the loader and drops both lists, after which getCount is
 * 0.
 */
package com.minobex.android.dotnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.minobex.android.R;
import com.minobex.android.dotnote.model.NoteThumbnail;
import com.minobex.android.ui.CheckableImageView;
import com.minobex.android.ui.ImageLoader;
import com.minobex.android.ui.OnImageLoadedListener;

import java.util.ArrayList;

public final class PageGridAdapter extends BaseAdapter
{
	private ArrayList pages = null;

	private ArrayList selectedPositions = null;

	private LayoutInflater inflater = null;

	private boolean thumbnailsEnabled = false;

	private boolean selectionMode = false;

	public ImageLoader thumbnailLoader = null;

	public PageGridAdapter(Context context, ArrayList pageList, OnImageLoadedListener imageListener)
	{
		this.inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.thumbnailLoader = new ImageLoader(context, imageListener);
		this.pages = pageList;
	}

	private NoteThumbnail getPage(int position)
	{
		// An index past the end throws from ArrayList.get; only a null list gives null.
		return this.pages == null ? null : (NoteThumbnail)this.pages.get(position);
	}

	public final NoteThumbnail getPageAt(int location)
	{
		// Returns the page of the location-th tapped selection. For example, taps on 2 then 0 make
		// location 1 give page 0, and out-of-range locations give null.
		return (this.selectedPositions != null) && (this.selectedPositions.size() > location) ? (NoteThumbnail)this.pages.get(((Integer)this.selectedPositions.get(location)).intValue()) : null;
	}

	public final void release()
	{
		if (this.thumbnailLoader != null) {
			this.thumbnailLoader.release();
		}

		this.pages = null;
		this.selectedPositions = null;
		this.thumbnailLoader = null;
	}

	public final void toggleSelection(View view, int position)
	{
		if (this.selectedPositions == null) {
			this.selectedPositions = new ArrayList();
		}
		boolean checked = false;

		// The selection changes only when the view carries a holder with a check view, but the
		// list is created either way.
		PageGridHolder holder = (PageGridHolder)view.getTag();
		if ((holder != null) && (holder.checkView != null)) {
			if (this.selectedPositions.contains(Integer.valueOf(position))) {
				checked = false;
				this.selectedPositions.remove(Integer.valueOf(position));
			} else {
				checked = true;
				this.selectedPositions.add(Integer.valueOf(position));
			}
			holder.checkView.setChecked(checked);
		}
	}

	public final int getSelectedCount()
	{
		return this.selectedPositions == null ? 0 : this.selectedPositions.size();
	}

	public final void showCheckboxes()
	{
		this.selectionMode = true;
		// Redraws so that every visible cell shows its check view.
		notifyDataSetChanged();
	}

	public final int getCount()
	{
		return this.pages == null ? 0 : this.pages.size();
	}

	public final Object getItem(int position)
	{
		return getPage(position);
	}

	public final long getItemId(int position)
	{
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		NoteThumbnail pageHandle = getPage(position);

		PageGridHolder holder = null;

		if (convertView == null) {
			holder = new PageGridHolder();

			convertView = this.inflater.inflate(R.layout.mybox_view_document_item, null);

			holder.thumbView = ((ImageView)convertView.findViewById(R.id.mybox_view_grid_item_image));
			holder.checkView = ((CheckableImageView)convertView.findViewById(R.id.mybox_row_item_chk));

			convertView.setTag(holder);
		}
		else {
			holder = (PageGridHolder)convertView.getTag();
		}

		if (this.selectionMode) {
			holder.checkView.setVisibility(View.VISIBLE);
			// The check state comes from the stored list, so recycled cells do not show another
			// position's mark.
			holder.checkView.setChecked(((this.selectedPositions != null) && (this.selectedPositions.contains(Integer.valueOf(position)))));
		} else {
			holder.checkView.setVisibility(View.GONE);
		}

		// thumbnailsEnabled is never set to true in this class and is passed to the loader as is.
		this.thumbnailLoader.displayImage(position, holder.thumbView, pageHandle, this.thumbnailsEnabled);

		return convertView;
	}
}
