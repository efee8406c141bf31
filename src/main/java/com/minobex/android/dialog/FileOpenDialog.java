/*
 * Hosts a FileListView in an AlertDialog and relays its events. A path change copies the path into
 * the header and clears selectedPath, and a file tap stores the bare name. OK passes the header
 * text and that name to selectionListener, and Cancel just closes. The list stays empty until
 * setPath loads a folder, and setFileFilter must be called first to affect that listing.
 */
package com.minobex.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minobex.android.R;

import java.io.FileFilter;

/**
 * A dialog for picking a file. The header shows the current folder, and OK reports that folder
 * plus the last file tapped in it.
 */
public final class FileOpenDialog extends AlertDialog.Builder {

	private static LayoutInflater layoutInflater = null;
	private FileListView fileList = null;
	TextView rootFolderText = null;
	String selectedPath = null;
	FileSelectListener selectionListener = null;
	
	private DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			if (selectionListener != null) {
				// selectedPath stays null if no file was tapped in the shown folder before OK.
				selectionListener.onFileSelected(rootFolderText.getText().toString(), selectedPath);
			}
		}
	};
	
	public FileOpenDialog(Context context) {
		super(context);
		
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = layoutInflater.inflate(R.layout.dialog_file_open, null);
		fileList = (FileListView)layout.findViewById(R.id.dialog_file_open_list);
		// Single choice keeps the tapped row highlighted.
		fileList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// These listeners read rootFolderText, which is assigned further down; that works only
		// because no path loads until setPath is called after construction.
		fileList.setPathChangeListener(new PathChangeListener() {
			@Override
			public final void onPathChanged(String path) {
				rootFolderText.setText(path);
				selectedPath = null;
			}
			
		});
		fileList.setFileSelectListener(new FileSelectListener() {
			@Override
			public final void onFileSelected(String folder, String filename) {
				selectedPath = filename;
			}
		});
		
		rootFolderText = (TextView)layout.findViewById(R.id.dialog_file_open_root_folder);
		// The selected state lets a marquee-ellipsized TextView scroll a long path.
		rootFolderText.setSelected(true);

		setView(layout);

		setPositiveButton(R.string.MSG_CONFIRM_OK, okClickListener);
		setNegativeButton(R.string.MSG_CONFIRM_CANCEL, null);
	}
	
	public final void setSelectionListener(FileSelectListener listener) {
		selectionListener = listener;
	}
	
	public final void setFileFilter(FileFilter filter) {
		fileList.setFileFilter(filter);
	}
	
	public final void setPath(String path) {
		fileList.setPath(path);
	}

}
