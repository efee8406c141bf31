/*
 * Base for table access objects over the shared app database: subclasses turn the cursor's current
 * row into a Row through readRow, and the query helpers walk the cursor and close it in finally,
 * even when readRow throws.
 */
package com.minobex.android.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minobex.android.dotnote.database.DotNoteDatabase;

import java.util.ArrayList;

public abstract class BaseDao {
	protected SQLiteDatabase db;

	public BaseDao(Context context) {
		db = DotNoteDatabase.getDatabase(context);
	}

	public abstract Row readRow(Cursor cursor);

	protected final Row queryOne(String table, String[] cols, String condition, String[] values) {
		Cursor cursor = null;
		try {
			cursor = db.query(table, cols, condition, values, null, null, null);
			// No match returns null; with several matches only the first row is read.
			if (cursor == null || cursor.getCount() <= 0) {
				return null;
			}
			cursor.moveToFirst();

			return readRow(cursor);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	protected final ArrayList queryList(String table, String[] cols, String condition, String[] values,
			String orderColumn) {
		Cursor cursor = null;
		try {
			cursor = db.query(table, cols, condition, values, null, null, orderColumn);
			ArrayList list = new ArrayList();
			// A fresh cursor sits before the first row, and an empty one reports after-last at
			// once, giving an empty list.
			while (!cursor.isAfterLast()) {
				if (cursor.isBeforeFirst()) {
					cursor.moveToFirst();
				}
				list.add(readRow(cursor));
				cursor.moveToNext();
			}
			return list;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
}
