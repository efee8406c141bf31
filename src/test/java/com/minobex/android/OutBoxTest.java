/*
 * The tests reach the OutBox screens from the library through chained helpers: receive has the pen
 * push two pages, outBox opens today's group, openDnt packs those pages into a .dnt and opens it
 * from the file dialog, and pagePicker goes on to the screen that picks pages to annotate. The
 * library and rows fields carry the library screen and its list between these helpers within one
 * test. Together they check listing, opening and reloading, annotation into a new note, deletion
 * from the list and from the viewer menu, the file dialog's listing, and the messages for refused
 * actions.
 */
package com.minobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;

import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.adapter.DocumentAdapter;
import com.minobex.android.dotnote.database.OutboxDb;
import com.minobex.android.dotnote.activity.MyBoxActivity;
import com.minobex.android.dotnote.activity.MyBoxDocumentActivity;
import com.minobex.android.dotnote.activity.OutBoxAnnotateActivity;
import com.minobex.android.dotnote.activity.OutBoxActivity;
import com.minobex.android.dotnote.activity.OutBoxViewerActivity;
import com.minobex.document.Dnt;
import com.minobex.document.PenDocument;
import com.minobex.document.DocumentLoader;
import com.minobex.document.export.DocumentInfo;
import com.minobex.document.ink.Page;
import com.minobex.stubs.StandInPen;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The OutBox: received files listed by date, opened, deleted and annotated into a note. */
public class OutBoxTest extends AppTestCase {
	/**
	 * Null until receive or a test sets it; a test that sets it first makes receive skip its own
	 * push.
	 */
	private MyBoxActivity library;
	/**
	 * Set by receive and read by outBox, openDnt and the tests that push a second file.
	 */
	private ListView rows;

	/** The pen pushes two pages, unless the test has started the library itself. */
	private void receive() throws Exception {
		// Pushes pages at 0x2002 and 0x1001 and returns the library screen.
		if (library == null)
			library = libraryWithPages(0x2002, 0x1001);
		rows = library.findViewById(R.id.lv_my_box);
		// "Today (" matches the group row whatever its count.
		waitFor("the OutBox group row", () -> texts(rows).contains("Today ("));
	}

	/** The received file, listed in the OutBox screen of today's group. */
	private OutBoxActivity outBox() throws Exception {
		receive();
		// Tapping the group row starts the OutBox screen for that date.
		tap(rows, "Today");
		OutBoxActivity outBox = follow(OutBoxActivity.class);
		ListView list = outBox.findViewById(R.id.lv_out_box);
		// The rows fill in later; the pushed pen.pgc is listed as "pen".
		waitFor("the received file listed", () -> texts(list).contains("pen|"));
		return outBox;
	}

	private static Page shownPage(OutBoxViewerActivity viewer) {
		// documentInfo is set only once the viewer has loaded its page, so it is polled first.
		waitFor("the viewer's page", () -> ReflectionHelpers.getField(viewer, "documentInfo") != null);
		return ReflectionHelpers.getField(viewer, "documentInfo");
	}

