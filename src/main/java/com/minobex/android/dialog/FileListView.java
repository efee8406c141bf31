/*
 * Browses the filesystem as a list. setPath makes the path end in "/", and loadDirectory lists it
 * into sorted folder and file name lists with ".." first. Only when the listing succeeds are
 * currentPath, the item list and the adapter replaced and the path listener told. Tapping ".." or
 * a folder builds a new path and goes through setPath again. Tapping a file hands currentPath and
 * the file name to fileSelectListener.
 */
package com.minobex.android.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

public class FileListView extends ListView {

	private Context context = null;
	private ArrayList items = new ArrayList();
	private ArrayList folderNames = new ArrayList();
	private ArrayList fileNames = new ArrayList();
	private FileListAdapter adapter = null;
	String currentPath = "";
	private FileFilter fileFilter = null;
	private PathChangeListener pathChangeListener = null;
	FileSelectListener fileSelectListener = null;

	private OnItemClickListener itemClickListener = new OnItemClickListener() { 
		@Override 
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			FileItem item = (FileItem)getItemAtPosition(position);
			
			if (FileType.File != item.type) {
				//디렉토리는 화면 리프래시
				String path = "";
				String[] tokens;
				
				// ".." drops the last segment: "/sdcard/notes/" splits into "", "sdcard" and
				// "notes" and is rebuilt as "/sdcard/". At "/" nothing is added, and setPath turns
				// the empty path into "/".
				if (item.name.equals("..")) {
					tokens = currentPath.split("/");
					for (int i = 0; i < tokens.length - 1 ; i++) {
						path += tokens[i] + "/";
					}
				}
				else {
					// currentPath ends in "/" once setPath has run, so plain concatenation gives a
					// well-formed child path.
					path = currentPath + item.name + "/";
				}
				
				setPath(path);
			}
			else {
				//파일을 선택하면 디렉토리명과 파일명을 리스너를 통해 전달
				if (fileSelectListener != null) {
					fileSelectListener.onFileSelected(currentPath, item.name);
				}
			}
		} 
	};
	
	//현재 디렉토리 화면을 다시 그림
	private void refreshList() {
		//리스트에 보여줄 목록을 생성
        items.clear();
        Iterator itor = folderNames.iterator();
        while ( itor.hasNext() ) {
        	String name = (String)itor.next();
        	items.add(new FileItem(this, name.equals("..") ? FileType.Root : FileType.Folder, name));
        }
        itor = fileNames.iterator();
        while ( itor.hasNext() ) {
        	items.add(new FileItem(this, FileType.File, (String)itor.next()));
        }
        
        //아답터를 리스트에 연결
		adapter = new FileListAdapter(this, context, items);
		// A fresh adapter wraps the same items list object each time the directory changes.
		setAdapter(adapter);
	}
	
	private void init(Context _context) {
		//아이템 클릭 리스너를 리스트에 연결
		context = _context;
		setOnItemClickListener(itemClickListener);
	}
	
	private boolean loadDirectory(String path) {
		boolean success = false;
		// Both name lists are cleared even if the listing fails, while items and currentPath keep
		// the previous folder.
		folderNames.clear();
		fileNames.clear();
		
		File dir = new File(path);
		
		File[] files;
		// The filter also sees directories, so it must accept them for folders to appear.
		if (fileFilter == null) {
			files = dir.listFiles();
		}
		else {
			files = dir.listFiles(fileFilter);
	    }
		
		// listFiles returns null for a path that is not a readable directory, which leaves success
		// false.
		if (files != null) {
			//폴더와 파일을 구분해서 이름을 따로 저장해둠 
			for (int i = 0; i < files.length; i++) {
		    	if (files[i].isDirectory()) {
		    		folderNames.add(files[i].getName());
		    	}
		    	else {
		    		fileNames.add(files[i].getName());
		    	}
		    }
			String[] tmp = ((String[])folderNames.toArray(new String[0]));
			// Folders sort ignoring case, while files use plain String order, where "Zeta" comes
			// before "alpha".
			Arrays.sort(tmp, String.CASE_INSENSITIVE_ORDER);
			folderNames = new ArrayList(Arrays.asList(tmp));
			Collections.sort(fileNames);

			// Inserted after sorting so that the parent entry is always first.
			folderNames.add(0, "..");
			success = true;
		}
		
		return success;
	}
	
	public FileListView(Context _context) {
		super(_context);
		
		init(_context);
	}

	public FileListView(Context _context, AttributeSet attrs) {
		super(_context, attrs);
		
		init(_context);
	}
	
	public FileListView(Context _context, AttributeSet attrs, int defStyle) {
		super(_context, attrs, defStyle);
		
		init(_context);
	}
	
	public final void setFileSelectListener(FileSelectListener listener) {
		fileSelectListener = listener;
	}
	
	public final void setPathChangeListener(PathChangeListener listener) {
		pathChangeListener = listener;
	}
	
	public final void setFileFilter(FileFilter filter) {
		fileFilter = filter;
	}
	
	public final void setPath(String path) {
		if (path.length() == 0) {
			path = "/";
		}
		else if (!path.substring(path.length() - 1, path.length()).matches("/")) {
			path = path + "/";
		}
			
		if (loadDirectory(path)) {
			currentPath = path;
			refreshList();
			if (pathChangeListener != null) {
				pathChangeListener.onPathChanged(path);
			}
		}
	}
}
