/*
 * Backs a grid of PageData thumbnails with optional multi-selection. Selected positions are kept
 * as Integers in the order they were tapped. toggleSelection updates that list and the tapped
 * cell's check view directly, and getView re-applies the check state from the list while selection
 * mode is on. Thumbnails are drawn by an ImageLoader that the constructor binds to the given
 * listener. release frees the loader and drops both lists, after which getCount reports 0.
 */
package com.minobex.android.dotnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.minobex.android.R;
import com.minobex.android.dotnote.model.PageData;
import com.minobex.android.ui.CheckableImageView;
import com.minobex.android.ui.ImageLoader;
import com.minobex.android.ui.OnImageLoadedListener;

import java.util.ArrayList;

public final class DocumentGridAdapter extends BaseAdapter
{
	// document item list
	private ArrayList items = null;

	// selected indices
	private ArrayList selectedPositions = null;

	private boolean thumbnailsEnabled = false;

	private boolean selectionMode = false;

	public ImageLoader thumbnailLoader = null;

	private static Context context;

	private static LayoutInflater inflater = null;
	
	// constructor
	public DocumentGridAdapter(Context context, ArrayList documentItems, OnImageLoadedListener imageListener)
	{
		DocumentGridAdapter.context = context;

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = documentItems;
		this.thumbnailLoader = new ImageLoader(DocumentGridAdapter.context, imageListener);
	}

	public final PageData getItemAt(int location)
	{
		// Maps the location-th selection back to its item. After tapping positions 4 then 1,
		// location 0 gives item 4 and location 1 gives item 1, and a location at or past the
		// selection count gives null.
		return (this.selectedPositions != null) && (this.selectedPositions.size() > location) ? (PageData)this.items.get(((Integer)this.selectedPositions.get(location)).intValue()) : null;
	}
	
	public final void release()
	{
		if (this.thumbnailLoader != null) {
			this.thumbnailLoader.release();
		}

		this.items = null;
		this.selectedPositions = null;
		this.thumbnailLoader = null;
	}

	/**
	 * Flips a position's selection only when the view's tag is a holder with a check view;
	 * otherwise the list is left as is, though it is still created if absent.
	 */
	public final void toggleSelection(View view, int position)
	{
		if (this.selectedPositions == null) {
			this.selectedPositions = new ArrayList();
		}
		boolean checked = false;

		GridItemHolder holder = (GridItemHolder)view.getTag();
		if ((holder != null) && (holder.checkView != null)) {
			if (this.selectedPositions.contains(position)) {
				checked = false;
				// Integer.valueOf makes this remove the matching value, not the element at index
				// position.
				this.selectedPositions.remove(Integer.valueOf(position));
			} else {
				checked = true;
				this.selectedPositions.add(Integer.valueOf(position));
			}
			holder.checkView.setChecked(checked);
		}
	}

	public final void setSelectionMode(boolean selectionMode)
	{
		this.selectionMode = selectionMode;
		notifyDataSetChanged();
	}
	
	/**
	 * Does not call notifyDataSetChanged, so visible check marks stay until the grid next redraws.
	 */
	public final void clearSelection()
	{
		if (this.selectedPositions != null) {
			this.selectedPositions.clear();
		}
	}

	public final int getSelectedCount()
	{
		return this.selectedPositions == null ? 0 : this.selectedPositions.size();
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
		PageData documentItem = (PageData)getItem(position);

		GridItemHolder holder = null;

		if (convertView == null) {
			holder = new GridItemHolder();

			convertView = inflater.inflate(R.layout.mybox_view_document_item, null);

			holder.thumbView = ((ImageView)convertView.findViewById(R.id.mybox_view_grid_item_image));
			holder.checkView = ((CheckableImageView)convertView.findViewById(R.id.mybox_row_item_chk));

			convertView.setTag(holder);
		}
		else {
			holder = (GridItemHolder)convertView.getTag();
		}

		// In selection mode the check reflects the stored list, so a recycled cell shows its new
		// position's state rather than the old one.
		if (this.selectionMode) {
			holder.checkView.setVisibility(View.VISIBLE);
			holder.checkView.setChecked(((this.selectedPositions != null) && (this.selectedPositions.contains(position))));
		} else {
			holder.checkView.setVisibility(View.GONE);
		}

		// thumbnailsEnabled is never set to true in this class and is passed to the loader as is.
		this.thumbnailLoader.displayImage(position, holder.thumbView, documentItem, this.thumbnailsEnabled);

		return convertView;
	}
}
