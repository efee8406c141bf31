/*
 * Keeps page images per notebook in document_image_data, keyed by Document_Info_Idx and the 64-bit
 * page address. replaceImage removes any earlier row for the same notebook and address before
 * inserting the new one. queryByDocumentAndAddress finds a row again, first mapping a known dot
 * note's address onto the notebook's start address. Rows come back through readRow and parseImage,
 * which rely on the column order declared here.
 */
package com.minobex.android.dotnote.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.minobex.android.dao.BaseDao;
import com.minobex.android.dao.Row;
import com.minobex.android.dotnote.model.DocumentImage;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.util.DateTimeUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public final class DocumentImageDao extends BaseDao {
	/**
	 * The order of these names is tied to the positional reads in parseImage.
	 */
	public final static String[] columns = new String[] { "Idx", "Document_Info_Idx", "Page_Address", "Page_Address64", "Image_width",
			"Image_Height", "Page_Number", "Display_Number", "File_Path", "Create_Date" };

	/**
	 * Fields come from the cursor by position. A bad Create_Date string is printed and leaves
	 * createDate unset.
	 */
	private static DocumentImage parseImage(Cursor cursor) {
		DocumentImage item = new DocumentImage();
		item.id = cursor.getInt(0);
		item.notebookId = cursor.getInt(1);
		item.pageAddress = cursor.getString(2);
		item.pageAddress64 = cursor.getLong(3);
		item.width = cursor.getInt(4);
		item.height = cursor.getInt(5);
		item.pageNumber = cursor.getInt(6);
		item.displayNumber = cursor.getInt(7);
		item.path = cursor.getString(8);
		try {
			item.createDate = DateTimeUtils.parseDefault(cursor.getString(9));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return item;
	}

	public DocumentImageDao(Context context) {
		super(context);
	}

	public final long replaceImage(int documentId, DocumentImage image) {
		long result = 0;
		try {
			// The documentId argument overrides any notebookId already on the image, and that same
			// value is used for both the delete filter and the insert.
			image.notebookId = documentId;

			// 기존 동일한 이미지가 있으면 삭제
			if (image != null) {
				List<String> whereArr = new ArrayList<String>();
				List<String> whereValues = new ArrayList<String>();

				// The old row is removed only when both keys are positive; otherwise nothing is
				// deleted before the insert.
				if (image.notebookId > 0 && image.pageAddress64 > 0) {
					whereArr.add("Document_Info_Idx=?");
					whereArr.add("Page_Address64=?");
					whereValues.add(Long.toString(image.notebookId));
					whereValues.add(Long.toString(image.pageAddress64));
					String whereStr = TextUtils.join(" AND ", whereArr);
					String[] whereValueArr = whereValues.toArray(new String[whereValues.size()]);

					this.db.delete("document_image_data", whereStr, whereValueArr);
				}
			}

			ContentValues values = new ContentValues();
			values.put("Document_Info_Idx", image.notebookId);
			values.put("Page_Address", image.pageAddress);
			values.put("Page_Address64", image.pageAddress64);
			values.put("Image_width", image.width);
			values.put("Image_Height", image.height);
			values.put("Page_Number", image.pageNumber);
			values.put("Display_Number", image.displayNumber);
			values.put("File_Path", image.path);
			// Create_Date is always the current time; any createDate already on the image is not
			// used.
			values.put("Create_Date", DateTimeUtils.formatNow());

			// An exception in either the delete or the insert is swallowed and leaves the result
			// at 0. A completed insert returns the row id, or -1.
			result = this.db.insert("document_image_data", null, values);
		} catch (Exception ex) {

		}

		return result;
	}

	@Override
	public final Row readRow(Cursor cursor) {
		return DocumentImageDao.parseImage(cursor);
	}

	/**
	 * For a known dot note, the passed address is replaced by the notebook's startAddress64. All
	 * pages of that note then share one image key.
	 */
	public final DocumentImage queryByDocumentAndAddress(Notebook notebook, long address) {
		// 알려진 도트노트이면 노트의 시작 주소로 조회
		if (notebook.isKnownDotnote()) {
			address = notebook.startAddress64;
		}

		// A notebook id or address of 0 or less adds no filter for it, so with both unset the
		// WHERE string is empty.
		int documentId = notebook.id;

		List<String> whereArr = new ArrayList<String>();
		List<String> whereValues = new ArrayList<String>();

		if (documentId > 0) {
			whereArr.add("Document_Info_Idx=?");
			whereValues.add(Integer.toString(documentId));
		}

		if (address > 0) {
			whereArr.add("Page_Address64=?");
			whereValues.add(Long.toString(address));
		}

		String whereStr = TextUtils.join(" AND ", whereArr);
		String[] whereValueArr = whereValues.toArray(new String[whereValues.size()]);

		return (DocumentImage) this.queryOne("document_image_data", DocumentImageDao.columns, whereStr, whereValueArr);
	}
}
