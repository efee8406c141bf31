package com.minobex.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minobex.android.bluetooth.BluetoothSessionManager;
import com.minobex.android.bluetooth.StreamManager;
import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.DotNoteManager;
import com.minobex.android.dotnote.PreferenceStore;
import com.minobex.android.dotnote.activity.BaseActivity;
import com.minobex.android.dotnote.activity.DOTnotePreferenceActivity;
import com.minobex.android.dotnote.activity.MainActivity;
import com.minobex.android.dotnote.activity.MyBoxActivity;
import com.minobex.android.dotnote.activity.MyBoxDocumentActivity;
import com.minobex.android.dotnote.activity.MyBoxViewerActivity;
import com.minobex.android.dotnote.activity.StreamingViewerActivity;
import com.minobex.android.dotnote.database.DotNoteDatabase;
import com.minobex.android.dotnote.model.PageData;
import com.minobex.archive.ZipArchiver;
import com.minobex.document.ink.Stroke;
import com.minobex.stubs.StandInApiServer;
import com.minobex.stubs.StandInPen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app as the system would under Robolectric: each test starts with no files and no
 * database, Bluetooth on, and follows the Intents the app starts itself.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/** A pen serial that prints as AAB-AAA-AAB-D7, and two strokes for its pages. */
	protected static final long SERIAL = 4294967297L;
	/**
	 * Each stroke is a flat run of shorts, three per point, as streamStrokes shows: 6 values make
	 * 2 points and 3 make 1, hence "[2, 1]".
	 */
	protected static final short[][] STROKES = { { 300, 400, 50, 310, 420, 60 }, { 500, 510, 70 } };
	protected Application app;
	/** The stand-in download server, once startServer() runs. */
	protected StandInApiServer server;
	/**
	 * Kept so that stopServices can destroy it. Only the last service followService built is
	 * destroyed.
	 */
	private ServiceController<DOTnoteService> service;

	@Before
	public void startFresh() {
		app = RuntimeEnvironment.getApplication();
		// Log output goes to stdout only when the JVM runs with -Dapp.log=true.
		if (Boolean.getBoolean("app.log"))
			ShadowLog.stream = System.out;
		// External storage is the parent of the app's Bluetooth folder, so the app's paths resolve
		// there. Everything under it is deleted, so no files or database survive from an earlier
		// test.
		File storage = new File(AppPaths.bluetoothDir).getParentFile();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		// listFiles gives null while the folder does not exist yet, as before the first test.
		File[] left = storage.listFiles();
		for (File file : left == null ? new File[0] : left)
			ZipArchiver.deleteFile(file);
		// Singletons that earlier tests in this sandbox left holding their own context.
		ReflectionHelpers.setStaticField(DotNoteDatabase.class, "database", null);
		ReflectionHelpers.setStaticField(DotNoteDatabase.class, "instance", null);
		ReflectionHelpers.setStaticField(DotNoteManager.class, "instance", null);
		ReflectionHelpers.setStaticField(PreferenceStore.class, "instance", null);
		// Static state that screens and threads of earlier tests left, and a process start clears.
		BluetoothSessionManager.setDatabaseBusy(false);
		// enterName and stopWorkers read these fields, so a thread an earlier test left here would
		// be taken for this test's.
		for (String worker : new String[] { "pollingWorker", "streamWorker", "syncWorker" })
			ReflectionHelpers.setStaticField(BaseActivity.class, worker, null);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Storage counts as mounted, so the app can write to the folder set above.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServices() {
		// Workers left waiting (a name prompt never answered) end, as they would with the process.
		ReflectionHelpers.callStaticMethod(BaseActivity.class, "stopWorkers");
		if (service != null)
			service.destroy();
		if (server != null)
			server.stop();
	}

	/** Idles the main looper until the condition holds, letting the app's threads run. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// The deadline is 15 s. On timeout the message lists where the app's threads stand.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling first runs the work that background threads posted to the main looper before
			// the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			// This is checked before the deadline, so a condition that holds on the last pass
			// still passes.
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + threads());
			try {
				// Sleeping gives the app's own threads time between passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the app from MainActivity, as the launcher does, up to the library screen, once it lists its rows. */
	protected MyBoxActivity startApp() {
		// setup takes MainActivity through to resumed. The service Intent it starts is taken
		// first; the library's Intent waits in its own queue.
		Robolectric.buildActivity(MainActivity.class).setup();
		followService();
		MyBoxActivity library = follow(MyBoxActivity.class);
		ListView list = library.findViewById(R.id.lv_my_box);
		// Rows are counted, so a library that lists nothing never passes.
		waitFor("the library rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return library;
	}

	/** The socket the service listens on for pushed files (true) or for the live stream. */
	protected BluetoothServerSocket listening(boolean files) {
		// For files this needs followService to have run, since service is null before that.
		Object controller = files ? ReflectionHelpers.getField(service.get(), "fileChannel") : StreamManager.getInstance();
		return ReflectionHelpers.getField(controller, "serverSocket");
	}

	/** The stand-in pen, connected to the service's socket for pushed files (true) or for the live stream. */
	protected StandInPen pen(boolean files) throws Exception {
		return new StandInPen(listening(files), "Pen 1", "00:11:22:33:44:55");
	}

	/** The stand-in pen pushes a file to the service and waits for every answer; returns them. */
	protected byte[] pushFromPen(String name, byte[] data) throws Exception {
		StandInPen pen = pen(true);
		byte[] push = StandInPen.obexPush(name, data, true);
		// The expected count is taken from the push before sending it.
		int expected = answerBytes(push);
		pen.send(push);
		java.io.ByteArrayOutputStream replies = new java.io.ByteArrayOutputStream();
		long end = System.currentTimeMillis() + 15000;
		// This loops until at least expected bytes have arrived, then stops. Extra bytes are kept
		// in the result.
		while (replies.size() < expected) {
			if (System.currentTimeMillis() > end)
				fail("the app did not answer the push" + threads());
			Thread.sleep(20);
			replies.write(pen.replies());
		}
		pen.hangUp();
		return replies.toByteArray();
	}

	/** The bytes the app answers to every packet of a push: CONNECT in 7 bytes, every other packet in 3. */
	protected static int answerBytes(byte[] push) {
		// This starts at 4 because the CONNECT answer is 7 bytes, 4 more than the others. A
		// CONNECT and two PUTs give 4 + 3×3 = 13.
		int count = 4;
		// Each packet's length is the big-endian 16 bits in bytes 1 and 2 and counts the whole
		// packet. The lengths must tile the push exactly; a zero length never advances.
		for (int at = 0; at < push.length; at += ((push[at + 1] & 0xFF) << 8) | (push[at + 2] & 0xFF))
			count += 3;
		return count;
	}

	/** The text of every TextView under view, each followed by '|'; for a list, of every row. */
	protected static String texts(View view) {
		StringBuilder text = new StringBuilder();
		// ListView is tested before ViewGroup because it is one. Rows are built from the adapter,
		// not from laid-out children, so every row is counted.
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			ListAdapter adapter = ((ListView) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++)
				text.append(texts(adapter.getView(i, null, (ListView) view)));
		} else if (view instanceof TextView) {
			// Invisible TextViews count too, unlike in find.
			text.append(((TextView) view).getText()).append('|');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}

	/** The app's threads and where they stand, for a timeout's message. */
	static String threads() {
		StringBuilder text = new StringBuilder();
		// Every thread is named, but only frames of com.minobex classes are listed.
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			text.append("\n").append(thread.getKey().getName());
			for (StackTraceElement line : thread.getValue())
				if (line.getClassName().startsWith("com.minobex"))
					text.append("\n    at ").append(line);
		}
		return text.toString();
	}

	/** Creates the service the app asked to start, as the system would. */
	protected DOTnoteService followService() {
		// This takes the Intent off the queue, so each call needs a new start.
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull("no service started", intent);
		// Flags 0, start id 1.
		service = Robolectric.buildService(DOTnoteService.class, intent).create().startCommand(0, 1);
		return service.get();
	}

	/** Waits for the app to start an activity of the given class, then starts it as the system would. */
	protected <T extends Activity> T follow(Class<T> type) {
		return follow(null, type);
	}

	/**
	 * Waits for the app to start an activity of the given class and starts it as the system would:
	 * the screen it leaves, if given, is paused first, and a stroke surface gets the screen's size
	 * before the screen starts, as the window gives it.
	 */
	protected <T extends Activity> T follow(Activity from, Class<T> type) {
		// A one-element array, so the lambda can set it.
		Intent[] started = new Intent[1];
		waitFor("an Intent for " + type.getSimpleName(), () -> {
			Intent next;
			// Each call pops one Intent. Intents for other classes, or without a component, are
			// dropped; those after the match stay queued.
			while (started[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null)
				if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()))
					started[0] = next;
			return started[0] != null;
		});
		// The screen being left is paused before the new one is created, in the system's order.
		if (from != null)
			pause(from);
		ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).create();
		// The surface is sized after create, once views exist, and before start. Its shadow must
		// be a Surfaces for the cast to hold.
		View surface = controller.get().findViewById(R.id.PEN_STROKE_SURFACE_VIEW);
		if (surface != null) {
			DisplayMetrics screen = app.getResources().getDisplayMetrics();
			((Surfaces) Shadow.extract(surface)).create(screen.widthPixels, screen.heightPixels);
		}
		// The controller is not kept. Later lifecycle steps go through pause and resume.
		return controller.start().postCreate(null).resume().visible().topActivityResumed(true).windowFocusChanged(true).get();
	}

	/** The system pauses the screen, as when another covers it. */
	protected static void pause(Activity screen) {
		// The activity's own Instrumentation is used because follow keeps no controller.
		ReflectionHelpers.<Instrumentation>getField(screen, "mInstrumentation").callActivityOnPause(screen);
	}

	/** The system resumes the screen, as when the one that covered it leaves. */
	protected static void resume(Activity screen) {
		ReflectionHelpers.<Instrumentation>getField(screen, "mInstrumentation").callActivityOnResume(screen);
	}

	/** The position of the first row of the list that shows the text. */
	protected static int row(ListView list, String text) {
		// Rows match on a substring and the first one wins, so "Today" matches "Today (1)".
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (texts(list.getAdapter().getView(i, null, list)).contains(text))
				return i;
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/** Taps the first row of the list that shows the text. */
	protected static void tap(ListView list, String text) {
		shadowOf(list).performItemClick(row(list, text));
	}

	/** Finds the shown view with this text under root and clicks it. */
	protected static void click(View root, String text) {
		// Idling before lets pending view changes apply. Idling after runs the work the click
		// posted.
		shadowOf(Looper.getMainLooper()).idle();
		View view = find(root, text);
		if (view == null)
			throw new AssertionError("nothing shows " + text + " in " + texts(root));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text) {
		// An invisible view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return null;
		// The whole text must match, unlike row's substring match.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Waits for a showing alert (not a progress) with the text ("" for any); the latest shown. */
	protected static AlertDialog dialog(String text) {
		AlertDialog[] found = new AlertDialog[1];
		waitFor("a dialog with " + text, () -> {
			// There is no break: later matches overwrite, so the last shown wins. "" matches any
			// dialog. ProgressDialog is excluded because it extends AlertDialog, and isShowing
			// skips dismissed dialogs still listed.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
						&& texts(d.getWindow().getDecorView()).contains(text))
					found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		return found[0];
	}

	/** Waits for the alert with the text, presses its button, and returns its words: its message, or its title if it has none. */
	protected static String answer(String text, int button) {
		AlertDialog dialog = dialog(text);
		CharSequence message = shadowOf(dialog).getMessage();
		// If the message is null or empty, the title is used.
		String words = String.valueOf(message == null || message.length() == 0 ? shadowOf(dialog).getTitle() : message);
		dialog.getButton(button).performClick();
		// Idling runs the button's handler before returning.
		shadowOf(Looper.getMainLooper()).idle();
		return words;
	}

	/** Presses OK on the latest alert and returns its words. */
	protected static String ok() {
		return answer("", DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Waits for the name prompt, enters the name and confirms it, or cancels the prompt for null;
	 * then waits for the worker that asked for the name to finish.
	 */
	protected static void enterName(String name) {
		AlertDialog prompt = dialog("Enter a note name");
		// The worker is taken before the click that lets it end. pollingWorker is tried before
		// streamWorker; with neither alive this throws NoSuchElementException.
		Thread worker = Stream.of("pollingWorker", "streamWorker").map(field -> ReflectionHelpers.<Thread>getStaticField(BaseActivity.class, field))
				.filter(thread -> thread != null && thread.isAlive()).findFirst().orElseThrow();
		if (name != null)
			((EditText) shadowOf(prompt).getView()).setText(name);
		prompt.getButton(name == null ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the worker to finish", () -> !worker.isAlive());
	}

	/** Waits for a toast and returns its text; the next call waits for a newer one. */
	protected static String toast() {
		waitFor("a toast", () -> ShadowToast.getLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		// Reset clears every toast, so the next call needs one shown after this.
		ShadowToast.reset();
		return text;
	}

	/** Opens the preference screen from the library's menu. */
	protected DOTnotePreferenceActivity preferences(MyBoxActivity library) {
		shadowOf(library).clickMenuItem(R.id.menu_go_preference);
		return follow(DOTnotePreferenceActivity.class);
	}

	/** Clicks the preference row with the given title. */
	protected static Preference clickPreference(PreferenceActivity screen, int title) {
		ListView list = screen.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// The title is compared as a string with the resolved resource. Items that are not
			// Preferences are skipped.
			if (item instanceof Preference && screen.getString(title).equals(String.valueOf(((Preference) item).getTitle()))) {
				shadowOf(list).performItemClick(i);
				return (Preference) item;
			}
		}
		throw new AssertionError("no preference " + screen.getString(title));
	}

	/** Starts the stand-in download server and points the app at it. */
	protected void startServer() throws Exception {
		// Kept so stopServices stops it. Calling this again replaces the field without stopping
		// the earlier server.
		server = new StandInApiServer(0);
		PreferenceStore.getInstance(app).setApiServerUrl(server.url());
	}

	/** Taps the library row of the note once it lists its pages, and follows to its page grid. */
	protected MyBoxDocumentActivity openNote(MyBoxActivity library, String name, int pages) {
		ListView list = library.findViewById(R.id.lv_my_box);
		// Rows read "name (pages)".
		waitFor("the note " + name, () -> texts(list).contains(name + " (" + pages + ")"));
		tap(list, name);
		MyBoxDocumentActivity grid = follow(library, MyBoxDocumentActivity.class);
		GridView shown = grid.findViewById(R.id.gv_my_box_view);
		// The grid must hold exactly pages items.
		waitFor("the page grid", () -> shown.getAdapter() != null && shown.getAdapter().getCount() == pages);
		return grid;
	}

	/** Taps a page in the grid and follows to the viewer, once it shows that page. */
	protected MyBoxViewerActivity openPage(MyBoxDocumentActivity grid, int tap) {
		GridView pages = grid.findViewById(R.id.gv_my_box_view);
		// The address is read before the tap, so it can be compared with the page the viewer
		// shows.
		long tapped = ((PageData) pages.getAdapter().getItem(tap)).pageAddress64;
		shadowOf(pages).performItemClick(tap);
		MyBoxViewerActivity viewer = follow(grid, MyBoxViewerActivity.class);
		waitFor("the page shown", () -> shows(viewer, tapped));
		return viewer;
	}

	/** Starts the app and has the pen push the pages; returns the library once it lists them as temporary pages. */
	protected MyBoxActivity libraryWithPages(long... pages) throws Exception {
		MyBoxActivity library = startApp();
		pushFromPen("pen.pgc", StandInPen.pgc(SERIAL, pages, STROKES));
		ListView list = library.findViewById(R.id.lv_my_box);
		// The count shown is the number of addresses passed.
		waitFor("the temporary pages", () -> texts(list).contains("Unsaved pages (" + pages.length + ")"));
		return library;
	}

	/** The pen pushes the pages; library, temporary pages, page grid, tap a page: the viewer. */
	protected MyBoxViewerActivity openViewer(long[] pages, int tap) throws Exception {
		return openPage(openNote(libraryWithPages(pages), "Unsaved pages", pages.length), tap);
	}

	/** Whether the viewer shows the page, loaded. */
	protected static boolean shows(MyBoxViewerActivity viewer, long page) {
		// Page 0 can't be told apart here, since currentId gives 0 before any page is shown.
		return currentId(viewer) == page && ReflectionHelpers.<Boolean>getField(viewer, "pageLoaded");
	}

	/** The address of the page the viewer shows, 0 before it shows one. */
	protected static long currentId(MyBoxViewerActivity viewer) {
		PageData page = ReflectionHelpers.getField(viewer, "currentPage2");
		return page == null ? 0 : page.pageAddress64;
	}

	/** The viewer's menu Download, confirmed on the mobile network. */
	protected static void download(MyBoxViewerActivity viewer) {
		shadowOf(viewer).clickMenuItem(R.id.menu_do_download);
		// This waits for the dialog that mentions "mobile network".
		answer("mobile network", DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Starts the app with pages the pen pushed, one of them in the stand-in server's notebook, and
	 * downloads that notebook in the viewer: the library then lists a note of two pages, one
	 * temporary page and the OutBox group.
	 */
	protected MyBoxActivity libraryWithNote() throws Exception {
		startServer();
		// Three pages are pushed. Grid order is not assumed, hence the search for BOOK below.
		MyBoxDocumentActivity grid = openNote(libraryWithPages(0x1001, StandInApiServer.BOOK, StandInApiServer.BOOK + 1), "Unsaved pages", 3);
		ListAdapter pages = ((GridView) grid.findViewById(R.id.gv_my_box_view)).getAdapter();
		int inBook = 0;
		// This throws once it runs past the grid if BOOK is missing.
		while (((PageData) pages.getItem(inBook)).pageAddress64 != StandInApiServer.BOOK)
			inBook++;
		MyBoxViewerActivity viewer = openPage(grid, inBook);
		download(viewer);
		// After the download the app starts the library; the viewer is paused first.
		return follow(viewer, MyBoxActivity.class);
	}

	/** The pen streams two strokes on page 0x2002: the app opens the streaming viewer, once it holds them. */
	protected StreamingViewerActivity streamStrokes(StandInPen pen) throws Exception {
		// 0x2002 is the page the strokes are streamed on.
		pen.send(StandInPen.stream(SERIAL, 0x2002, STROKES));
		StreamingViewerActivity viewer = follow(StreamingViewerActivity.class);
		waitFor("the viewer to hold both strokes", () -> strokesShown(viewer).equals("[2, 1]"));
		return viewer;
	}

	/** The point counts of the strokes the streaming viewer holds. */
	protected static String strokesShown(StreamingViewerActivity viewer) {
		return points(ReflectionHelpers.getField(ReflectionHelpers.getField(viewer, "pageCollector"), "strokes"));
	}

	/** The point count of each stroke that has points. */
	protected static String points(Object strokes) {
		List<Integer> counts = new ArrayList<>();
		// Null gives "[]". Strokes without points are left out.
		if (strokes != null)
			for (Object stroke : (List<?>) strokes)
				if (((Stroke) stroke).getPointCount() > 0)
					counts.add(((Stroke) stroke).getPointCount());
		return counts.toString();
	}

	/** The paths of the files under dir, from the app's folder down. */
	protected static List<String> files(File dir) {
		List<String> found = new ArrayList<>();
		File[] children = dir.listFiles();
		// Paths lose the appDir prefix, so they start with '/' as in "/Backup/...". dir must lie
		// under appDir, and a missing dir gives an empty list.
		for (File child : children == null ? new File[0] : children)
			if (child.isDirectory())
				found.addAll(files(child));
			else
				found.add(child.getPath().substring(AppPaths.appDir.length()));
		return found;
	}

	/** The page files stored on the device. */
	protected static long storedPages() {
		// Only .bds files count as pages.
		return files(new File(AppPaths.appDir)).stream().filter(path -> path.endsWith(".bds")).count();
	}
}
