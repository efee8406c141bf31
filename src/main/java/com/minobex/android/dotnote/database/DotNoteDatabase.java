/*
 * Opens the app's SQLite file, DOTnote.db, through a static helper that getDatabase creates on
 * first use and reuses after that. When no readable file exists, getDatabase copies a bundled
 * asset of the same name into place, sets isDbReset and creates the audio_info and
 * annotate_page_data tables. importDatabase and exportDatabase copy the file in and out, and
 * schema changes go through upgradeTables, which runs from onUpgrade and after an import. The
 * constructor stores the context in appContext, which the other static methods read, so
 * getDatabase must run before an import or export.
 */
package com.minobex.android.dotnote.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.minobex.util.AppLog;
import com.minobex.util.FileUtils;

import java.io.File;
import java.io.InputStream;

public final class DotNoteDatabase
        extends SQLiteOpenHelper {
    protected static SQLiteDatabase database;
    protected static Context appContext;
    protected static DotNoteDatabase instance;
    public static boolean isDbReset = false;

    /**
     * A read-only open that throws SQLiteException counts as no database; a handle that opens is
     * closed at once, since only the success matters.
     */
    private static boolean databaseExists() {
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(appContext.getDatabasePath("DOTnote.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return (checkDB == null) ? false : true;
    }

    public static SQLiteDatabase getDatabase(Context context) {

        // Only the first context passed is kept, and later calls reuse the helper built with it.
        if (instance == null)
            instance = new DotNoteDatabase(context);

        if (DotNoteDatabase.databaseExists() == false) {
            DotNoteDatabase.isDbReset = true;

            AppLog.logInfoMessage("initDatabaseFile");
            try {
                InputStream assetDatabase = appContext.getAssets().open("DOTnote.db");
                // Passing version() as the old version makes upgradeTables do nothing, so the two
                // tables are created below, in the isDbReset branch.
                DotNoteDatabase.importDatabase(assetDatabase, DotNoteDatabase.version());
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppLog.logInfoFormat("isDbReset : %s", new Object[]{DotNoteDatabase.isDbReset ? "true" : "false"});
        } else {
            isDbReset = false;
        }

        // Reassigned on every call, so the static field holds the handle from the latest call.
        DotNoteDatabase.database = instance.getReadableDatabase();
        if (DotNoteDatabase.isDbReset) {
            // Add Create Table.
            DotNoteDatabase.database.execSQL("CREATE TABLE audio_info( Idx INTEGER PRIMARY KEY AUTOINCREMENT, Page_Data_Idx INTEGER, Audio_Id INTEGER, Sub_Id INTEGER, Address64 INTEGER, Play_Time INTEGER, Audio_Start_Time INTEGER, Page_Start_Time INTEGER, Page_End_Time INTEGER, Broken_Link TEXT, Audio_File_Path TEXT, Create_Date INTEGER NOT NULL, Modify_Date INTEGER);");
            DotNoteDatabase.database.execSQL("CREATE TABLE annotate_page_data( Idx INTEGER PRIMARY KEY AUTOINCREMENT, Page_Data_Idx INTEGER, File_Guid TEXT, Document_Name TEXT, Display_Number INTERGER, Pen_Name TEXT, Pen_Serial TEXT, Pen_Serial64 INTEGER, Page_Address INTEGER, Page_Address64 INTEGER, Create_Date INTEGER NOT NULL);");
        }

        return DotNoteDatabase.database;
    }

    public static File exportDatabase(String exportPath) {
        File databaseFile = appContext.getDatabasePath("DOTnote.db");
        File exportFile = new File(exportPath);
        return FileUtils.copyFile(databaseFile, exportFile);
    }

    /**
     * The stream is closed even when the copy throws. Then the copied file is opened and upgraded
     * from oldVersion to version(), and any exception in that step is dropped.
     */
    public static void importDatabase(InputStream inputStream, int oldVersion) {
        AppLog.logInfoMessage("setAppDatabaseFile");
        try {
            FileUtils.copyStreamToFile(inputStream, appContext.getDatabasePath("DOTnote.db"));
        } finally {
            try {
                inputStream.close();
                SQLiteDatabase db = DotNoteDatabase.instance.getReadableDatabase();
                if (db != null && db.isOpen()) {
                    DotNoteDatabase.upgradeTables(db, oldVersion, DotNoteDatabase.version());
                    // The copied file keeps its own user_version; stamp it so the next open does
                    // not run the same upgrade again.
                    db.setVersion(DotNoteDatabase.version());
                }
            } catch (Exception e) { /* ignore, we tried */ }
        }
    }

    private static void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.logErrorFormat("upgradeDatabase Old : %d, New : %d", oldVersion, newVersion);
        if (oldVersion < newVersion) {
            // Cases key on the target version only, so any older file moving to 2, whether it
            // starts at 0 or 1, gets both tables created.
            switch (newVersion) {
                case 2:
                    // Add Create Table.
                    db.execSQL("CREATE TABLE audio_info( Idx INTEGER PRIMARY KEY AUTOINCREMENT, Page_Data_Idx INTEGER, Audio_Id INTEGER, Sub_Id INTEGER, Address64 INTEGER, Play_Time INTEGER, Audio_Start_Time INTEGER, Page_Start_Time INTEGER, Page_End_Time INTEGER, Broken_Link TEXT, Audio_File_Path TEXT, Create_Date INTEGER NOT NULL, Modify_Date INTEGER);");
                    db.execSQL("CREATE TABLE annotate_page_data( Idx INTEGER PRIMARY KEY AUTOINCREMENT, Page_Data_Idx INTEGER, File_Guid TEXT, Document_Name TEXT, Display_Number INTERGER, Pen_Name TEXT, Pen_Serial TEXT, Pen_Serial64 INTEGER, Page_Address INTEGER, Page_Address64 INTEGER, Create_Date INTEGER NOT NULL);");
                    break;
            }
        }
    }

    public static int version() {
        return 2;
    }

    private DotNoteDatabase(Context context) {
        super(context, "DOTnote.db", null, version());
        DotNoteDatabase.appContext = context;
    }

    /**
     * Left empty: a new file gets its tables from the asset copy and the statements in
     * getDatabase, not from here.
     */
    @Override
    public final void onCreate(SQLiteDatabase database) {

    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DotNoteDatabase.upgradeTables(db, oldVersion, newVersion);
    }
}
