/*
 * Stores audio recordings linked to notebook pages in the audio_info table, where one Audio_Id can
 * have several rows, each tying the recording to a Page_Data_Idx and an Address64. Lookups by page
 * go through queryByPageDataIds, which widens the match to every row of any audio that touches
 * those pages. markBrokenLinks sets Broken_Link to 'Y' on the rows of the given pages. Once all
 * rows of an audio are flagged, it deletes them through deleteByAudioId and removes the file from
 * AppPaths.audioDir. Inserts stamp Create_Date with the current time, and updates stamp
 * Modify_Date.
 */
package com.minobex.android.dotnote.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.minobex.android.dao.BaseDao;
import com.minobex.android.dao.Row;
import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.model.PageAudio;
import com.minobex.util.DateTimeUtils;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;

public final class AudioInfoDao
        extends BaseDao {
    /**
     * fromCursor reads these by position, so their order must match the reads there: 0 is Idx, 9
     * is Broken_Link and 12 is Modify_Date.
     */
    public static final String columns[] = {
            "Idx",
            "Page_Data_Idx",
            "Audio_Id",
            "Sub_Id",
            "Address64",
            "Play_Time",
            "Audio_Start_Time",
            "Page_Start_Time",
            "Page_End_Time",
            "Broken_Link",
            "Audio_File_Path",
            "Create_Date",
            "Modify_Date"
    };

    private static PageAudio fromCursor(Cursor cursor) {
        PageAudio ret = new PageAudio();

        int col = 0;
        ret.idx = cursor.getInt(col++);
        ret.pageDataIdx = cursor.getInt(col++);
        ret.audioId = cursor.getLong(col++);
        ret.subId = cursor.getInt(col++);
        ret.address64 = cursor.getLong(col++);
        ret.playTime = cursor.getLong(col++);
        ret.audioStartTime = cursor.getLong(col++);
        ret.pageStartTime = cursor.getLong(col++);
        ret.pageEndTime = cursor.getLong(col++);
        // Broken_Link holds "Y" or "N" as written by insertAudioInfo, and any value other than "Y"
        // reads as false.
        ret.brokenLink = cursor.getString(col++).equals("Y");
        ret.audioFilePath = cursor.getString(col++);
        try {
            ret.createDate = DateTimeUtils.parseDefault(cursor.getString(col++));
            // An empty Modify_Date, as insertAudioInfo leaves it, becomes null; if Create_Date
            // fails to parse, the exception skips this line and modifyDate is not read.
            ret.modifyDate = TextUtils.isEmpty(cursor.getString(col)) ? null : DateTimeUtils.parseDefault(cursor.getString(col));
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return ret;
    }

    public AudioInfoDao(Context context) {
        super(context);
    }

    @Override
    public final Row readRow(Cursor cursor) {
        return AudioInfoDao.fromCursor(cursor);
    }

    /**
     * Wraps one index in a list, so the result also holds rows of the same audio on other pages.
     */
    public final ArrayList<PageAudio> findByPageData(int pageDataIdx) {
        ArrayList<Integer> pageDataIdxs = new ArrayList<Integer>();
        pageDataIdxs.add(pageDataIdx);
        return queryByPageDataIds(pageDataIdxs);
    }

    public final ArrayList<PageAudio> findByPageDataIds(ArrayList<Integer> pageDataIdxs) {
        return queryByPageDataIds(pageDataIdxs);
    }

    public final ArrayList<Integer> findPageDataIdsByAudioIds(ArrayList<PageAudio> audioInfos) {
        if (audioInfos == null)
            return null;

        ArrayList<String> bindParams = new ArrayList<String>();
        ArrayList<String> bindValues = new ArrayList<String>();

        // Duplicate audio ids are skipped by comparing their string forms: ids 5, 5, 7 give the
        // placeholders "?,?" with the args "5" and "7".
        for (PageAudio audio : audioInfos) {
            if (bindValues.contains(Long.toString(audio.audioId)))
                continue;

            bindParams.add("?");
            bindValues.add(Long.toString(audio.audioId));
        }

        String[] whereArgs = bindValues.toArray(new String[bindValues.size()]);

        Cursor cursor = null;

        try {
            String[] columns = new String[]{"Page_Data_Idx"};
            String where = "Audio_Id IN (" + TextUtils.join(",", bindParams) + ")";
            // The first argument asks for DISTINCT, so each page index appears once even when
            // several rows of the listed audios share it.
            cursor = this.db.query(true, "audio_info", columns,
                    where, whereArgs, null, null, null, null);

            ArrayList<Integer> pageDataIdxs = new ArrayList<Integer>();
            // The cursor starts before the first row, so the first pass moves it there; an empty
            // result reports isAfterLast at once and the list stays empty.
            while (cursor.isAfterLast() == false) {
                if (cursor.isBeforeFirst())
                    cursor.moveToFirst();

                int pageDataIdx = cursor.getInt(0);
                pageDataIdxs.add(pageDataIdx);

                cursor.moveToNext();
            }
            return pageDataIdxs;

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Moves audio rows from page updatePageDataIdx to page pageDataIdx, and returns false
     * untouched if either index is non-positive. The result is true only when exactly one row
     * changed, so moving two rows still reports false even though both were moved.
     */
    public final boolean updatePageData(int updatePageDataIdx, int pageDataIdx) {
        boolean result = false;

        if (updatePageDataIdx <= 0 || pageDataIdx <= 0)
            return result;

        ContentValues values = new ContentValues();
        values.put("Page_Data_Idx", pageDataIdx);
        values.put("Modify_Date", DateTimeUtils.formatNow());

        int updateCount = this.db.update("audio_info", values, "Page_Data_Idx=?", new String[]{Integer.toString(updatePageDataIdx)});
        result = (1 == updateCount);

        return result;
    }

    public final boolean updatePageDataByAddress(int pageDataIdx, long address64) {

        ContentValues values = new ContentValues();
        values.put("Page_Data_Idx", pageDataIdx);
        values.put("Modify_Date", DateTimeUtils.formatNow());

        // Only rows that still hold Page_Data_Idx 0 at the given address are claimed; rows already
        // tied to a page keep it.
        int updateCount = this.db.update("audio_info", values, "Page_Data_Idx=? AND Address64=?",
                new String[]{Integer.toString(0), Long.toString(address64)});
        return (1 == updateCount);
    }

    /**
     * Returns the new row id, -1 if SQLiteDatabase.insert fails without throwing, or 0 when
     * building or inserting throws; Modify_Date is not set, and fromCursor reads it back as null.
     */
    public final long insertAudioInfo(PageAudio item) {

        long ret = 0;

        try {
            ContentValues values = new ContentValues();
            values.put("Page_Data_Idx", item.pageDataIdx);
            values.put("Audio_Id", item.audioId);
            values.put("Sub_Id", item.subId);
            values.put("Address64", item.address64);
            values.put("Play_Time", item.playTime);
            values.put("Audio_Start_Time", item.audioStartTime);
            values.put("Page_Start_Time", item.pageStartTime);
            values.put("Page_End_Time", item.pageEndTime);
            values.put("Broken_Link", (item.brokenLink ? "Y" : "N"));
            values.put("Audio_File_Path", item.audioFilePath);
            values.put("Create_Date", DateTimeUtils.formatNow());

            long rowId = this.db.insert("audio_info", null, values);
            ret = rowId;
        } catch (Exception e) {
            Log.d(getClass().getSimpleName(), "Add Error : " + e.toString());
            e.printStackTrace();
            ret = 0L;
        }

        return ret;
    }

    public final void markBrokenLinks(ArrayList<Integer> pageDataIdxs) {

        ArrayList<String> bindParams = new ArrayList<String>();
        ArrayList<String> bindValues = new ArrayList<String>();

        if (pageDataIdxs != null) {
            for (int pageDataIdx : pageDataIdxs) {
                bindParams.add("?");
                bindValues.add(Integer.toString(pageDataIdx));
            }
        }
        String[] whereArgs = bindValues.toArray(new String[bindValues.size()]);

        ContentValues values = new ContentValues();
        values.put("Broken_Link", "Y");
        values.put("Modify_Date", DateTimeUtils.formatNow());

        // Flags every row of the given pages in one update, with one placeholder per index: [4, 6]
        // gives "Page_Data_Idx IN (?,?)".
        int updatedRow = this.db.update("audio_info", values, "Page_Data_Idx IN (" + TextUtils.join(",", bindParams) + ")", whereArgs);

        Log.d(getClass().getSimpleName(), "Delete AudioInfo UpdatedRow : " + updatedRow);

        // The cleanup scan runs only when at least one row was flagged.
        if (updatedRow > 0) {
            Cursor cursor = null;
            // Groups the whole table, not just the pages flagged above, by audio id and file path,
            // and counts all rows and flagged rows in each group.
            String query = "SELECT Audio_Id, Audio_File_Path, COUNT(0) AS TOTAL_COUNT, SUM(CASE WHEN Broken_Link='Y' THEN 1 ELSE 0 END) AS BROKEN_COUNT "
                    + "FROM audio_info "
                    + "GROUP BY Audio_Id, Audio_File_Path;";
            Log.d(getClass().getSimpleName(), "Delete Query : " + query);
            try {
                cursor = this.db.rawQuery(query, null);
                while (cursor.isAfterLast() == false) {
                    if (cursor.isBeforeFirst())
                        cursor.moveToFirst();

                    // The audio id is read as the long it is stored as.
                    long audioId = cursor.getLong(0);
                    // Example: audio 9 has three rows, two on page 4 and one on page 6. Flagging
                    // page 4 gives 3 total and 2 broken, so it stays. Flagging page 6 later gives
                    // 3 and 3, so its rows and its file are removed.
                    int totalCnt = cursor.getInt(2);
                    int brokenCnt = cursor.getInt(3);
                    String fileName = cursor.getString(1);
                    Log.d(getClass().getSimpleName(), String.format("sub_count : %d, broken_count : %d", totalCnt, brokenCnt));
                    // Every link of this audio is broken: drop its rows and its file
                    if (totalCnt == brokenCnt) {
                        // Deletes every row with this id, whatever its file path, before the file
                        // itself is removed.
                        deleteByAudioId(audioId);
                        String filePath = AppPaths.audioDir + "/" + fileName;
                        File file = new File(filePath);
                        if (file.exists())
                            file.delete();
                        Log.d(getClass().getSimpleName(), String.format("delete audio_id : %d, file_path : %s", audioId, (AppPaths.audioDir + "/" + fileName)));
                    }

                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }
    }

    /**
     * A non-positive id deletes nothing and returns false.
     */
    private boolean deleteByAudioId(long audioId) {

        if (audioId <= 0)
            return false;

        ArrayList<String> conds = new ArrayList<String>();
        ArrayList<String> vals = new ArrayList<String>();

        if (audioId > 0) {
            conds.add("Audio_Id=?");
            vals.add(Long.toString(audioId));
        }

        String[] whereArgs = vals.toArray(new String[vals.size()]);

        // The delete result is not checked, so true means only that no exception was thrown.
        try {
            this.db.delete("audio_info", TextUtils.join(" AND ", conds), whereArgs);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The subquery finds the audio ids seen on the given pages, then returns every row of those
     * audios: pages [4], with audio 9 also on page 6, returns both rows of audio 9. A null list
     * adds no condition.
     */
    private ArrayList<PageAudio> queryByPageDataIds(ArrayList<Integer> pageDataIdxs) {

        ArrayList<String> conds = new ArrayList<String>();
        ArrayList<String> vals = new ArrayList<String>();

        if (pageDataIdxs != null) {
            ArrayList idxs = new ArrayList<String>();
            for (int i : pageDataIdxs) {
                idxs.add("?");
                vals.add(Integer.toString(i));
            }
            conds.add(String.format("Audio_Id IN (SELECT distinct(Audio_Id) FROM audio_info WHERE Page_Data_Idx IN (%s))",
                    TextUtils.join(",", idxs)));
        }

        long address64 = 0;
        if (address64 > 0) {
            conds.add("Address64=?");
            vals.add(Long.toString(address64));
        }

        String[] whereArgs = vals.toArray(new String[vals.size()]);

        ArrayList<PageAudio> ret = queryList("audio_info", columns, TextUtils.join(" AND ", conds), whereArgs, null);

        return ret;
    }

}
