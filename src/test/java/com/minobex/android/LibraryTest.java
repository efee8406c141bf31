/*
 * The tests work the library screen through its Edit, Archive and Delete buttons, found by their
 * text. The first starts with a two-page note, one unsaved page and a group of today's received
 * files. It archives the note under a new name and checks the backup file, is refused a second
 * archive, then deletes all three rows and checks that no .bds or OutBox file is left. The second
 * starts from pushed pages only and checks the messages given when Archive or Delete lacks exactly
 * one normal note.
 */
package com.minobex.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.activity.MyBoxActivity;
import com.minobex.stubs.StandInApiServer;

import java.io.File;
import java.util.List;

import org.junit.Test;

/** The library: a note, temporary pages and an OutBox group listed, a note archived, rows deleted. */
public class LibraryTest extends AppTestCase {
	@Test
	public void listsArchivesAndDeletesNotesPagesAndReceivedFiles() throws Exception {
		MyBoxActivity library = libraryWithNote();
		ListView list = library.findViewById(R.id.lv_my_box);
		// The list fills in after the screen opens, so it is waited for; the number in brackets is
		// the row's page count.
		waitFor("the note listed", () -> texts(list).contains("standin.pdf (2)"));
		assertTrue(texts(list).contains("Unsaved pages (1)"));
		// The received group's header and its row sit next to each other in the joined row text.
		assertTrue(texts(list).contains("Received notes|Today (1)"));

		View screen = library.getWindow().getDecorView();
		click(screen, "Edit");
		tap(list, "standin.pdf");
		click(screen, "Archive");
		// Archiving asks first and then takes a name; the note comes back under that name with its
		// two pages.
		answer("Archive this page?", DialogInterface.BUTTON_POSITIVE);
		enterName("Kept");
		waitFor("the backup note listed", () -> texts(list).contains("Kept (2)"));
		assertFalse(texts(list).contains("standin.pdf"));
		// The backup is a .bds file named after the book, under the Backup folder.
		assertTrue(files(new File(AppPaths.appDir)).contains("/Backup/AAB-AAA-AAB-D7/1/" + StandInApiServer.BOOK + ".bds"));
		tap(list, "Kept (2)");
		click(screen, "Archive");
		// A note that is already archived is refused with a message, not backed up again.
		answer("This note is already archived.", DialogInterface.BUTTON_POSITIVE);

		// Kept (2) is still selected from the tap above, so with these two rows the question
		// counts 3 notes.
		for (String name : new String[] { "Unsaved pages (1)", "Today (1)" })
			tap(list, name);
		click(screen, "Delete");
		answer("Delete 3 notes?", DialogInterface.BUTTON_POSITIVE);
		waitFor("the rows deleted", () -> texts(list).contains("No received notes"));
		assertFalse(texts(list).contains("(1)") || texts(list).contains("(2)"));
		List<String> files = files(new File(AppPaths.appDir));
		// The file list is the failure message; every path begins with "/" from the app folder, so
		// OutBox files are matched by prefix.
		assertFalse(files.toString(), files.stream().anyMatch(f -> f.endsWith(".bds") || f.startsWith("/OutBox/")));
	}

	@Test
	public void editActionsNeedOneNormalNoteSelected() throws Exception {
		MyBoxActivity library = libraryWithPages(0x1001);
		ListView list = library.findViewById(R.id.lv_my_box);
		waitFor("the OutBox row", () -> texts(list).contains("Today (1)"));
		View screen = library.getWindow().getDecorView();
		click(screen, "Edit");
		// With nothing selected, Delete and Archive both answer with the same message.
		click(screen, "Delete");
		answer("Select a note first.", DialogInterface.BUTTON_POSITIVE);
		click(screen, "Archive");
		answer("Select a note first.", DialogInterface.BUTTON_POSITIVE);
		// The unsaved-pages row alone, that row with today's group, and then with the unsaved row
		// tapped a second time, are each refused by Archive.
		tap(list, "Unsaved pages");
		click(screen, "Archive");
		answer("Select one note to archive.", DialogInterface.BUTTON_POSITIVE);
		tap(list, "Today");
		click(screen, "Archive");
		answer("Select one note to archive.", DialogInterface.BUTTON_POSITIVE);
		tap(list, "Unsaved pages");
		click(screen, "Archive");
		answer("Select one note to archive.", DialogInterface.BUTTON_POSITIVE);
		// The refusals leave the unsaved-pages row as it was.
		assertTrue(texts(list).contains("Unsaved pages (1)"));
	}
}
