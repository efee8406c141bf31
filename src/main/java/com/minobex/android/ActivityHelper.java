package com.minobex.android;

import android.content.Context;

import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.database.DotNoteDatabase;

import java.io.File;

/**
 * Start-up preparation, run off the UI thread before the library is built: the app's folders
 * and the database.
 */
public final class ActivityHelper {

	/**
	 * Makes every app folder before first use, then opens the database, so later screens can
	 * assume both exist.
	 */
	public static void initialize(Context context) {
		String[] dirs = { AppPaths.inBoxDir, AppPaths.outBoxDir, AppPaths.backupDir, AppPaths.annotateDir,
				AppPaths.resourceDir, AppPaths.cacheDir, AppPaths.tempDir, AppPaths.pgcDir, AppPaths.traceDir,
				AppPaths.audioDir };
		for (String dir : dirs) {
			// mkdirs also creates missing parents; its false result, for an existing or
			// uncreatable folder, is ignored.
			new File(dir).mkdirs();
		}
		// Called only for its side effect; the returned instance is dropped.
		DotNoteDatabase.getDatabase(context);
	}
}
