/*
 * Stores and reads rows of the outbox_data table, each mapped to an OutBoxThumbnail. Lookups build
 * an AND-joined WHERE clause from whichever filters are set and pass it, with positional
 * arguments, to the BaseDao query helpers. The date-range methods get their clauses from
 * applyDateRange. Rows come back through readRow, which reads columns by position, so the columns
 * array and readRecord must keep the same order. Inserts stamp Create_Date, and the touch methods
 * refresh only Modify_Date.
 */
package com.minobex.android.dotnote.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.minobex.android.dao.BaseDao;
import com.minobex.android.dao.Row;
import com.minobex.android.dotnote.model.OutBoxThumbnail;
import com.minobex.util.AppLog;
import com.minobex.util.DateTimeUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Wrap all DB operation for table "outbox_data"
 * 
 */
public final class OutboxDb extends BaseDao {
/**
 * readRecord relies on this order: index 0 is Idx, 8 is Has_Audio, 9 is Create_Date and 10 is
 * Modify_Date. Inserting a column here needs the same shift in readRecord.
 */
public static final String[] columns = new String[] {
		"Idx", "File_Name", "File_Path", "File_Size", "Page_Count",
		"First_Page_Address64", "Pen_Serial", "Pen_Serial64",
		"Has_Audio",
		"Create_Date", "Modify_Date",
	};
	
	public OutboxDb(Context context) {
		super(context);
	}

	/**
	 * Passes no file name, so only the Idx criterion is built.
	 */
	public OutBoxThumbnail findByIdx(int id) {
		return queryRecord(id, null);
	}
	
	public OutBoxThumbnail findByFileName(String fileName) {
		return queryRecord(0, fileName);
	}
	
	public long insertRecord(OutBoxThumbnail ob) {
		long id = 0;
		try {
			// The default is written back onto the caller's object, so after the call
			// ob.createdDate holds the time used for Create_Date.
			if (null == ob.createdDate) {
				ob.createdDate = new Date();
			}
			
			ContentValues initialValues = new ContentValues();
			initialValues.put("File_Name", ob.fileName);
			initialValues.put("File_Path", ob.filePath);
			initialValues.put("File_Size", ob.fileSize);
			initialValues.put("Page_Count", ob.pageCount);
			initialValues.put("First_Page_Address64", ob.firstPageAddress64);
			initialValues.put("Pen_Serial", ob.penSerial);
			initialValues.put("Pen_Serial64", ob.penSerial64);
			// Stored as 1 or 0, and readRecord turns only 1 back into true.
			initialValues.put("Has_Audio", ob.hasAudio ? 1 : 0);
			initialValues.put("Create_Date", DateTimeUtils.formatDefault(ob.createdDate));
			// Modify_Date stays unset here, so readRecord returns a null modifiedDate until a
			// touch method runs. Any exception leaves id at 0, while an insert that SQLite rejects
			// returns -1 from db.insert.
			id = db.insert("outbox_data", null, initialValues);
		} catch(Exception e) {
			//do nothing
		}
		
		return id;
	}
	
	public int countByRange(DateRange range) {
		int result = 0;
		ArrayList<String> criArr = new ArrayList<String>();
		ArrayList<String> argvList = new ArrayList<String>();
		// applyDateRange appends one clause and one or two arguments, in the order of the ?
		// placeholders they fill.
		applyDateRange(range, criArr, argvList);
		Cursor cursor = db.rawQuery("SELECT COUNT(0) FROM outbox_data WHERE " + TextUtils.join(" AND ", criArr), argvList.toArray(new String[0]));
		if (null != cursor && cursor.getCount() > 0) {
			// COUNT yields a single row, so the result is column 0 of that first row.
			cursor.moveToFirst();
			result = cursor.getInt(0);
			cursor.close();
		}
		return result;
	}
	
