/*
 * Stores and reads note files in the document_data table, each tied to a pen and a notebook
 * through Pen_Info_Idx and Document_Info_Idx and tagged with a NoteKind code in State. Lookups
 * build an AND-joined WHERE string from only the filters that are positive or non-null, and pass
 * it with matching string arguments to the inherited queryOne or queryList. readRow turns each
 * cursor row into a NoteFile through parseDocument. Inserts stamp Create_Date, and updates stamp
 * Modify_Date, with the current time as formatted by DateTimeUtils.
 */
package com.minobex.android.dotnote.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.minobex.android.dao.BaseDao;
import com.minobex.android.dao.Row;
import com.minobex.android.dotnote.model.NoteFile;
import com.minobex.android.dotnote.model.NoteKind;
import com.minobex.util.DateTimeUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public final class DocumentDataDao extends BaseDao {
	/**
	 * parseDocument reads cursor columns by index, so this array's order must stay in step with
	 * it; moving or inserting a name here shifts every field read there.
	 */
	public final static String[] columns = new String[] { "Idx", "Pen_Info_Idx", "Document_Info_Idx", "Document_Name", "State", "Create_Date",
			"Modify_Date" };

	private static NoteFile parseDocument(Cursor cursor) {
		NoteFile item = new NoteFile();
		item.id = cursor.getInt(0);
		item.penId = cursor.getInt(1);
		item.notebookId = cursor.getInt(2);
		item.fileName = cursor.getString(3);
		item.kind = NoteKind.fromCode(cursor.getInt(4));

		try {
			// Both dates share one try, so a bad Create_Date string is printed and leaves both
			// createDate and updateDate unset. An empty Modify_Date gives a null updateDate
			// without being parsed.
			item.createDate = DateTimeUtils.parseDefault(cursor.getString(5));
			item.updateDate = (TextUtils.isEmpty(cursor.getString(6))) ? null : DateTimeUtils.parseDefault(cursor.getString(6));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return item;
	}

	public DocumentDataDao(Context context) {
		super(context);
	}

	public final long insert(NoteFile doc) {
		// A null kind makes the new row's State the Normal code.
		return this.insert(doc, null);
	}

	public final long insert(NoteFile doc, NoteKind kind) {
		// Stays 0 when building the values or the insert throws, because the exception is
		// swallowed. A completed SQLiteDatabase.insert returns the new row id, or -1 on failure.
		long result = 0;

		try {
			ContentValues values = new ContentValues();
			values.put("Pen_Info_Idx", doc.penId);
			values.put("Document_Info_Idx", doc.notebookId);
			values.put("Document_Name", doc.fileName);
			values.put("State", (kind == null) ? NoteKind.Normal.getCode() : kind.getCode());
			// Modify_Date is not written on insert; updateStateAndName is what sets it.
			values.put("Create_Date", DateTimeUtils.formatNow());

			result = this.db.insert("document_data", null, values);
		} catch (Exception ex) {
		}

		return result;
	}

	@Override
	public final Row readRow(Cursor cursor) {
		return DocumentDataDao.parseDocument(cursor);
	}

	public final NoteFile queryById(int id) {
		// Zero pen and document ids and a null kind add no filter, so only Idx narrows the query.
		return this.queryByFilters(id, 0, 0, null);
	}

	public final NoteFile queryByPenAndDocument(int penId, int documentId, NoteKind kind) {
		return this.queryByFilters(0, penId, documentId, kind);
	}

	private NoteFile queryByFilters(int id, int penId, int documentId, NoteKind kind) {
		List<String> whereArr = new ArrayList<String>();
		List<String> whereValues = new ArrayList<String>();

		// Each filter is added only when set, and whereArr and whereValues grow in the same order
		// so each ? binds its own value. For example, penId 3, documentId 7 and no kind give
		// "Pen_Info_Idx=? AND Document_Info_Idx=?" with {"3","7"}. With nothing set, the WHERE
		// string is empty.
		if (id > 0) {
			whereArr.add("Idx=?");
			whereValues.add(Integer.toString(id));
		}

		if (penId > 0) {
			whereArr.add("Pen_Info_Idx=?");
			whereValues.add(Integer.toString(penId));
		}

		if (documentId > 0) {
			whereArr.add("Document_Info_Idx=?");
			whereValues.add(Integer.toString(documentId));
		}

		if (kind != null) {
			whereArr.add("State=?");
			whereValues.add(Integer.toString(kind.getCode()));
		}

		String whereStr = TextUtils.join(" AND ", whereArr);
		String[] whereValueArr = whereValues.toArray(new String[whereValues.size()]);

		return (NoteFile) this.queryOne("document_data", DocumentDataDao.columns, whereStr, whereValueArr);
	}

	public final ArrayList listByPen(int penId, String orderBy) {
		// A documentId of 0 and a null kind drop those two filters, so every note of the pen is
		// listed, whatever its state.
		return this.listByPenAndDocument(penId, 0, null, orderBy);
	}

	public final ArrayList listByPenAndDocument(int penId, int documentId, NoteKind kind, String orderBy) {
		List<String> whereArr = new ArrayList<String>();
		List<String> whereValues = new ArrayList<String>();

		if (penId > 0) {
			whereArr.add("Pen_Info_Idx=?");
			whereValues.add(Integer.toString(penId));
		}

		if (documentId > 0) {
			whereArr.add("Document_Info_Idx=?");
			whereValues.add(Integer.toString(documentId));
		}

		if (kind != null) {
			whereArr.add("State=?");
			whereValues.add(Integer.toString(kind.getCode()));
		}

		String whereStr = TextUtils.join(" AND ", whereArr);
		String[] whereValueArr = whereValues.toArray(new String[0]);

		return this.queryList("document_data", DocumentDataDao.columns, whereStr, whereValueArr, orderBy);
	}

	/**
	 * State is always written, so kind must not be null. Name is written only when non-empty.
	 * Modify_Date is set to now on every call. An id of 0 or less changes nothing and returns false.
	 */
	public final boolean updateStateAndName(int id, String name, NoteKind kind) {
		if (id <= 0)
			return false;

		List<String> whereArr = new ArrayList<String>();
		List<String> whereValues = new ArrayList<String>();

		if (id > 0) {
			whereArr.add("Idx=?");
			whereValues.add(Integer.toString(id));
		}

		String whereStr = TextUtils.join(" AND ", whereArr);
		String[] whereValueArr = whereValues.toArray(new String[whereValues.size()]);

		ContentValues values = new ContentValues();
		values.put("State", kind.getCode());

		if (!TextUtils.isEmpty(name)) {
			values.put("Document_Name", name);
		}

		values.put("Modify_Date", DateTimeUtils.formatNow());

		// True only when at least one row with this Idx was updated.
		return this.db.update("document_data", values, whereStr, whereValueArr) > 0;
	}

	/**
	 * Returns true whenever delete does not throw, even when no row matched. An id of 0 or less
	 * deletes nothing and returns false.
	 */
	public final boolean delete(int id) {
		if (id <= 0)
			return false;

		List<String> whereArr = new ArrayList<String>();
		List<String> whereValues = new ArrayList<String>();

		if (id > 0) {
			whereArr.add("Idx=?");
			whereValues.add(Integer.toString(id));
		}

		String queryStr = TextUtils.join(" AND ", whereArr);
		String[] queryArr = whereValues.toArray(new String[whereValues.size()]);

		boolean result = false;

		try {
			this.db.delete("document_data", queryStr, queryArr);
			result = true;
		} catch (Exception ex) {
		}

		return result;
	}
}
