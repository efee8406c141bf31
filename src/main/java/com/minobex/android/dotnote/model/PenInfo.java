package com.minobex.android.dotnote.model;

import android.text.TextUtils;

import com.minobex.android.dao.Row;
import com.minobex.document.ink.PenSerial;

import java.util.Date;

public final class PenInfo implements Row {

	public String serial;
	public String name;
	public String deviceAddress;
	public int id;
	public long serial64;
	public UsageState usage;
	public Date createdDate;
	public Date modifiedDate;

	/**
	 * This leaves serial null, so getDisplayName returns null when name is also empty.
	 */
	public PenInfo() {
	}

	/**
	 * serial is derived from serial64, and page directories and paths are built from it.
	 */
	public PenInfo(long serial64) {
		this.serial64 = serial64;
		serial = PenSerial.formatSerial(serial64);
	}
	
	/**
	 * An empty or null name falls back to serial.
	 */
	public String getDisplayName() {
		if (TextUtils.isEmpty(name)) {
			return serial;
		} else {
			return name;
		}
	}

}
