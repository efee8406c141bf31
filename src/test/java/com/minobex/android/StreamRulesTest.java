/*
 * Tests how the service listens and how the live pen stream behaves at its edges. Listening stops
 * and resumes with the Bluetooth state. An empty session saves nothing. A dropped link saves the
 * session's pages and clears the pen notice. A new page leaves no ink of the old one on screen.
 * Back saves without opening a page, and a later stroke reopens the viewer. A collected
 * StreamManager from an earlier service leaves the new service's notice alone. Pen sessions come
 * from StandInPen, and the tests wait on the viewer, stored pages and notifications the service
 * produces.
 */
package com.minobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.minobex.android.bluetooth.StreamManager;
import com.minobex.android.dotnote.activity.MyBoxViewerActivity;
import com.minobex.android.dotnote.activity.StreamingViewerActivity;
import com.minobex.android.dotnote.model.PageData;
import com.minobex.document.DocumentLoader;
import com.minobex.stubs.StandInPen;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** The service's listening and the live stream's edges. */
public class StreamRulesTest extends AppTestCase {
	@Test
	public void theServiceListensOnlyWhileBluetoothIsOn() throws Exception {
		startApp();
		// Both listening results must be present while Bluetooth is on and both null while it is
		// off.
		assertNotNull(listening(false));
		assertNotNull(listening(true));
		bluetooth(false);
		assertNull(listening(false));
		assertNull(listening(true));
		bluetooth(true);
		assertNotNull(listening(false));
		// After Bluetooth comes back, a push still succeeds; the reply byte six from the end is
		// checked against 0xA0.
		byte[] replies = pushFromPen("pen.pgc", StandInPen.pgc(SERIAL, new long[] { 0x2002 }, STROKES));
		assertEquals(0xA0, replies[replies.length - 6] & 0xFF);
	}

	@Test
	public void aSessionWithoutPointsSavesNothing() throws Exception {
		startApp();
		StandInPen pen = pen(false);
		// A stream with no strokes still opens the viewer, but hanging up then stores no page and
		// opens no page screen.
		pen.send(StandInPen.stream(SERIAL, 0x2002, new short[0][]));
		StreamingViewerActivity viewer = follow(StreamingViewerActivity.class);
		pen.hangUp();
		waitFor("the viewer to close", viewer::isFinishing);
		assertEquals(0, storedPages());
		assertFalse(started().contains("MyBoxViewerActivity"));
	}

	@Test
	public void aDroppedLinkEndsTheSessionSavesItsPagesAndClearsTheNotice() throws Exception {
		startApp();
		StandInPen pen = pen(false);
		pen.send(StandInPen.stream(SERIAL, 0x2002, STROKES));
		pen.send(StandInPen.stream(SERIAL, 0x2003, STROKES));
		StreamingViewerActivity viewer = follow(StreamingViewerActivity.class);
		// The viewer's page collector is private, so its current page address is read by
		// reflection. The wait passes only when the second page is current and shows the expected
		// points.
		Object shown = ReflectionHelpers.getField(viewer, "pageCollector");
		waitFor("the second page", () -> ReflectionHelpers.<Long>callInstanceMethod(shown, "getCurrentAddress") == 0x2003
				&& strokesShown(viewer).equals("[2, 1]"));
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(app.getString(R.string.NOTI_PEN_CONNECTED), String.valueOf(shadowOf(notices).getNotification(0x1234).tickerText));
		// A disconnect broadcast for the pen's device stands in for a dropped link. It must end
		// the session, save both pages and cancel notification 0x1234.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE,
				BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")));
		waitFor("the viewer to close", viewer::isFinishing);
		assertEquals(2, storedPages());
		assertNull(shadowOf(notices).getNotification(0x1234));
	}

