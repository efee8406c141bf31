/*
 * Maps notebook pages in document_page_map, linking each Document_Info_Idx and 64-bit page address
 * to a page number and a display number. insert writes one row, queryByDocumentAndAddress fetches
 * a single page by notebook and address, and listByDocument returns the pages of one notebook.
 * readRow builds each DocumentPage from the cursor by position.
 */
package com.minobex.android.dotnote.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.minobex.android.dao.BaseDao;
import com.minobex.android.dao.Row;
import com.minobex.android.dotnote.model.DocumentPage;

import java.util.ArrayList;
import java.util.List;

public final class DocumentPageDao extends BaseDao {
	public final static String[] columns = new String[] { "Idx", "Document_Info_Idx", "Page_Address", "Page_Address64", "Page_Number",
			"Page_Display_Number" };

	public DocumentPageDao(Context context) {
		super(context);
	}

	public final long insert(DocumentPage page) {
		long result = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("Document_Info_Idx", page.notebookId);
			values.put("Page_Address", page.pageAddress);
			values.put("Page_Address64", page.pageAddress64);
			values.put("Page_Number", page.pageNumber);
			values.put("Page_Display_Number", page.displayNumber);

			// Exceptions are swallowed and leave the result at 0. No existing row with the same
			// notebook and address is removed first, unlike in DocumentImageDao.replaceImage.
			result = this.db.insert("document_page_map", null, values);
		} catch (Exception ex) {
		}

		return result;
	}

	@Override
	public final Row readRow(Cursor cursor) {
		// These indexes follow the order of columns, so the two must change together.
		DocumentPage item = new DocumentPage();
		item.id = cursor.getInt(0);
		item.notebookId = cursor.getInt(1);
		item.pageAddress = cursor.getString(2);
		item.pageAddress64 = cursor.getLong(3);
		item.pageNumber = cursor.getInt(4);
		item.displayNumber = cursor.getInt(5);
		return item;
	}

	public final DocumentPage queryByDocumentAndAddress(int documentId, long address) {
		List<String> whereArr = new ArrayList<String>();
		List<String> whereValues = new ArrayList<String>();

		if (documentId > 0) {
			whereArr.add("Document_Info_Idx=?");
			whereValues.add(Integer.toString(documentId));
		}

		// The address is matched exactly as given, with no remapping to a notebook start address;
		// a value of 0 or less leaves it out.
		if (address > 0) {
			whereArr.add("Page_Address64=?");
			whereValues.add(Long.toString(address));
		}

		String whereStr = TextUtils.join(" AND ", whereArr);
		String[] whereValueArr = whereValues.toArray(new String[whereValues.size()]);

		return (DocumentPage) this.queryOne("document_page_map", DocumentPageDao.columns, whereStr, whereValueArr);
	}

	public final ArrayList listByDocument(int documentInfoIdx, String orderBy) {
		List<String> whereArr = new ArrayList<String>();
		List<String> whereValues = new ArrayList<String>();

		// An id of 0 or less drops the only filter, so the pages of every notebook are listed.
		if (documentInfoIdx > 0) {
			whereArr.add("Document_Info_Idx=?");
			whereValues.add(Integer.toString(documentInfoIdx));
		}

		String whereStr = TextUtils.join(" AND ", whereArr);
		String[] whereValueArr = whereValues.toArray(new String[whereValues.size()]);

		return this.queryList("document_page_map", DocumentPageDao.columns, whereStr, whereValueArr, orderBy);
	}
}