	public ArrayList<OutBoxThumbnail> listByRange(DateRange range, String orderBy) {
		ArrayList<String> criArr = new ArrayList<String>();
		ArrayList<String> argvList = new ArrayList<String>();
		applyDateRange(range, criArr, argvList);
		String[] argv = argvList.toArray(new String[argvList.size()]);
		return queryList("outbox_data", columns, TextUtils.join(" AND ", criArr), argv, orderBy);
	}
	
	public boolean touchByIdx(int id) {
		ContentValues values = new ContentValues();
		values.put("Modify_Date", DateTimeUtils.formatNow());
		// Returns true only when exactly one row changed, so an unknown Idx updates nothing and
		// gives false.
		int affect = db.update("outbox_data", values, "Idx=?", new String[] {
				Integer.toString(id),
		});
		return 1 == affect;
	}
	
	public boolean touchByPageAddress(long address) {
		ContentValues values = new ContentValues();
		values.put("Modify_Date", DateTimeUtils.formatNow());
		// Every row whose First_Page_Address64 equals address is stamped, but true comes back only
		// for exactly one match. With two matching rows, both are updated and false is returned.
		int affect = db.update("outbox_data", values, "First_Page_Address64=?", new String[] {
				Long.toString(address),
		});
		return 1 == affect;
	}
	
	public boolean deleteByIdx(int id) {
		ArrayList<String> criArr = new ArrayList<String>();
		ArrayList<String> argvList = new ArrayList<String>();
		if (id > 0) {
			criArr.add("Idx=?");
			argvList.add(Integer.toString(id));
		}
		String[] argv = argvList.toArray(new String[argvList.size()]);
		int delRows = db.delete("outbox_data", TextUtils.join(" AND ", criArr), argv);
		// Logs through the error channel even on success, recording the requested id and how many
		// rows were removed.
		AppLog.logErrorFormat("Delete Idx : %d, rowCount : %d",
				id, delRows);
		return 1 == delRows;
	}
	
	/*-------Inner Methods------*/
	private OutBoxThumbnail queryRecord(int id, String fileName) {
		ArrayList<String> criArr = new ArrayList<String>();
		ArrayList<String> argvList = new ArrayList<String>();
		// The filters are joined with AND, so passing both an id and a file name requires a single
		// row to match both.
		if (id > 0) {
			criArr.add("Idx=?");
			argvList.add(Integer.toString(id));
		}
		if (! TextUtils.isEmpty(fileName)) {
			criArr.add("File_Name=?");
			argvList.add(fileName);
		}
		String remoteFileName = null;
		if (! TextUtils.isEmpty(remoteFileName)) {
			criArr.add("File_Path=?");
			argvList.add(remoteFileName);
		}
		String[] argv = argvList.toArray(new String[argvList.size()]);
		return (OutBoxThumbnail) queryOne("outbox_data", columns, TextUtils.join(" AND ", criArr), argv);
	}
	
