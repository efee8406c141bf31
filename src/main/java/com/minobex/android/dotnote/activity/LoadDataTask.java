package com.minobex.android.dotnote.activity;

import com.minobex.android.dotnote.model.LibraryRow;

import org.json.JSONObject;

/**
 * Loads the library rows and then posts message 256.
 */
class LoadDataTask implements Runnable {
	
	final MyBoxActivity owner;

	LoadDataTask(MyBoxActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			JSONObject content = null;			
			// When isScreenOn is false the cached rows are reused; they are rebuilt only if there
			// is no cache.
			if(!owner.isScreenOn())
			{
				owner.items = owner.storage.parseJsonData();
				if(owner.items == null)
				{
					content = LibraryRow.buildLibraryJson(owner.getApplicationContext());
					owner.items = LibraryRow.parseRows(content);
				}				
			}
			else
			{
				content = LibraryRow.buildLibraryJson(owner.getApplicationContext());
				owner.items = LibraryRow.parseRows(content);	
			}
			owner.sendEmptyMessage(256);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
