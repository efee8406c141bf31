/*
 * Exercises the preference screen. Two check-box switches must be stored and shown again when the
 * screen reopens. A full backup is written to backup.andnt, and a restore replaces data received
 * after the backup. The restore must refuse cleanly when there is no archive, when the user
 * declines, or when the archive lacks its database. Backup and restore run behind confirm dialogs,
 * and the tests answer them in turn. They check both the archive's entries and the files and
 * library rows that remain afterwards.
 */
package com.minobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.PreferenceStore;
import com.minobex.android.dotnote.activity.DOTnotePreferenceActivity;
import com.minobex.android.dotnote.activity.MyBoxActivity;
import com.minobex.stubs.StandInPen;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** The preference screen: the two switches kept, the full backup, and the restore of a backup. */
public class PreferencesTest extends AppTestCase {
	@Test
	public void switchesAreKeptAndShownAgain() {
		MyBoxActivity library = startApp();
		DOTnotePreferenceActivity screen = preferences(library);
		// Each click turns its switch off. The store is then read directly to prove the change was
		// saved, not just shown.
		assertFalse(((CheckBoxPreference) clickPreference(screen, R.string.PREFERENCE_CATEGORY_03_01)).isChecked());
		assertFalse(((CheckBoxPreference) clickPreference(screen, R.string.PREFERENCE_CATEGORY_04_01)).isChecked());
		assertFalse(PreferenceStore.getInstance(app).getNotifyReceiveStoredData());
		assertFalse(PreferenceStore.getInstance(app).isAutoStartService());
		screen.finish();
		// A new screen reads the switches by their keys, so the shown state comes from storage.
		DOTnotePreferenceActivity again = preferences(library);
		assertFalse(((CheckBoxPreference) again.findPreference("NOTIFY_RECEIVE_STORED_DATA")).isChecked());
		assertFalse(((CheckBoxPreference) again.findPreference("AUTO_START_SERVICE")).isChecked());
	}

	@Test
	public void backupThenRestoreBringsBackTheBackedUpPages() throws Exception {
		MyBoxActivity library = libraryWithPages(0x2002, 0x1001);
		DOTnotePreferenceActivity screen = preferences(library);
		clickPreference(screen, R.string.PREFERENCE_CATEGORY_08_01);
		answer(screen.getString(R.string.MSG_APP_BACKUP_MESSAGE), DialogInterface.BUTTON_POSITIVE);
		dialog(screen.getString(R.string.MSG_APP_BACKUP_COMPLETE_01));
		List<String> entries = new ArrayList<>();
		// The archive must hold the database, the settings XML, the pen's .pgc and both inbox
		// pages (0x2002 is 8194.bds, 0x1001 is 4097.bds).
		try (ZipFile zip = new ZipFile(new File(AppPaths.appDir, "backup.andnt"))) {
			for (ZipEntry entry : Collections.list(zip.entries()))
				entries.add(entry.getName());
		}
		assertTrue(entries.toString(), entries.containsAll(List.of("DOTnote.db", "DOTnote.xml", "OutBox/pen.pgc",
				"InBox/AAB-AAA-AAB-D7/Unknown/8194.bds", "InBox/AAB-AAA-AAB-D7/Unknown/4097.bds")));
		screen.finish();
		// A third page, 0x3003 (12291.bds), arrives after the backup. The library then counts
		// three unsaved pages.
		pushFromPen("pen2.pgc", StandInPen.pgc(SERIAL, new long[] { 0x3003 }, STROKES));
		ListView list = library.findViewById(R.id.lv_my_box);
		waitFor("the pages received after the backup", () -> texts(list).contains("Unsaved pages (3)"));
		screen = preferences(library);
		clickPreference(screen, R.string.PREFERENCE_CATEGORY_08_02);
		answer(screen.getString(R.string.MSG_APP_RESTORE_MESSAGE), DialogInterface.BUTTON_POSITIVE);
		answer("Restore the backup made on", DialogInterface.BUTTON_POSITIVE);
		dialog(screen.getString(R.string.MSG_APP_RESTORE_COMPLETE_01));
		shadowOf(screen).clickMenuItem(R.id.menu_go_mybox);
		ListView restored = follow(MyBoxActivity.class).findViewById(R.id.lv_my_box);
		// The restore brings the count back to two, and the page received after the backup is gone
		// from disk.
		waitFor("the restored pages listed", () -> texts(restored).contains("Unsaved pages (2)"));
		assertTrue(new File(AppPaths.inBoxDir, "AAB-AAA-AAB-D7/Unknown/8194.bds").exists());
		assertFalse(new File(AppPaths.inBoxDir, "AAB-AAA-AAB-D7/Unknown/12291.bds").exists());
	}