	/**
	 * Each bound is local midnight of some day, formatted with formatDefault as Create_Date is
	 * stored, so the four buckets meet without gaps. Example, at any hour of day D: Today is >= D,
	 * LastAWeek is >= D-7 and < D, LastAMonth is >= D-30 and < D-7, and Old is < D-30, all at
	 * 00:00.
	 */
	private static void applyDateRange(DateRange range, ArrayList<String> criArr, ArrayList<String> argvList) {
		if (null == range) {
			return;
		}
		
		switch (range) {
		case Today:
			Date start = new Date();
			// The Date(year, month, day) constructor drops the time of day, and getYear already
			// carries the minus-1900 offset that constructor expects.
			Date d1 = new Date(start.getYear(), start.getMonth(), start.getDate());
			criArr.add("Create_Date>=?");
			argvList.add(DateTimeUtils.formatDefault(d1));
			break;
		case LastAWeek:
			Calendar day7DaysAgo = Calendar.getInstance();
			day7DaysAgo.add(Calendar.DAY_OF_MONTH, -7);
			// Calendar.YEAR is the full year, hence the minus 1900, while Calendar.MONTH is
			// zero-based like Date's month. Calendar.add rolls over month and year, so seven days
			// before the 3rd lands in the previous month.
			Date d2 = new Date(day7DaysAgo.get(Calendar.YEAR) - 1900, day7DaysAgo.get(Calendar.MONTH), day7DaysAgo.get(Calendar.DAY_OF_MONTH));
			day7DaysAgo.clear();
			Date dd1 = new Date();
			Date d3 = new Date(dd1.getYear(), dd1.getMonth(), dd1.getDate());
			criArr.add("Create_Date>=? AND Create_Date<?");
			argvList.add(DateTimeUtils.formatDefault(d2));
			argvList.add(DateTimeUtils.formatDefault(d3));
			break;
		case LastAMonth:
			Calendar day30DaysAgo = Calendar.getInstance();
			day30DaysAgo.add(Calendar.DAY_OF_MONTH, -30);
			Date d5 = new Date(day30DaysAgo.get(Calendar.YEAR) - 1900, day30DaysAgo.get(Calendar.MONTH), day30DaysAgo.get(Calendar.DAY_OF_MONTH));
			day30DaysAgo.clear();
			// The upper bound comes from a separate seven-days-ago calendar, so this bucket ends
			// exactly where LastAWeek begins.
			Calendar day7DaysAgo2 = Calendar.getInstance();
			day7DaysAgo2.add(Calendar.DAY_OF_MONTH, -7);
			Date d4 = new Date(day7DaysAgo2.get(Calendar.YEAR) - 1900, day7DaysAgo2.get(Calendar.MONTH), day7DaysAgo2.get(Calendar.DAY_OF_MONTH));
			day7DaysAgo2.clear();
			criArr.add("Create_Date>=? AND Create_Date<?");
			argvList.add(DateTimeUtils.formatDefault(d5));
			argvList.add(DateTimeUtils.formatDefault(d4));
			break;
		case Old:
			Calendar day30DaysAgo2 = Calendar.getInstance();
			day30DaysAgo2.add(Calendar.DAY_OF_MONTH, -30);
			Date d6 = new Date(day30DaysAgo2.get(Calendar.YEAR) - 1900, day30DaysAgo2.get(Calendar.MONTH), day30DaysAgo2.get(Calendar.DAY_OF_MONTH));
			day30DaysAgo2.clear();
			criArr.add("Create_Date<?");
			argvList.add(DateTimeUtils.formatDefault(d6));
			break;
		default:
			// do nothing
			break;
		}
	}
	
	private static OutBoxThumbnail readRecord(Cursor c) {
		OutBoxThumbnail item = new OutBoxThumbnail();

		int column_index = 0;
		item.id = c.getInt(column_index++);
		item.fileName = c.getString(column_index++);
		item.filePath = c.getString(column_index++);
		item.fileSize = c.getLong(column_index++);
		item.pageCount = c.getInt(column_index++);
		item.firstPageAddress64 = c.getLong(column_index++);
		item.penSerial = c.getString(column_index++);
		item.penSerial64 = c.getLong(column_index++);
		// Any stored value other than 1 reads as false.
		item.hasAudio = 1 == c.getInt(column_index++) ? true : false;

		try {
			// Create_Date is parsed first; if that throws, modifiedDate is left unset because one
			// catch covers both parses.
			item.createdDate = DateTimeUtils.parseDefault(c.getString(column_index++));
			// A NULL or empty Modify_Date, as left by insertRecord, becomes null rather than
			// reaching the parser.
			item.modifiedDate = TextUtils.isEmpty(c.getString(column_index)) ? null :
				DateTimeUtils.parseDefault(c.getString(column_index));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		return item;
	}

	/**
	 * Hands the cursor to readRecord, which expects its columns in the order of the columns array.
	 */
	@Override
	public final Row readRow(Cursor cursor) {
		return readRecord(cursor);
	}
}
