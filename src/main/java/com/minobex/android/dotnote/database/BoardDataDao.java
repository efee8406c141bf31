/*
 * Reads board messages filtered by category, language and state, and inserts new ones with the
 * current time as Create_Date. Category and State are stored as integer codes, which fromCursor
 * turns back into MessageType and MessageStatus. fromCursor reads the columns in the order of the
 * columns array.
 */
package com.minobex.android.dotnote.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.minobex.android.dao.BaseDao;
import com.minobex.android.dao.Row;
import com.minobex.android.dotnote.model.BoardMessage;
import com.minobex.android.dotnote.model.MessageStatus;
import com.minobex.android.dotnote.model.MessageType;
import com.minobex.util.DateTimeUtils;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * DAO for the board_data table, mapping rows to BoardMessage.
 */
public final class BoardDataDao
        extends BaseDao {
    public static final String columns[] = {
            "Idx",
            "Category",
            "Title",
            "Content",
            "Lang",
            "State",
            "Create_Date",
            "Modify_Date"
    };

    private static BoardMessage fromCursor(Cursor cursor) {
        BoardMessage ret = new BoardMessage();

        int col = 0;
        ret.id = cursor.getInt(col++);
        ret.type = MessageType.fromCode(cursor.getInt(col++));
        ret.title = cursor.getString(col++);
        ret.content = cursor.getString(col++);
        ret.lang = cursor.getString(col++);
        ret.status = MessageStatus.fromCode(cursor.getInt(col++));
        try {
            ret.createDate = DateTimeUtils.parseDefault(cursor.getString(col++));
            // An empty Modify_Date becomes null, as on rows from insertBoardData, which sets none;
            // a Create_Date parse failure skips this line.
            ret.updateDate = TextUtils.isEmpty(cursor.getString(col)) ? null
                    : DateTimeUtils.parseDefault(cursor.getString(col));
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return ret;
    }

    public BoardDataDao(Context context) {
        super(context);
    }

    @Override
    public final Row readRow(Cursor cursor) {
        return BoardDataDao.fromCursor(cursor);
    }

    /**
     * A null type or state drops that filter, but a language filter is always applied.
     */
    public final ArrayList<BoardMessage> queryBoardData(MessageType type, String lang, MessageStatus state) {
        ArrayList<String> conds = new ArrayList<String>();
        ArrayList<String> vals = new ArrayList<String>();

        if (type != null) {
            conds.add("Category=?");
            vals.add(Integer.toString(type.getCode()));
        }
        if (!TextUtils.isEmpty(lang)) {
            // Language is reduced to two values: "kr" or "ko" in any casing becomes "ko", while
            // any other code such as "ja", or a null or empty one, becomes "en".
            String lan = lang.toUpperCase();
            if (lan.equals("KR") || lan.equals("KO"))
                lang = "ko";
            else
                lang = "en";
        } else
            lang = "en";
        conds.add("Lang=?");
        vals.add(lang);

        if (state != null) {
            conds.add("State=?");
            vals.add(Integer.toString(state.getCode()));
        }

        String[] whereArgs = vals.toArray(new String[vals.size()]);

        // Conditions are joined with AND, so every given filter must match, and no sort order is
        // requested.
        ArrayList<BoardMessage> ret = queryList("board_data", columns, TextUtils.join(" AND ", conds), whereArgs, null);

        return ret;
    }

    /**
     * Returns the new row id, or 0 when the insert reports -1 or anything throws, such as a null
     * type or status.
     */
    public final long insertBoardData(BoardMessage item) {
        long ret = 0;

        try {
            ContentValues values = new ContentValues();
            values.put("Category", item.type.getCode());
            values.put("Title", item.title);
            values.put("Content", item.content);
            values.put("Lang", item.lang);
            values.put("State", item.status.getCode());
            values.put("Create_Date", DateTimeUtils.formatNow());

            long rowId = this.db.insert("board_data", null, values);
            ret = rowId > 0 ? rowId : 0;
        } catch (Exception e) {
            ret = 0;
        }
        return ret;
    }
}
