/*
 * Keeps pen records in the pen_info table and maps each row to a PenInfo. Lookups by Idx or by
 * Pen_Serial64 share queryPen, which AND-joins only the filters it is given. Rows are read back by
 * readPen through readRow, in the order of the columns array. New pens are stored in the Use state
 * with a creation time, and renamePen sets the name together with Modify_Date.
 */
package com.minobex.android.dotnote.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.minobex.android.dao.BaseDao;
import com.minobex.android.dao.Row;
import com.minobex.android.dotnote.model.PenInfo;
import com.minobex.android.dotnote.model.UsageState;
import com.minobex.util.DateTimeUtils;

import java.text.ParseException;
import java.util.ArrayList;

public final class PenInfoDb extends BaseDao {
	/**
	 * readPen reads by position: index 0 is Idx, 4 is DEVICE_ADDRESS, 5 is State, 6 is Create_Date
	 * and 7 is Modify_Date.
	 */
	public static final String[] columns = new String[] {
		"Idx", "Pen_Name", "Pen_Serial", "Pen_Serial64",
		"DEVICE_ADDRESS",
		"State",
		"Create_Date", "Modify_Date",
	};
	
	public PenInfoDb(Context context) {
		super(context);
	}

	public PenInfo findPenByIdx(int id) {
		return queryPen(id, 0);
	}
	
	public PenInfo findPenBySerial64(long serial64) {
		return queryPen(0, serial64);
	}
	
	public ArrayList<PenInfo> listPensSorted(String orderBy) {
		// Rows whose Pen_Serial64 is 2 are left out of the listing, and no arguments are bound.
		String where = "Pen_Serial64<>2";
		return queryList("pen_info", columns, where, null, orderBy);
	}
	
	public long insertPen(PenInfo pen) {
		long new_pen_id = 0;
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("Pen_Name", pen.name);
			initialValues.put("Pen_Serial", pen.serial);
			initialValues.put("Pen_Serial64", pen.serial64);
			initialValues.put("DEVICE_ADDRESS", pen.deviceAddress);
			// Every new pen starts in UsageState.Use, whatever pen.usage holds. Modify_Date stays
			// unset, so readPen reports a null modifiedDate.
			initialValues.put("State", UsageState.Use.toCode());
			initialValues.put("Create_Date", DateTimeUtils.formatNow());
			
			// An exception leaves the id at 0, while a row that SQLite rejects yields -1 from
			// db.insert.
			new_pen_id = db.insert("pen_info", null, initialValues);
		} catch(Exception e) {
			//do nothing
		}
		return new_pen_id;
	}

	public boolean renamePen(int id, String newPenName) {
		ContentValues values = new ContentValues();
		values.put("Pen_Name", newPenName);
		values.put("Modify_Date", DateTimeUtils.formatNow());
		
		ArrayList<String> criArr = new ArrayList<String>();
		ArrayList<String> argvList = new ArrayList<String>();
		if (id > 0) {
			criArr.add("Idx=?");
			argvList.add(Integer.toString(id));
		}
		String[] argv = argvList.toArray(new String[argvList.size()]);
		
		int affect = db.update("pen_info", values, TextUtils.join(" AND ", criArr), argv);
		// True only when exactly one row was renamed, so an unknown id gives false.
		return 1 == affect;
	}
	
	/*-----Inner Methods-----*/
	private PenInfo queryPen(int idx, long serial64) {
		ArrayList<String> criArr = new ArrayList<String>();
		ArrayList<String> argvList = new ArrayList<String>();
		// Passing both an id and a serial requires one row to match both. findPenByIdx and
		// findPenBySerial64 each pass 0 for the other argument, so only one filter is built.
		if (idx > 0) {
			criArr.add("Idx=?");
			argvList.add(Integer.toString(idx));
		}
		if (serial64 > 0) {
			criArr.add("Pen_Serial64=?");
			argvList.add(Long.toString(serial64));
		}
		String[] argv = argvList.toArray(new String[argvList.size()]);
		return (PenInfo) queryOne("pen_info", columns, TextUtils.join(" AND ", criArr), argv);
	}

	private static PenInfo readPen(Cursor c) {
		PenInfo p = new PenInfo();
		
		int column_index = 0;
		p.id = c.getInt(column_index++);
		p.name = c.getString(column_index++);
		p.serial = c.getString(column_index++);
		p.serial64 = c.getLong(column_index++);
		p.deviceAddress = c.getString(column_index++);
		// Turns the stored integer code back into its UsageState, the reverse of the toCode call
		// in insertPen.
		p.usage = UsageState.fromCode(c.getInt(column_index++));
		try {
			// If Create_Date fails to parse, modifiedDate is skipped, since the shared catch only
			// prints the trace.
			p.createdDate = DateTimeUtils.parseDefault(c.getString(column_index++));
			p.modifiedDate = TextUtils.isEmpty(c.getString(column_index)) ? null : 
				DateTimeUtils.parseDefault(c.getString(column_index));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return p;
	}
	
	@Override
	public final Row readRow(Cursor cursor) {
		return readPen(cursor);
	}
}
