/*
 * Drives a note's page grid through its edit-mode actions: sharing pages as a note file or as
 * images, deleting them, and copying a page into a new annotated or archived note. The helpers run
 * in order: select enters edit mode and ticks pages, then share or intoNewNote clicks the action
 * and answers its dialogs. Each step waits for the asynchronous work before it checks results. The
 * tests check both the screens and the files under AppPaths.appDir. Pages that came from the pen
 * without a note are refused for annotate, archive and note-file sharing. Cancelled name prompts
 * must leave no files behind.
 */
package com.minobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.minobex.android.dotnote.AnnotateSaveTask;
import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.BackupNoteTask;
import com.minobex.android.dotnote.activity.MyBoxActivity;
import com.minobex.android.dotnote.activity.MyBoxDocumentActivity;
import com.minobex.stubs.StandInApiServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The page grid of a note: its pages shared, deleted, annotated into a new note and archived. */
public class PageGridTest extends AppTestCase {
	/**
	 * Puts the grid into edit mode and ticks the given positions. The first select waits until the
	 * title button reads the Edit label again, because a share or a delete can leave the grid in
	 * edit mode for a while. Clicking Edit then enters edit mode, not leaves it.
	 */
	private static void select(MyBoxDocumentActivity grid, int... pages) {
		TextView edit = grid.findViewById(R.id.btn_title_right);
		// If this wait were skipped, the Edit click could toggle edit mode off and the item clicks
		// would open pages instead of selecting them.
		waitFor("the grid out of edit mode", () -> grid.getString(R.string.MSG_BTN_EDIT).contentEquals(edit.getText()));
		click(grid.getWindow().getDecorView(), "Edit");
		for (int page : pages)
			shadowOf((GridView) grid.findViewById(R.id.gv_my_box_view)).performItemClick(page);
	}

	/**
	 * Shares the selected pages in the chosen form, and returns the files the share Intent sends;
	 * the chooser then covers the grid and leaves it, as the system would show it.
	 */
	private List<String> share(MyBoxDocumentActivity grid, String form) {
		click(grid.getWindow().getDecorView(), "Share");
		answer("Share this page?", DialogInterface.BUTTON_POSITIVE);
		tap(dialog(form).getListView(), form);
		// A one-element array holds the Intent so the waitFor lambda can assign it; a plain local
		// would have to be effectively final.
		Intent[] chooser = new Intent[1];
		waitFor("the share Intent", () -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		List<String> paths = new ArrayList<>();
		// Each streamed file must exist and be non-empty. Its path is cut down to the part after
		// the app directory, so appDir + "/Cache/standin.pdf_1.png" becomes
		// "/Cache/standin.pdf_1.png".
		for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
			assertTrue(new File(uri.getPath()).length() > 0);
			paths.add(uri.getPath().substring(AppPaths.appDir.length()));
		}
		// The pause and resume give the grid the lifecycle calls it would get when the chooser
		// covers it and is dismissed.
		pause(grid);
		resume(grid);
		return paths;
	}

	/** Annotates or archives the selected page into a new note of the name; the library, once it lists the note. */
	private MyBoxActivity intoNewNote(MyBoxDocumentActivity grid, String action, String name) {
		click(grid.getWindow().getDecorView(), action);
		answer(action + " this page?", DialogInterface.BUTTON_POSITIVE);
		enterName(name);
		MyBoxActivity library = follow(grid, MyBoxActivity.class);
		ListView list = library.findViewById(R.id.lv_my_box);
		waitFor("the note " + name, () -> texts(list).contains(name + " (1)"));
		return library;
	}

