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
import org.robolectric.shadows.ShadowToast;

/** Pushed files the service can't store: the session ends unanswered and nothing is kept. */
public class PushRulesTest extends AppTestCase {
	@Test
	public void aFileWithoutCardOrUnreadableIsNotKept() throws Exception {
		startApp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		StandInPen first = new StandInPen(listening(true), "Pen 1", "00:11:22:33:44:55");
		first.send(StandInPen.obexPush("pen.pgc", StandInPen.pgc(SERIAL, new long[] { 0x2002 }, STROKES), true));
		waitFor("the no-card message", () -> app.getString(R.string.NOTI_NO_SDCARD).equals(ShadowToast.getTextOfLatestToast()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandInPen second = new StandInPen(listening(true), "Pen 1", "00:11:22:33:44:55");
		byte[] bad = StandInPen.obexPush("bad.pgc", "not a pen file".getBytes("UTF-8"), true);
		second.send(bad);
		byte[] answered = pushFromPen("pen2.pgc", StandInPen.pgc(SERIAL, new long[] { 0x2003 }, STROKES));
		assertEquals(0xA0, answered[answered.length - 3] & 0xFF);
		assertFalse(new File(AppPaths.pgcDir, "pen.pgc").exists());
		assertEquals(answers(bad) - 3, replies(second).length);
		assertNull(DotNoteManager.getInstance(app).getOutboxFile("bad.pgc"));
		assertNotNull(DotNoteManager.getInstance(app).getOutboxFile("pen2.pgc"));
		assertEquals(1, StreamRulesTest.storedPages());
	}

	/** The bytes of the answers to every packet of a push. */
	private static int answers(byte[] push) {
		int count = 4;
		for (int at = 0; at < push.length; at += ((push[at + 1] & 0xFF) << 8) | (push[at + 2] & 0xFF))
			count += 3;
		return count;
	}

	private static byte[] replies(StandInPen pen) throws Exception {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (byte[] next; (next = pen.replies()).length > 0;)
			all.write(next);
		return all.toByteArray();
	}
}