	@Test
	public void restoreWithoutBackupDeclinedOrFailingLeavesTheDataInPlace() throws Exception {
		DOTnotePreferenceActivity screen = preferences(libraryWithPages(0x2002, 0x1001));
		clickPreference(screen, R.string.PREFERENCE_CATEGORY_08_02);
		answer(screen.getString(R.string.MSG_APP_RESTORE_MESSAGE), DialogInterface.BUTTON_POSITIVE);
		// With no archive yet, restore ends at this error, and the backup below creates one.
		answer(screen.getString(R.string.MSG_APP_RESTORE_ERROR_03), DialogInterface.BUTTON_POSITIVE);
		clickPreference(screen, R.string.PREFERENCE_CATEGORY_08_01);
		answer(screen.getString(R.string.MSG_APP_BACKUP_MESSAGE), DialogInterface.BUTTON_POSITIVE);
		answer(screen.getString(R.string.MSG_APP_BACKUP_COMPLETE_01), DialogInterface.BUTTON_POSITIVE);
		clickPreference(screen, R.string.PREFERENCE_CATEGORY_08_02);
		answer(screen.getString(R.string.MSG_APP_RESTORE_MESSAGE), DialogInterface.BUTTON_POSITIVE);
		answer("Restore the backup made on", DialogInterface.BUTTON_NEGATIVE);
		answer(screen.getString(R.string.MSG_APP_RESTORE_ERROR_02), DialogInterface.BUTTON_POSITIVE);
		// A declined restore must leave no extraction folder behind.
		assertFalse(new File(AppPaths.appDir, "TempExtract").exists());
		File archive = new File(AppPaths.appDir, "backup.andnt");
		File damaged = new File(AppPaths.appDir, "damaged.zip");
		// Every entry except DOTnote.db is copied into a new zip, which then replaces the archive,
		// so the next restore meets an archive without its database.
		try (ZipFile zip = new ZipFile(archive); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(damaged))) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				if (entry.getName().equals("DOTnote.db"))
					continue;
				out.putNextEntry(new ZipEntry(entry.getName()));
				zip.getInputStream(entry).transferTo(out);
			}
		}
		assertTrue(damaged.renameTo(archive));
		clickPreference(screen, R.string.PREFERENCE_CATEGORY_08_02);
		answer(screen.getString(R.string.MSG_APP_RESTORE_MESSAGE), DialogInterface.BUTTON_POSITIVE);
		answer("Restore the backup made on", DialogInterface.BUTTON_POSITIVE);
		// The failed restore must put the moved data back. The inbox page and outbox .pgc are
		// still present, and the temporary move folder is removed.
		answer(screen.getString(R.string.MSG_APP_RESTORE_ERROR_01), DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(AppPaths.inBoxDir, "AAB-AAA-AAB-D7/Unknown/8194.bds").exists());
		assertTrue(new File(AppPaths.outBoxDir, "pen.pgc").exists());
		waitFor("the moved folders cleared", () -> !new File(AppPaths.appDir, "TempMoving").exists());
		shadowOf(screen).clickMenuItem(R.id.menu_go_mybox);
		ListView after = follow(MyBoxActivity.class).findViewById(R.id.lv_my_box);
		waitFor("the pages still listed", () -> texts(after).contains("Unsaved pages (2)"));
	}
}