	@Test
	public void anotherPageLeavesNoInkOfTheFirstOnScreen() throws Exception {
		startApp();
		StandInPen pen = pen(false);
		pen.send(StandInPen.stream(SERIAL, 0x2002, new short[][] { { 4000, 4000, 80, 4400, 4400, 80 } }));
		StreamingViewerActivity viewer = follow(StreamingViewerActivity.class);
		// The stroke surface view is backed by a test shadow whose frame() returns the drawn
		// bitmap.
		Surfaces surface = Shadow.extract(viewer.findViewById(R.id.PEN_STROKE_SURFACE_VIEW));
		waitFor("the first page's ink", () -> !ink(surface.frame()).isEmpty());
		Set<Integer> first = ink(surface.frame());
		pen.send(StandInPen.stream(SERIAL, 0x2003, STROKES));
		waitFor("the second page's ink alone", () -> {
			Set<Integer> shown = ink(surface.frame());
			// An empty frame would satisfy containsAll, so the first check forces some second-page
			// ink to be drawn. Disjointness then proves no first-page pixel remains.
			return !first.containsAll(shown) && Collections.disjoint(shown, first);
		});
	}

	/** The positions of the frame's dark (ink) pixels. */
	private static Set<Integer> ink(Bitmap frame) {
		// A pixel counts as ink when its red and blue are both below 60. It is stored as y·width +
		// x, so x=3, y=2 in a 100-wide frame is 203.
		Set<Integer> dark = new HashSet<>();
		for (int x = 0; x < frame.getWidth(); x++)
			for (int y = 0; y < frame.getHeight(); y++)
				if (Color.red(frame.getPixel(x, y)) < 60 && Color.blue(frame.getPixel(x, y)) < 60)
					dark.add(y * frame.getWidth() + x);
		return dark;
	}

	@Test
	public void backSavesWithoutOpeningAndTheNextStrokeReopensTheViewer() throws Exception {
		startApp();
		StandInPen pen = pen(false);
		StreamingViewerActivity viewer = streamStrokes(pen);
		// Back saves the page as one stored page but must not start the page screen.
		viewer.onBackPressed();
		waitFor("the viewer to close", viewer::isFinishing);
		assertFalse(started().contains("MyBoxViewerActivity"));
		assertEquals(1, storedPages());
		// A stroke on the same page 0x2002 reopens the viewer. After hang-up, the page screen
		// opens on the stored page, which now holds the earlier strokes plus this one, and the
		// page count stays one.
		pen.send(StandInPen.stream(SERIAL, 0x2002, new short[][] { { 600, 610, 80 } }));
		StreamingViewerActivity again = follow(StreamingViewerActivity.class);
		pen.hangUp();
		waitFor("the viewer to close again", again::isFinishing);
		MyBoxViewerActivity page = follow(MyBoxViewerActivity.class);
		PageData stored = ReflectionHelpers.getField(page, "currentPage2");
		assertEquals("[2, 1, 1]", points(DocumentLoader.loadFile(stored.filePath).getAllStrokes()));
		assertEquals(1, storedPages());
	}

	@Test
	public void theOldManagerCollectedAfterARestartLeavesThePenNoticeAlone() throws Exception {
		ServiceController<DOTnoteService> first = Robolectric.buildService(DOTnoteService.class).create();
		// A weak reference keeps the first service's StreamManager reachable only until garbage
		// collection, so the test can tell when it is gone.
		WeakReference<Object> old = new WeakReference<>(StreamManager.getInstance());
		first.destroy();
		ServiceController<DOTnoteService> second = Robolectric.buildService(DOTnoteService.class).create();
		try {
			pen(false).send(StandInPen.stream(SERIAL, 0x2002, STROKES));
			NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			waitFor("the pen notice", () -> shadowOf(notices).getNotification(0x1234) != null);
			// Collection is forced repeatedly until the old manager is gone. The notice made
			// through the second service must then still be shown.
			waitFor("the old manager to be collected", () -> {
				System.gc();
				System.runFinalization();
				return old.get() == null;
			});
			assertNotNull(shadowOf(notices).getNotification(0x1234));
		} finally {
			// The second service is destroyed even on failure, so it does not keep listening into
			// later tests.
			second.destroy();
		}
	}

	private void bluetooth(boolean on) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
				on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
		// The main looper is idled so the service's state receiver acts before the caller checks
		// listening.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The screens the app has started and no one followed yet. */
	private String started() {
		// Pending work is run first so screens started by it are counted. Draining the queue means
		// a later call reports only newer starts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		java.util.Set<String> names = new java.util.TreeSet<>();
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;)
			names.add(next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		return names.toString();
	}
}
