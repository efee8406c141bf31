package com.minobex.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minobex.android.bluetooth.StreamManager;
import com.minobex.android.dotnote.activity.MainActivity;
import com.minobex.android.dotnote.activity.MyBoxActivity;
import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.DotNoteManager;
import com.minobex.android.dotnote.PreferenceStore;
import com.minobex.android.dotnote.database.DotNoteDatabase;
import com.minobex.archive.ZipArchiver;
import com.minobex.stubs.StandInPen;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app as the system would under Robolectric: each test starts with no files and no
 * database, Bluetooth on, and follows the Intents the app starts itself.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/** A pen serial that prints as AAB-AAA-AAB-D7, and two strokes for its pages. */
	protected static final long SERIAL = 4294967297L;
	protected static final short[][] STROKES = { { 300, 400, 50, 310, 420, 60 }, { 500, 510, 70 } };
	protected Application app;
	private ServiceController<DOTnoteService> service;

	@Before
	public void startFresh() {
		app = RuntimeEnvironment.getApplication();
		if (Boolean.getBoolean("app.log"))
			ShadowLog.stream = System.out;
		ZipArchiver.deleteFile(new File(AppPaths.appDir));
		// Singletons that earlier tests in this sandbox left holding their own context.
		ReflectionHelpers.setStaticField(DotNoteDatabase.class, "database", null);
		ReflectionHelpers.setStaticField(DotNoteDatabase.class, "instance", null);
		ReflectionHelpers.setStaticField(DotNoteManager.class, "instance", null);
		ReflectionHelpers.setStaticField(PreferenceStore.class, "instance", null);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopService() {
		if (service != null)
			service.destroy();
	}

	/** Idles the main looper until the condition holds, letting the app's threads run. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + threads());
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the app from MainActivity, as the launcher does, up to the library screen. */
	protected MyBoxActivity startApp() {
		Robolectric.buildActivity(MainActivity.class).setup();
		followService();
		return follow(MyBoxActivity.class);
	}

	/** The socket the service listens on for pushed files (true) or for the live stream. */
	protected BluetoothServerSocket listening(boolean files) {
		Object controller = files ? ReflectionHelpers.getField(service.get(), "fileChannel") : StreamManager.getRemoteAddress();
		return ReflectionHelpers.getField(controller, "serverSocket");
	}

	/** The stand-in pen pushes a file to the service and waits for every answer; returns them. */
	protected byte[] pushFromPen(String name, byte[] data) throws Exception {
		StandInPen pen = new StandInPen(listening(true), "Pen 1", "00:11:22:33:44:55");
		byte[] push = StandInPen.obexPush(name, data, true);
		int expected = 4; // CONNECT is answered in 7 bytes, every other packet in 3
		for (int at = 0; at < push.length; at += ((push[at + 1] & 0xFF) << 8) | (push[at + 2] & 0xFF))
			expected += 3;
		pen.send(push);
		java.io.ByteArrayOutputStream replies = new java.io.ByteArrayOutputStream();
		long end = System.currentTimeMillis() + 15000;
		while (replies.size() < expected) {
			if (System.currentTimeMillis() > end)
				fail("the app did not answer the push" + threads());
			Thread.sleep(20);
			replies.write(pen.replies());
		}
		pen.hangUp();
		return replies.toByteArray();
	}

	/** The text of every TextView under view, each followed by '|'; for a list, of every row. */
	protected static String texts(View view) {
		StringBuilder text = new StringBuilder();
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			ListAdapter adapter = ((ListView) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++)
				text.append(texts(adapter.getView(i, null, (ListView) view)));
		} else if (view instanceof TextView) {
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
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull("no service started", intent);
		service = Robolectric.buildService(DOTnoteService.class, intent).create().startCommand(0, 1);
		return service.get();
	}

	/** Waits for the app to start an activity of the given class, then starts it. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Class<T> type) {
		Intent[] started = new Intent[1];
		waitFor("an Intent for " + type.getSimpleName(), () -> {
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
					started[0] = next;
					return true;
				}
			}
			return false;
		});
		ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
		return controller.get();
	}
}
