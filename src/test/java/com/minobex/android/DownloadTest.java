package com.minobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;

import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.DotNoteManager;
import com.minobex.android.dotnote.PreferenceStore;
import com.minobex.android.dotnote.activity.MyBoxActivity;
import com.minobex.android.dotnote.activity.MyBoxDocumentActivity;
import com.minobex.android.dotnote.activity.MyBoxViewerActivity;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.model.PageThumbnail;
import com.minobex.stubs.StandInApiServer;
import com.minobex.stubs.StandInPen;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The viewer's download: the notebook record and the page image from the server, or its error. */
@Config(shadows = ManagedDialogs.class)
public class DownloadTest extends AppTestCase {
	private StandInApiServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	private MyBoxViewerActivity openViewer(long[] pages, int tap) throws Exception {
		server = new StandInApiServer(0);
		MyBoxActivity library = startApp();
		PreferenceStore.getInstance(app).setApiServerUrl(server.url());
		ListView list = library.findViewById(R.id.lv_my_box);
		pushFromPen("pen.pgc", StandInPen.pgc(SERIAL, pages, STROKES));
		waitFor("the temporary pages", () -> texts(list).contains("Unsaved pages (" + pages.length + ")"));
		shadowOf(list).performItemClick(PreferencesTest.row(list, "Unsaved pages"));
		GridView grid = follow(MyBoxDocumentActivity.class).findViewById(R.id.gv_my_box_view);
		waitFor("the page grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == pages.length);
		shadowOf(grid).performItemClick(tap);
		MyBoxViewerActivity viewer = follow(MyBoxViewerActivity.class);
		waitFor("the page shown", () -> currentId(viewer) == pages[tap]);
		return viewer;
	}

	private static long currentId(MyBoxViewerActivity viewer) {
		Object page = ReflectionHelpers.getField(viewer, "currentPage2");
		return page == null ? 0 : ReflectionHelpers.<Long>getField(page, "sortKey");
	}

	private static void download(MyBoxViewerActivity viewer) {
		ShadowToast.reset();
		viewer.findViewById(R.id.BTN_DOWNLOAD_IN_VIEWER).performClick();
		PreferencesTest.answer(viewer.getString(R.string.MSG_CONFIRM_NETWORK_3G), DialogInterface.BUTTON_POSITIVE);
	}

	private static String toast() {
		waitFor("a toast", () -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void downloadStoresTheNotebookAndPageImageOrShowsTheServerError() throws Exception {
		long page = StandInApiServer.BOOK + 1, locked = StandInApiServer.BOOK + StandInApiServer.LOCKED_PAGE;
		MyBoxViewerActivity viewer = openViewer(new long[] { page, locked }, 1);
		download(viewer);
		assertEquals(viewer.getString(R.string.NOTI_FILE_DOWNLOAD_03_E02), toast());
		viewer.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		waitFor("the first page", () -> currentId(viewer) == page);
		download(viewer);
		DotNoteManager data = DotNoteManager.getInstance(app);
		waitFor("the notebook record", () -> data.getDocument(0, page, true) != null);
		Notebook notebook = data.getDocument(0, page, true);
		assertEquals("Stand-in notebook", notebook.title);
		assertNotNull(notebook.getPage(page));
		waitFor("the page image record", () -> data.findLayer(notebook, page) != null);
		PageThumbnail image = data.findLayer(notebook, page);
		assertTrue(image.path, image.path.startsWith(AppPaths.resourceDir) && new File(image.path).length() > 0);
	}

	@Test
	public void unknownAddressAndStaleTokenShowTheirMessagesAndTheTokenIsFetchedAgain() throws Exception {
		MyBoxViewerActivity viewer = openViewer(new long[] { 0x1001 }, 0);
		PreferenceStore store = PreferenceStore.getInstance(app);
		download(viewer);
		assertEquals(viewer.getString(R.string.NOTI_FILE_DOWNLOAD_02_E01), toast());
		assertNull(DotNoteManager.getInstance(app).getDocumentByTime(0x1001));
		String kept = store.getAccessToken();
		server.stop();
		server = new StandInApiServer(0);
		store.setApiServerUrl(server.url());
		download(viewer);
		assertEquals("Authentication token does not exist", toast());
		assertEquals("", store.getAccessToken());
		download(viewer);
		assertEquals(viewer.getString(R.string.NOTI_FILE_DOWNLOAD_02_E01), toast());
		assertNotEquals(kept, store.getAccessToken());
	}
}
