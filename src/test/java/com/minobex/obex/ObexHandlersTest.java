/*
 * Tests that feed pen-side OBEX and live-stream bytes built by StandInPen into FileObexHandler and
 * StreamingHandler, then check the callbacks' order and the handler's reply codes. serve() runs a
 * fresh file handler over an in-memory input and returns every reply byte it wrote, treating end
 * of input as the pen hanging up.
 */
package com.minobex.obex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.minobex.data.callback.FileReceiver;
import com.minobex.obex.handler.FileObexHandler;
import com.minobex.obex.handler.StreamingHandler;
import com.minobex.pen.callback.StreamCallback;
import com.minobex.stubs.StandInPen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObexHandlersTest {
	final List<String> calls = new ArrayList<>();
	final List<byte[]> files = new ArrayList<>();

	/**
	 * Records each callback's name (a file's name for received objects) in arrival order, keeps
	 * file bodies in files, and answers every callback with 0xA0.
	 */
	final FileReceiver receiver = new FileReceiver() {
		public int onConnect() { calls.add("connect"); return 0xA0; }
		public int onDisconnect() { calls.add("disconnect"); return 0xA0; }
		public int onObjectReceived(String name, byte[] data) { calls.add(name); files.add(data); return 0xA0; }
	};

	private byte[] serve(byte[] pen) throws Exception {
		FileObexHandler handler = new FileObexHandler(receiver);
		ByteArrayOutputStream replies = new ByteArrayOutputStream();
		handler.attach(new ObexInputStream(new ByteArrayInputStream(pen)), new ObexOutputStream(replies));
		try {
			handler.serve();
		} catch (java.io.EOFException end) {
			// the pen closed the connection
		}
		return replies.toByteArray();
	}

	/**
	 * Makes a repeatable body whose byte i is the low 8 bits of i*seed; for example, seed 3 at
	 * i=100 gives 300, stored as 44.
	 */
	private static byte[] body(int size, int seed) {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) data[i] = (byte) (i * seed);
		return data;
	}

	@Test
	public void twoFilesPushedInOneSessionReachTheReceiver() throws Exception {
		byte[] first = body(700, 3), second = body(40, 7);
		ByteArrayOutputStream pen = new ByteArrayOutputStream();
		byte[] once = StandInPen.obexPush("a.pgc", first, true);
		// Drops the 3-byte DISCONNECT at the end of the first push, so the session stays open.
		pen.write(once, 0, once.length - 3);
		byte[] again = StandInPen.obexPush("b.pgc", second, true);
		// Offset 7 skips the second push's 7-byte CONNECT, so only its PUTs follow in the same
		// session.
		pen.write(again, 7, again.length - 7 - 3); // the second file's PUTs, in the same session
		pen.write(again, again.length - 3, 3);
		DataInputStream replies = new DataInputStream(new ByteArrayInputStream(serve(pen.toByteArray())));

		// The CONNECT reply is code, length 7, then 4 bytes of version, flags and MTU, which are
		// skipped.
		assertEquals(0xA0, replies.readUnsignedByte());
		assertEquals(7, replies.readShort());
		replies.skipBytes(4);
		int code;
		while ((code = replies.readUnsignedByte()) == 0x90) replies.readShort();
		assertEquals(0xA0, code);
		assertEquals("[connect, a.pgc, b.pgc, disconnect]", calls.toString());
		assertArrayEquals(first, files.get(0));
		assertArrayEquals(second, files.get(1));
	}

	@Test
	public void putWithoutEndOfBodyEndsTheSession() throws Exception {
		byte[] replies = serve(StandInPen.obexPush("a.pgc", body(20, 1), false));
		// The last reply is 3 bytes, so its code sits 3 from the end; neither a file nor a
		// disconnect reaches the receiver.
		assertEquals(0xD0, replies[replies.length - 3] & 0xFF);
		assertEquals("[connect]", calls.toString());
	}

	@Test
	public void liveStreamReachesItsCallbackInOrder() throws Exception {
		final List<String> events = new ArrayList<>();
		StreamingHandler handler = new StreamingHandler(new StreamCallback() {
			public int onConnect() { events.add("connect"); return 0; }
			public int onDisconnect() { events.add("disconnect"); return 0; }
			public int onPenUp() { events.add("up"); return 0; }
			public int onNewSession(short cause, long time, long id) { events.add("session " + id); return 0; }
			public int onCoord(long time, long page, short x, short y, byte p) { events.add(page + ":" + x + "," + y + "," + p); return 0; }
			public int onNewPage(long page) { events.add("page"); return 0; }
		});
		// One session for pen 77 with two points on page 5 and one pen-up; the handler is given no
		// reply stream.
		byte[] stream = StandInPen.stream(77, 5, new short[][] { { 300, 301, 9, 302, 303, 10 } });
		handler.attach(new ObexInputStream(new ByteArrayInputStream(stream)), null);
		handler.serve();
		assertEquals("[connect, session 77, 5:300,301,9, 5:302,303,10, up, disconnect]", events.toString());
	}
}
