package com.minobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.DotNoteManager;
import com.minobex.stubs.StandInPen;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** Pushed files the service can't store: the session ends unanswered and nothing is kept. */
public class PushRulesTest extends AppTestCase {
	@Test
	public void aFileWithoutCardOrUnreadableIsNotKept() throws Exception {
		startApp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		StandInPen first = pen(true);
		// With the card unmounted, the push only raises the no-card toast.
		first.send(StandInPen.obexPush("pen.pgc", StandInPen.pgc(SERIAL, new long[] { 0x2002 }, STROKES), true));
		assertEquals(app.getString(R.string.NOTI_NO_SDCARD), toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandInPen second = pen(true);
		byte[] bad = StandInPen.obexPush("bad.pgc", "not a pen file".getBytes("UTF-8"), true);
		second.send(bad);
		byte[] answered = pushFromPen("pen2.pgc", StandInPen.pgc(SERIAL, new long[] { 0x2003 }, STROKES));
		// The reply byte three from the end is checked against 0xA0 for the valid push.
		assertEquals(0xA0, answered[answered.length - 3] & 0xFF);
		assertFalse(new File(AppPaths.pgcDir, "pen.pgc").exists());
		// The bad push gets three bytes fewer than answerBytes gives for it, which is the
		// unanswered end the class comment describes.
		assertEquals(answerBytes(bad) - 3, replies(second).length);
		assertNull(DotNoteManager.getInstance(app).getOutboxFile("bad.pgc"));
		assertNotNull(DotNoteManager.getInstance(app).getOutboxFile("pen2.pgc"));
		assertEquals(1, storedPages());
	}

	/**
	 * Drains the pen's replies until a call returns an empty chunk and joins them, so the length
	 * covers the whole session.
	 */
	private static byte[] replies(StandInPen pen) throws Exception {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (byte[] next; (next = pen.replies()).length > 0;)
			all.write(next);
		return all.toByteArray();
	}
}
