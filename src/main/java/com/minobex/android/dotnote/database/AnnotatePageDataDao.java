/*
 * Maps rows of the annotate_page_data table to AnnotatePageData objects, and writes, finds and
 * deletes them by Page_Data_Idx. The columns array sets the order in which fromCursor reads cursor
 * positions. findByPageData passes that same array to queryOne, so the two must change together.
 * readRow hands each cursor row to fromCursor, and insertPageData builds a row from pen, notebook
 * and page values.
 */
package com.minobex.android.dotnote.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.minobex.android.dao.BaseDao;
import com.minobex.android.dao.Row;
import com.minobex.android.dotnote.model.AnnotatePageData;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.model.PageData;
import com.minobex.android.dotnote.model.PenInfo;
import com.minobex.document.ink.PagePosition;
import com.minobex.util.AppLog;
import com.minobex.util.DateTimeUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public final class AnnotatePageDataDao
        extends BaseDao {
    /**
     * Order matters: fromCursor reads position 0 as Idx, 1 as Page_Data_Idx and so on up to 10 as
     * Create_Date, so adding or moving a name here shifts every later field.
     */
    public static final String columns[] = {
            "Idx",
            "Page_Data_Idx",
            "File_Guid",
            "Document_Name",
            "Display_Number",
            "Pen_Name",
            "Pen_Serial",
            "Pen_Serial64",
            "Page_Address",
            "Page_Address64",
            "Create_Date"
    };

    private static AnnotatePageData fromCursor(Cursor cursor) {
        AnnotatePageData ret = new AnnotatePageData();

        int col = 0;
        ret.idx = cursor.getInt(col++);
        ret.pageDataIdx = cursor.getInt(col++);
        ret.fileGuid = cursor.getString(col++);
        ret.documentName = cursor.getString(col++);
        ret.displayNumber = cursor.getInt(col++);
        ret.penName = cursor.getString(col++);
        ret.penSerial = cursor.getString(col++);
        ret.penSerial64 = cursor.getLong(col++);
        ret.pageAddress = cursor.getString(col++);
        ret.pageAddress64 = cursor.getLong(col++);
        // Create_Date is parsed last, so if parsing fails the trace is printed and the object
        // comes back with every other field already filled.
        try {
            ret.createDate = DateTimeUtils.parseDefault(cursor.getString(col++));
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return ret;
    }

    public AnnotatePageDataDao(Context context) {
        super(context);
    }

    @Override
    public final Row readRow(Cursor cursor) {
        return AnnotatePageDataDao.fromCursor(cursor);
    }

    /**
     * Removes every annotation row of one page. It returns true whenever the delete call does not
     * throw, even if no row matched, and false when it throws.
     */
    public final boolean deleteByPageData(int pageDataIdx) {

        // A non-positive index deletes nothing.
        if (pageDataIdx <= 0)
            return false;

        ArrayList<String> conds = new ArrayList<String>();
        ArrayList<String> vals = new ArrayList<String>();

        if (pageDataIdx > 0) {
            conds.add("Page_Data_Idx=?");
            vals.add(Integer.toString(pageDataIdx));
        }

        String[] whereArgs = vals.toArray(new String[vals.size()]);

        try {
            this.db.delete("annotate_page_data", TextUtils.join(" AND ", conds), whereArgs);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the one row for the page, or null for a non-positive index without touching the
     * database.
     */
    public final AnnotatePageData findByPageData(int pageDataIdx) {
        if (pageDataIdx <= 0) {
            return null;
        }

        ArrayList<String> conds = new ArrayList<String>();
        ArrayList<String> vals = new ArrayList<String>();

        conds.add("Page_Data_Idx=?");
        vals.add(Integer.toString(pageDataIdx));

        String[] whereArgs = vals.toArray(new String[vals.size()]);

        return (AnnotatePageData) queryOne("annotate_page_data", columns, TextUtils.join(" AND ", conds), whereArgs);

    }

    /**
     * Returns the new row id, or 0 when anything throws, including a null address64 or page.
     */
    public final long insertPageData(
            PenInfo pen,
            Notebook notebook,
            Long address64,
            int displayNumber,
            Date receivedDate,
            PageData page) {

        // On success ret holds what SQLiteDatabase.insert returned, which is -1 rather than 0 when
        // the insert fails without throwing; only a thrown exception resets it to 0.
        long ret = 0;

        try {
            // PagePosition is built first, so a null address64 throws before any value is
            // collected; its text form goes into Page_Address next to the raw long in
            // Page_Address64.
            PagePosition position = new PagePosition(address64.longValue());

            ContentValues values = new ContentValues();
            values.put("Page_Data_Idx", page.id);
            // A null or empty GUID is left out, so File_Guid is stored as NULL.
            if (!TextUtils.isEmpty(notebook.fileGuid))
                values.put("File_Guid", notebook.fileGuid);
            values.put("Document_Name", notebook.getName());
            values.put("Display_Number", displayNumber);
            values.put("Pen_Name", pen.name);
            values.put("Pen_Serial", pen.serial);
            values.put("Pen_Serial64", pen.serial64);
            values.put("Page_Address", position.toString());
            values.put("Page_Address64", address64);
            values.put("Create_Date", DateTimeUtils.formatDefault(receivedDate));

            ret = this.db.insert("annotate_page_data", null, values);

        } catch (Exception e) {
            AppLog.logException(e);
            ret = 0;
        }

        return ret;
    }

}
