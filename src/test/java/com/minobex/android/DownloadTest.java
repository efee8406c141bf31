package com.minobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.DotNoteManager;
import com.minobex.android.dotnote.PreferenceStore;
import com.minobex.android.dotnote.activity.MyBoxViewerActivity;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.model.DocumentImage;
import com.minobex.stubs.StandInApiServer;

import java.io.File;

import org.junit.Test;

/** The viewer's download: the notebook record and the page image from the server, or its error. */
public class DownloadTest extends AppTestCase {
	/**
	 * Every download in this file clicks the button and then answers yes to the network question.
	 */
	private static void downloadByButton(MyBoxViewerActivity viewer) {
		viewer.findViewById(R.id.BTN_DOWNLOAD_IN_VIEWER).performClick();
		answer(viewer.getString(R.string.MSG_CONFIRM_NETWORK_3G), DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void downloadStoresTheNotebookAndPageImageOrShowsTheServerError() throws Exception {
		// Both ids share the server's BOOK base: page is one past it, locked is LOCKED_PAGE past
		// it.
		long page = StandInApiServer.BOOK + 1, locked = StandInApiServer.BOOK + StandInApiServer.LOCKED_PAGE;
		startServer();
		// Index 1 opens on the locked page, so the first download gets the server's error.
		MyBoxViewerActivity viewer = openViewer(new long[] { page, locked }, 1);
		downloadByButton(viewer);
		assertEquals(viewer.getString(R.string.NOTI_FILE_DOWNLOAD_03_E02), toast());
		// DPAD_LEFT moves from index 1 to index 0, and the wait lasts until the viewer shows that
		// page.
		viewer.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		waitFor("the first page", () -> currentId(viewer) == page);
		downloadByButton(viewer);
		DotNoteManager data = DotNoteManager.getInstance(app);
		// The download finishes after the click returns, so the record is polled, not read at
		// once.
		waitFor("the notebook record", () -> data.getDocument(0, page, true) != null);
		Notebook notebook = data.getDocument(0, page, true);
		assertEquals("Stand-in notebook", notebook.title);
		assertNotNull(notebook.getPage(page));
		waitFor("the page image record", () -> data.findLayer(notebook, page) != null);
		DocumentImage image = data.findLayer(notebook, page);
		// The image path is the failure message; the file must lie under resourceDir and be
		// non-empty.
		assertTrue(image.path, image.path.startsWith(AppPaths.resourceDir) && new File(image.path).length() > 0);
	}

	@Test
	public void unknownAddressAndStaleTokenShowTheirMessagesAndTheTokenIsFetchedAgain() throws Exception {
		startServer();
		MyBoxViewerActivity viewer = openViewer(new long[] { 0x1001 }, 0);
		PreferenceStore store = PreferenceStore.getInstance(app);
		downloadByButton(viewer);
		assertEquals(viewer.getString(R.string.NOTI_FILE_DOWNLOAD_02_E01), toast());
		assertNull(DotNoteManager.getInstance(app).getDocumentByTime(0x1001));
		String kept = store.getAccessToken();
		// The server is restarted so that the token kept above is refused with the server's own
		// message, and the app clears it, as the next two asserts show.
		server.stop();
		startServer();
		downloadByButton(viewer);
		assertEquals("Authentication token does not exist", toast());
		assertEquals("", store.getAccessToken());
		// This third download gets past authentication to the address error again with a token
		// that differs from the kept one.
		downloadByButton(viewer);
		assertEquals(viewer.getString(R.string.NOTI_FILE_DOWNLOAD_02_E01), toast());
		assertNotEquals(kept, store.getAccessToken());
	}
}