	/** Packs the pages the pen pushed, with a page image each, into a .dnt as the app's DNT export does. */
	private static File saveDnt(String name) throws Exception {
		// One 60 by 80 PNG serves as the image of every page.
		File image = new File(Environment.getExternalStorageDirectory(), "page.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PenDocument document = new PenDocument();
		// Every file stored for the pen in the Unknown folder becomes a page, so the pages packed
		// are those pushed before this call.
		for (File stored : new File(AppPaths.inBoxDir, "AAB-AAA-AAB-D7/Unknown").listFiles()) {
			DocumentLoader page = new DocumentLoader();
			page.load(stored.getPath());
			// Each page is named after its address text, with .xds for its strokes and .png for
			// its background, and carries the image path as its tag.
			page.setFileName(page.getPageAddressText() + ".xds");
			page.setTag(image.getPath());
			page.setBackground(page.getPageAddressText() + ".png");
			document.addPage(page);
			// The pages are sorted again after each addition, so the order listFiles gives does
			// not matter.
			document.sortPageKeys();
		}
		DocumentInfo info = new DocumentInfo();
		info.setLayout(600, 800, 0, 0);
		// The test that opens this file expects page 0x1001 shown first.
		info.setIdentity("guid-1", "Book", "correct");
		info.setAddresses(0x1001, 0x2002, 0x1001, 1, 2);
		document.setPenSerial("AAB-AAA-AAB-D7");
		document.setPenName("Pen 1");
		document.addDocumentInfo(info);
		Dnt dnt = new Dnt();
		dnt.addStroke(document);
		File file = new File(Environment.getExternalStorageDirectory(), name);
		// Saved in the external storage root, where the file dialog opened from the OutBox lists
		// it.
		assertTrue(dnt.save(file.getPath()));
		return file;
	}

	@Test
	public void receivedFileIsListedByDateAndOpened() throws Exception {
		OutBoxActivity outBox = outBox();
		ListView list = outBox.findViewById(R.id.lv_out_box);
		// The screen's text begins with its Back button and the group's date.
		assertTrue(texts(outBox.getWindow().getDecorView()).startsWith("Back|Today|"));
		tap(list, "pen|");
		OutBoxViewerActivity viewer = follow(OutBoxViewerActivity.class);
		// The first pushed page is shown with both of its strokes.
		assertEquals(0x2002, shownPage(viewer).getPageAddress());
		assertEquals(2, shownPage(viewer).getAllStrokes().size());
	}

	private OutBoxViewerActivity openDnt() throws Exception {
		receive();
		// Written before the group is opened, so it packs the pages receive stored.
		saveDnt("shared.dnt");
		tap(rows, "Today");
		OutBoxActivity outBox = follow(OutBoxActivity.class);
		// The file-open menu shows a dialog; picking shared.dnt and pressing OK opens it in the
		// viewer.
		shadowOf(outBox).clickMenuItem(R.id.menu_do_file_open);
		tap(dialog("").findViewById(R.id.dialog_file_open_list), "shared.dnt");
		ok();
		return follow(OutBoxViewerActivity.class);
	}

	@Test
	public void dntChosenInTheFileDialogIsOpened() throws Exception {
		OutBoxViewerActivity viewer = openDnt();
		assertEquals(0x1001, shownPage(viewer).getPageAddress());
		assertEquals(2, shownPage(viewer).getAllStrokes().size());
		// Opening puts shared.dnt in outBoxDir; with no bounds, listByRange must return two rows.
		assertTrue(new File(AppPaths.outBoxDir, "shared.dnt").exists());
		assertEquals(2, new OutboxDb(app).listByRange(null, null).size());
		Page before = shownPage(viewer);
		pause(viewer);
		resume(viewer);
		// Message 256 is posted by hand after the pause and resume.
		viewer.sendEmptyMessage(256);
		// Only a newly loaded page passes: a loaded adapter, a Page object other than the one
		// before the pause, and the adapter's document at the current index.
		waitFor("the page opened from the new adapter", () -> {
			DocumentAdapter adapter = ReflectionHelpers.getField(viewer, "documentAdapter");
			Page page = ReflectionHelpers.getField(viewer, "documentInfo");
			return adapter != null && adapter.isDataLoaded() && page != before
					&& page == adapter.getDocument(ReflectionHelpers.getField(viewer, "currentPage"));
		});
		assertEquals(2, shownPage(viewer).getAllStrokes().size());
	}

	/** The .dnt opened, its viewer's menu Annotate: the screen that picks its pages. */
	private OutBoxAnnotateActivity pagePicker() throws Exception {
		OutBoxViewerActivity viewer = openDnt();
		// Called only for its wait, so the menu is clicked after the page has loaded.
		shownPage(viewer);
		shadowOf(viewer).clickMenuItem(R.id.menu_do_annotate);
		OutBoxAnnotateActivity annotate = follow(OutBoxAnnotateActivity.class);
		GridView grid = annotate.findViewById(R.id.gv_my_box_view);
		waitFor("the pages to pick", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		return annotate;
	}

	/**
	 * With a downloaded notebook listed first, both pages are annotated into a new note, whose
	 * pages, kept without the file's notebook, are annotated again.
	 */
	@Test
	public void pagesAreAnnotatedIntoANewNote() throws Exception {
		library = libraryWithNote();
		// Because library is already set, receive inside pagePicker makes no push of its own; this
		// push supplies the received page.
		pushFromPen("second.pgc", StandInPen.pgc(SERIAL, new long[] { 0x2002 }, STROKES));
		OutBoxAnnotateActivity annotate = pagePicker();
		GridView grid = annotate.findViewById(R.id.gv_my_box_view);
		// Clicking positions 0 and 1 picks both pages; button 01 then asks to confirm and takes
		// the new note's name.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		annotate.findViewById(R.id.buttom_button_01).performClick();
		ok();
		enterName("Marked");
		library = follow(MyBoxActivity.class);
		ListView list = library.findViewById(R.id.lv_my_box);
		// The new note is listed under the Annotated notes header with its two pages.
		waitFor("the new annotation note listed", () -> texts(list).contains("Annotated notes|Marked (2)|"));
		MyBoxDocumentActivity marked = openNote(library, "Marked", 2);
		click(marked.getWindow().getDecorView(), "Edit");
		// In the note's edit mode both pages are picked before annotating again.
		shadowOf((GridView) marked.findViewById(R.id.gv_my_box_view)).performItemClick(0);
		shadowOf((GridView) marked.findViewById(R.id.gv_my_box_view)).performItemClick(1);
		click(marked.getWindow().getDecorView(), "Annotate");
		answer("Annotate 2 pages?", DialogInterface.BUTTON_POSITIVE);
		enterName("Again");
		ListView again = follow(marked, MyBoxActivity.class).findViewById(R.id.lv_my_box);
		waitFor("the note annotated again", () -> texts(again).contains("Again (2)"));
	}

	@Test
	public void checkedFileIsDeleted() throws Exception {
		OutBoxActivity outBox = outBox();
		ListView list = outBox.findViewById(R.id.lv_out_box);
		outBox.findViewById(R.id.btn_title_right).performClick();
		// The right title button switches to edit mode; its label turns to Done.
		waitFor("edit mode", () -> texts(outBox.findViewById(R.id.btn_title_right)).equals("Done|"));
		tap(list, "pen|");
		outBox.findViewById(R.id.buttom_button_01).performClick();
		ok();
		// The first ok confirms the deletion, the second closes the result message and returns its
		// text.
		assertEquals("Deleted.", ok());
		assertFalse(new File(AppPaths.outBoxDir, "pen.pgc").exists());
		// Deleting the only file finishes the screen; the next test shows it stays open when a
		// file remains.
		assertTrue(outBox.isFinishing());
		assertTrue(new OutboxDb(app).listByRange(null, null).isEmpty());
	}

	@Test
	public void deleteNeedsACheckedRowAndKeepsTheOthers() throws Exception {
		receive();
		// A second push at 0x3003 makes two files in today's group.
		pushFromPen("second.pgc", StandInPen.pgc(SERIAL, new long[] { 0x3003 }, STROKES));
		waitFor("both received", () -> texts(rows).contains("Today (2)"));
		tap(rows, "Today");
		OutBoxActivity outBox = follow(OutBoxActivity.class);
		ListView list = outBox.findViewById(R.id.lv_out_box);
		waitFor("the received files listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		outBox.findViewById(R.id.btn_title_right).performClick();
		waitFor("edit mode", () -> texts(outBox.findViewById(R.id.btn_title_right)).equals("Done|"));
		outBox.findViewById(R.id.buttom_button_01).performClick();
		// Delete with no checked row is refused with a message.
		assertEquals("Select a page first.", ok());
		tap(list, "second|");
		outBox.findViewById(R.id.buttom_button_01).performClick();
		ok();
		assertEquals("Deleted.", ok());
		// The list is rebuilt after the delete, so the wait lasts until only pen remains.
		waitFor("the other file listed", () -> list.getAdapter() != null && texts(list).startsWith("pen|") && list.getAdapter().getCount() == 1);
		assertFalse(new File(AppPaths.outBoxDir, "second.pgc").exists());
		assertTrue(new File(AppPaths.outBoxDir, "pen.pgc").exists());
		// Back in edit mode leaves edit mode and keeps the screen open.
		outBox.onBackPressed();
		waitFor("edit mode left", () -> texts(outBox.findViewById(R.id.btn_title_right)).equals("Edit|"));
		assertFalse(outBox.isFinishing());
	}

	@Test
	public void fileDialogListsFoldersFirstAndOnlyPenFiles() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		// Folders, including a hidden one, and files with pen and other extensions are made in the
		// storage root for the dialog to filter.
		for (String folder : new String[] { "notes", ".hidden", "Box" })
			new File(root, folder).mkdirs();
		for (String file : new String[] { "b.pgc", "a.tgc", "c.dnt", "d.txt", "notes/x.dnt" })
			new File(root, file).createNewFile();
		library = startApp();
		shadowOf(library).clickMenuItem(R.id.menu_do_file_open);
		ListView names = dialog("").findViewById(R.id.dialog_file_open_list);
		// ".." comes first, then folders by name, then only .tgc, .pgc and .dnt files by name;
		// .hidden and d.txt are left out.
		assertEquals("..|Android|Box|notes|a.tgc|b.pgc|c.dnt|", texts(names));
		// Tapping a file does not change the listing; tapping a folder enters it, and ".." goes
		// back up.
		tap(names, "c.dnt|");
		tap(names, "notes|");
		assertEquals("..|x.dnt|", texts(names));
		tap(names, "..|");
		assertEquals("..|Android|Box|notes|a.tgc|b.pgc|c.dnt|", texts(names));
		ok();
		// Pressing OK after going back up starts no activity.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void viewerMenuOfAReceivedPgc() throws Exception {
		tap(outBox().findViewById(R.id.lv_out_box), "pen|");
		OutBoxViewerActivity viewer = follow(OutBoxViewerActivity.class);
		shownPage(viewer);
		shadowOf(viewer).clickMenuItem(R.id.menu_do_annotate);
		// A received .pgc refuses annotate, share and archive with messages and starts nothing;
		// delete asks, finishes the viewer and removes both the file and its row.
		assertEquals("This page cannot be annotated.", ok());
		shadowOf(viewer).clickMenuItem(R.id.menu_do_share);
		assertEquals("This page cannot be shared.", ok());
		shadowOf(viewer).clickMenuItem(R.id.menu_do_backup);
		assertEquals("This page cannot be archived.", ok());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		shadowOf(viewer).clickMenuItem(R.id.menu_do_delete);
		assertEquals("Delete this page?", ok());
		assertTrue(viewer.isFinishing());
		assertFalse(new File(AppPaths.outBoxDir, "pen.pgc").exists());
		assertTrue(new OutboxDb(app).listByRange(null, null).isEmpty());
	}

	@Test
	public void annotateNeedsAPickedPage() throws Exception {
		OutBoxAnnotateActivity annotate = pagePicker();
		annotate.findViewById(R.id.buttom_button_01).performClick();
		// Annotate with no page picked is refused; button 02 finishes the screen without starting
		// anything.
		assertEquals("Select a note first.", ok());
		annotate.findViewById(R.id.buttom_button_02).performClick();
		assertTrue(annotate.isFinishing());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