	@Test
	public void sharesDeletesAnnotatesAndArchivesPages() throws Exception {
		// A note-file share sends the note's .dnt from Temp together with its page image. An image
		// share sends only the PNG. The page is selected again before the second share.
		MyBoxActivity library = libraryWithNote();
		MyBoxDocumentActivity grid = openNote(library, "standin.pdf", 2);
		select(grid, 0);
		assertEquals(Arrays.asList("/Temp/standin.pdf_1.dnt", "/Cache/standin.pdf_1.png"), share(grid, "DOTnote file"));
		select(grid, 0);
		assertEquals(Arrays.asList("/Cache/standin.pdf_1.png"), share(grid, "Image (PNG)"));

		GridView pages = grid.findViewById(R.id.gv_my_box_view);
		waitFor("the page grid", () -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
		// The second page is deleted, and its .bds file, named BOOK + 1, must be gone from the
		// inbox once the grid counts one page.
		select(grid, 1);
		click(grid.getWindow().getDecorView(), "Delete");
		answer("Delete this page?", DialogInterface.BUTTON_POSITIVE);
		waitFor("the page deleted", () -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1);
		assertFalse(files(new File(AppPaths.appDir)).contains("/InBox/AAB-AAA-AAB-D7/1/" + (StandInApiServer.BOOK + 1) + ".bds"));

		// The remaining page is ticked directly, because the grid is still in edit mode after the
		// delete.
		shadowOf(pages).performItemClick(0);
		library = intoNewNote(grid, "Annotate", "Marked");
		assertTrue(texts(library.findViewById(R.id.lv_my_box)).contains("Annotated notes|Marked (1)"));

		// Archiving the last page of standin.pdf moves it out of the library list, and its .bds
		// appears under /Backup.
		grid = openNote(library, "standin.pdf", 1);
		select(grid, 0);
		ListView shelved = intoNewNote(grid, "Archive", "Shelved").findViewById(R.id.lv_my_box);
		assertFalse(texts(shelved).contains("standin.pdf"));
		assertTrue(files(new File(AppPaths.appDir)).contains("/Backup/AAB-AAA-AAB-D7/3/" + StandInApiServer.BOOK + ".bds"));
	}

	@Test
	public void temporaryPagesAreNotAnnotatedArchivedOrSharedAsDnt() throws Exception {
		// These pages have no note, so the decimal page ids become the file names: 0x1001 is
		// 4097.bds and 0x1002 is 4098.bds.
		MyBoxDocumentActivity grid = openNote(libraryWithPages(0x1001, 0x1002), "Unsaved pages", 2);
		View screen = grid.getWindow().getDecorView();
		click(screen, "Edit");
		click(screen, "Share");
		// Share with nothing selected is refused before any page is chosen.
		answer("Select a note first.", DialogInterface.BUTTON_POSITIVE);
		shadowOf((GridView) grid.findViewById(R.id.gv_my_box_view)).performItemClick(0);
		click(screen, "Annotate");
		answer("Annotate this page?", DialogInterface.BUTTON_POSITIVE);
		answer("Required data is missing.", DialogInterface.BUTTON_POSITIVE);
		click(screen, "Archive");
		answer("Archive this page?", DialogInterface.BUTTON_POSITIVE);
		answer("Required data is missing.", DialogInterface.BUTTON_POSITIVE);
		click(screen, "Share");
		answer("Share this page?", DialogInterface.BUTTON_POSITIVE);
		tap(dialog("DOTnote file").getListView(), "DOTnote file");
		answer("Required data is missing.", DialogInterface.BUTTON_POSITIVE);
		// After every refusal, the inbox pages and the pen's .pgc copies are the only files, so
		// nothing was written.
		assertEquals(Arrays.asList("/InBox/AAB-AAA-AAB-D7/Unknown/4097.bds", "/InBox/AAB-AAA-AAB-D7/Unknown/4098.bds",
				"/OutBox/pen.pgc", "/pgc/pen.pgc"), pageFiles());
	}

	@Test
	public void deletingEveryPageClosesTheGrid() throws Exception {
		MyBoxActivity library = libraryWithPages(0x1001, 0x1002);
		MyBoxDocumentActivity grid = openNote(library, "Unsaved pages", 2);
		// Both positions are ticked, so the prompt counts two pages.
		select(grid, 0, 1);
		click(grid.getWindow().getDecorView(), "Delete");
		answer("Delete 2 pages?", DialogInterface.BUTTON_POSITIVE);
		answer("Deleted.", DialogInterface.BUTTON_POSITIVE);
		assertTrue(grid.isFinishing());
		// The library is resumed by hand so it reloads its rows. The "Received notes" wait makes
		// sure the reload ran before the absence check.
		resume(library);
		ListView list = library.findViewById(R.id.lv_my_box);
		waitFor("the library reloaded", () -> texts(list).contains("Received notes"));
		assertFalse(texts(list).contains("Unsaved pages"));
		assertEquals(Arrays.asList("/OutBox/pen.pgc", "/pgc/pen.pgc"), pageFiles());
	}

	@Test
	public void cancelledNamePromptsLeaveThePages() throws Exception {
		MyBoxDocumentActivity grid = openNote(libraryWithNote(), "standin.pdf", 2);
		select(grid, 0);
		click(grid.getWindow().getDecorView(), "Annotate");
		answer("Annotate this page?", DialogInterface.BUTTON_POSITIVE);
		// A null name cancels the prompt.
		enterName(null);
		click(grid.getWindow().getDecorView(), "Archive");
		answer("Archive this page?", DialogInterface.BUTTON_POSITIVE);
		enterName(null);
		// The save tasks are Thread subclasses, so the live-thread set shows whether they are
		// still running. The file check must wait for them to end.
		waitFor("the workers to end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t instanceof AnnotateSaveTask || t instanceof BackupNoteTask));
		waitFor("the progress hidden", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		List<String> files = pageFiles();
		assertTrue(files.contains("/InBox/AAB-AAA-AAB-D7/1/" + StandInApiServer.BOOK + ".bds"));
		assertFalse(files.stream().anyMatch(f -> f.startsWith("/Annotate") || f.startsWith("/Backup")));
	}

	/** The files the app keeps, without its page previews. */
	private static List<String> pageFiles() {
		List<String> files = files(new File(AppPaths.appDir));
		files.removeIf(f -> f.startsWith("/Cache/") || f.startsWith("/Resource/"));
		files.sort(null);
		return files;
	}
}
