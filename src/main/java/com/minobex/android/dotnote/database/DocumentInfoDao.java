/*
 * Keeps notebook descriptions in document_info: title, file identity, page size and margins, the
 * 64-bit address range the notebook covers, and a NotebookStatus code in State. Lookups go through
 * queryByFilters, which ANDs together the id, an address that falls inside the stored range, and
 * the file GUID, each only when given. It always skips rows marked Delete. updateState writes that
 * mark, so a notebook set to Delete disappears from every lookup here while its row stays in the
 * table. readRow maps rows back with parseInfo.
 */
package com.minobex.android.dotnote.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.minobex.android.dao.BaseDao;
import com.minobex.android.dao.Row;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.model.NotebookStatus;
import com.minobex.util.AppLog;
import com.minobex.util.DateTimeUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public final class DocumentInfoDao extends BaseDao {
	/**
	 * parseInfo reads by position, so these 21 names must keep the same order as the indexes 0 to
	 * 20 used there.
	 */
	public final static String[] columns = new String[] { "Idx", "Content_Id", "Content_Name", "File_Name", "File_Guid", "Version", "Type",
			"Page_Width", "Page_Height", "Page_Count", "Print_Margin_X", "Print_Margin_Y", "License_Address", "Start_Address", "Stop_Address",
			"Start_Address64", "Stop_Address64", "Start_Offset", "Stop_Offset", "State", "Create_Date" };

	/**
	 * Copies each column by position into a Notebook. A bad Create_Date string is printed and
	 * leaves createDate unset.
	 */
	private static Notebook parseInfo(Cursor cursor) {
		Notebook item = new Notebook();
		item.id = cursor.getInt(0);
		item.contentId = cursor.getInt(1);
		item.title = cursor.getString(2);
		item.fileName = cursor.getString(3);
		item.fileGuid = cursor.getString(4);
		item.version = cursor.getString(5);
		item.type = cursor.getString(6);
		item.pageWidth = cursor.getInt(7);
		item.pageHeight = cursor.getInt(8);
		item.pageCount = cursor.getInt(9);
		item.printMarginX = cursor.getInt(10);
		item.printMarginY = cursor.getInt(11);
		item.licenseAddress = cursor.getString(12);
		item.startAddress = cursor.getString(13);
		item.stopAddress = cursor.getString(14);
		item.startAddress64 = cursor.getLong(15);
		item.stopAddress64 = cursor.getLong(16);
		item.startOffset = cursor.getInt(17);
		item.stopOffset = cursor.getInt(18);
		item.status = NotebookStatus.fromCode(cursor.getInt(19));
		try {
			item.createDate = DateTimeUtils.parseDefault(cursor.getString(20));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return item;
	}

	public DocumentInfoDao(Context context) {
		super(context);
	}

	public final long insert(Notebook item) {
		// 0 is only the starting value. A thrown exception is logged and turned into -99, while a
		// completed insert returns the new row id or -1, so callers can tell a thrown failure from
		// one the database reported.
		long result = 0;

		try {
			ContentValues values = new ContentValues();
			values.put("Content_Id", item.contentId);
			values.put("Content_Name", item.title);
			values.put("File_Name", item.fileName);
			values.put("File_Guid", item.fileGuid);
			values.put("Version", item.version);
			values.put("Type", item.type);
			values.put("Page_Width", item.pageWidth);
			values.put("Page_Height", item.pageHeight);
			values.put("Page_Count", item.pageCount);
			values.put("Print_Margin_X", item.printMarginX);
			values.put("Print_Margin_Y", item.printMarginY);
			values.put("License_Address", item.licenseAddress);
			values.put("Start_Address", item.startAddress);
			values.put("Stop_Address", item.stopAddress);
			values.put("Start_Address64", item.startAddress64);
			values.put("Stop_Address64", item.stopAddress64);
			values.put("Start_Offset", item.startOffset);
			values.put("Stop_Offset", item.stopOffset);
			// item.status must be set; a null status throws here, and the insert then returns -99.
			values.put("State", item.status.getCode());
			// A stored createDate is kept as Create_Date. Only a missing one falls back to now.
			values.put("Create_Date", (item.createDate == null) ? DateTimeUtils.formatNow() : DateTimeUtils.formatDefault(item.createDate));

			result = this.db.insert("document_info", null, values);
		} catch (Exception ex) {
			AppLog.logException(ex);
			result = -99L;
		}

		return result;
	}

	@Override
	public final Row readRow(Cursor cursor) {
		return DocumentInfoDao.parseInfo(cursor);
	}

	public final Notebook queryByAddress(long address) {
		return this.queryByFilters(0, address, null);
	}

	public final Notebook queryByGuid(String guid) {
		return this.queryByFilters(0, 0, guid);
	}

	public final Notebook queryById(int id) {
		return this.queryByFilters(id, 0, null);
	}

	/**
	 * Public, so callers can combine filters. An id or address of 0 or less, or an empty guid,
	 * leaves out that filter.
	 */
	public final Notebook queryByFilters(int id, long address, String guid) {
		List<String> whereArr = new ArrayList<String>();
		List<String> whereValues = new ArrayList<String>();

		if (id > 0) {
			whereArr.add("Idx=?");
			whereValues.add(Integer.toString(id));
		}

		// An address matches any notebook whose inclusive range holds it. For address 1000, a row
		// with Start_Address64 900 and Stop_Address64 1100 matches, and so do rows that start or
		// stop exactly at 1000. The address is bound twice, once for each ?.
		if (address > 0) {
			whereArr.add("Start_Address64<=?");
			whereArr.add("Stop_Address64>=?");
			whereValues.add(Long.toString(address));
			whereValues.add(Long.toString(address));
		}

		if (!TextUtils.isEmpty(guid)) {
			whereArr.add("File_Guid=?");
			whereValues.add(guid);
		}

		// Always added, so even a lookup by Idx never returns a row in Delete state, and with no
		// other filter the query still has this one condition.
		whereArr.add("State<>?");
		whereValues.add(Integer.toString(NotebookStatus.Delete.getCode()));

		String whereStr = TextUtils.join(" AND ", whereArr);
		String[] whereValueArr = whereValues.toArray(new String[whereValues.size()]);

		return (Notebook) this.queryOne("document_info", DocumentInfoDao.columns, whereStr, whereValueArr);
	}

	/**
	 * Changes only the State of the notebook; this is how a notebook is soft-deleted. Returns true
	 * when a row changed; an id of 0 or less changes nothing.
	 */
	public final boolean updateState(int documentId, NotebookStatus status) {
		if (documentId <= 0)
			return false;

		List<String> whereArr = new ArrayList<String>();
		List<String> whereValues = new ArrayList<String>();

		if (documentId > 0) {
			whereArr.add("Idx=?");
			whereValues.add(Integer.toString(documentId));
		}

		String whereStr = TextUtils.join(" AND ", whereArr);
		String[] whereValueArr = whereValues.toArray(new String[0]);

		ContentValues values = new ContentValues();
		values.put("Idx", documentId);
		values.put("State", status.getCode());

		return (this.db.update("document_info", values, whereStr, whereValueArr) > 0) ? true : false;
	}
}
