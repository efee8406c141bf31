/*
 * Adapts the FileItem list built by FileListView to list rows. getView inflates a row once and
 * keeps its child views in an ItemViewHolder tag. When a row is reused, it only resets icon
 * visibility and text, choosing the icon from the item type and, for files, from the name's
 * extension.
 */
package com.minobex.android.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.android.R;

import java.util.ArrayList;

public final class FileListAdapter extends BaseAdapter {
	final FileListView listView;

	private LayoutInflater inflater = null;
	private ArrayList items = null;

	public FileListAdapter(FileListView _listView, Context context, ArrayList itemList ) {
		listView = _listView;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Keeps a reference to the caller's list rather than a copy.
		items = itemList;
	}

	@Override 
	public final int getCount() {
		return (items == null) ? 0 : items.size();
	}
	
	@Override
	public final Object getItem(int position) {
		return (items == null) ? null : items.get(position);
	}
	
	@Override
	public final long getItemId(int position) {
		return position;
	}

	

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		//ListView에서 보여지는 반복되는 아이템들에 대한 처리
		View view;
		ItemViewHolder holder;
		view = convertView;
		FileItem item = (FileItem)getItem(position);
		
		//처음에는 아이템을 보여주기 위한 뷰를 생성하고 재활용할 때는 뷰의 속성을 변경
		if (view == null) {
			view = inflater.inflate(R.layout.dialog_file_open_item, null);
			holder = new ItemViewHolder(this);
			holder.upIcon = (ImageView)view.findViewById(R.id.dialog_file_open_ic_folder_up);  
			holder.folderIcon = (ImageView)view.findViewById(R.id.dialog_file_open_ic_folder);
			holder.fileIcon = (ImageView)view.findViewById(R.id.dialog_file_open_ic_file);
			holder.nameText = (TextView)view.findViewById(R.id.dialog_file_open_item_text);
			view.setTag(holder);
		}
		else {
			holder = (ItemViewHolder)view.getTag();
		}
		
		// Every branch sets all three icons, because a recycled row would otherwise keep the
		// previous item's icon.
		switch (item.type) {
		
			// Root is the ".." parent entry, shown with the up icon.
			case Root:
				holder.upIcon.setVisibility(View.VISIBLE);
				holder.folderIcon.setVisibility(View.INVISIBLE);  
				holder.fileIcon.setVisibility(View.INVISIBLE);
				break;
			case Folder:
				holder.folderIcon.setVisibility(View.VISIBLE);
				holder.upIcon.setVisibility(View.INVISIBLE);
				holder.fileIcon.setVisibility(View.INVISIBLE);
				break;
			default:
				// The extension match is case-sensitive, so "a.PGC" gets no icon, and unknown
				// extensions hide the file icon.
				if (item.name.endsWith(".pgc")) {
					holder.fileIcon.setVisibility(View.VISIBLE);
					holder.fileIcon.setImageResource(R.drawable.ic_pgc_48);
				}
				else if (item.name.endsWith(".tgc")) {
					holder.fileIcon.setVisibility(View.VISIBLE);
					holder.fileIcon.setImageResource(R.drawable.ic_tgc_48);
				}
				else if (item.name.endsWith(".dnt")) {
					holder.fileIcon.setVisibility(View.VISIBLE);
					holder.fileIcon.setImageResource(R.drawable.ic_dnt_48);
				}
				else {
					holder.fileIcon.setVisibility(View.INVISIBLE);
				}
				holder.upIcon.setVisibility(View.INVISIBLE);
				holder.folderIcon.setVisibility(View.INVISIBLE);  				
				break;
		}
		holder.nameText.setText(item.name);
		
		return view;
	}
}
