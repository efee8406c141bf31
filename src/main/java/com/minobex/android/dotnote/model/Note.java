package com.minobex.android.dotnote.model;

import android.text.TextUtils;

import com.minobex.android.dao.Row;
import com.minobex.document.ink.PenSerial;

import java.util.Date;

public final class Note implements Row {

	public String dateName;
	public String title;
	public String folderName;
	public int noteIndex;
	public long timestamp;
	public UsageState usage;
	public Date createdDate;
	public Date modifiedDate;

	public Note() {
	}

	/**
	 * dateName is derived from the timestamp, and page directories and paths are built from it.
	 */
	public Note(long _timestamp) {
		timestamp = _timestamp;
		dateName = PenSerial.formatSerial(_timestamp);
	}
	
	/**
	 * An empty or null title falls back to dateName.
	 */
	public String getDisplayName() {
		if (TextUtils.isEmpty(title)) {
			return dateName;
		} else {
			return title;
		}
	}

}
