package com.minobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.minobex.android.dotnote.PreferenceStore;
import com.minobex.android.dotnote.activity.MyBoxViewerActivity;
import com.minobex.android.dotnote.activity.NotificationPassActivitiy;
import com.minobex.android.dotnote.model.PageData;
import com.minobex.stubs.StandInPen;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The "received data" notification of a pushed file, and its tap opening the page. */
public class NotificationTest extends AppTestCase {
	@Test
	public void aPushedPageIsNotifiedAndTheTapOpensIt() throws Exception {
		startApp();
		PreferenceStore.getInstance(app).setNotifyReceiveStoredData(true);
		pushFromPen("pen.pgc", StandInPen.pgc(SERIAL, new long[] { 0x2002 }, STROKES));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The push is handled after pushFromPen returns, so the notification is polled for.
		waitFor("the notification", () -> shadowOf(manager).getNotification(1) != null);
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals(app.getString(R.string.NOTI_RECEIVCED_STORED_DATA), String.valueOf(notification.tickerText));
		// Sending the content intent acts as a tap on the notification; the follow calls then pick
		// up each activity it started.
		notification.contentIntent.send();
		NotificationPassActivitiy pass = follow(NotificationPassActivitiy.class);
		assertTrue(pass.isFinishing());
		MyBoxViewerActivity viewer = follow(MyBoxViewerActivity.class);
		// The viewer's shown page is read from its currentPage2 field; its address must be the
		// pushed one.
		PageData page = ReflectionHelpers.getField(viewer, "currentPage2");
		assertNotNull(page);
		assertEquals(0x2002, page.pageAddress64);
	}

	@Test
	public void withTheSwitchOffAPushedPageIsStoredUnnoticed() throws Exception {
		startApp();
		PreferenceStore.getInstance(app).setNotifyReceiveStoredData(false);
		pushFromPen("pen.pgc", StandInPen.pgc(SERIAL, new long[] { 0x2002 }, STROKES));
		// The stored page is counted first, so the notification is looked for only after the push
		// has been handled.
		assertEquals(1, storedPages());
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(manager).getNotification(1));
	}
}
