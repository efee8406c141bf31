package com.minobex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Bluetooth pen, which is a device and is not rebuilt here. It does the pen's part
 * only: it writes its stored pages as a .pgc file (in the form the app's document.codec classes
 * read), wraps a file in an OBEX push (CONNECT, PUT, final PUT with end-of-body, DISCONNECT), and
 * writes the live stream's session, point and pen-up packets. A stroke is given as
 * {x0, y0, force0, x1, y1, force1, ...}. Over Robolectric's Bluetooth shadows it connects to the
 * app's listening socket as a named device, sends those bytes and hangs up.
 */
public final class StandInPen {
	public static final int MTU = 0x00FF;

	private final BluetoothSocket socket;

	/** Connects to the app's listening server socket as the device name at address. */
	public StandInPen(BluetoothServerSocket server, String name, String address) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		socket = shadowOf(server).deviceConnected(device);
	}

	public void send(byte[] bytes) throws IOException {
		shadowOf(socket).getInputStreamFeeder().write(bytes);
		shadowOf(socket).getInputStreamFeeder().flush();
	}

	/** What the app has answered since the last call. */
	public byte[] replies() throws IOException {
		java.io.InputStream in = shadowOf(socket).getOutputStreamSink();
		byte[] bytes = new byte[in.available()];
		in.read(bytes);
		return bytes;
	}

	public void hangUp() throws IOException {
		shadowOf(socket).getInputStreamFeeder().close();
	}

	/** A .pgc file of one page per address, each page holding the given strokes, for pen penSerial. */
	public static byte[] pgc(long penSerial, long[] pageAddresses, short[][] strokes) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(1); // version
		out.writeByte(0); // device code
		out.writeShort(24); // request header size
		out.writeLong(0);
		out.writeShort(0);
		out.writeShort(15); // page header size
		out.writeShort(2); // pidget header size
		out.writeShort(2); // property header size
		out.writeShort(2); // value header size
		out.writeShort(pageAddresses.length);
		out.writeShort(1); // properties
		long time = 1000;
		for (long address : pageAddresses) {
			time += 3000000000L; // the pen stores each page about 35 days after the one before
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream page = new DataOutputStream(body);
			page.writeShort(strokes.length);
			for (short[] stroke : strokes) {
				page.writeShort(stroke.length / 3);
				for (int i = 0; i + 2 < stroke.length; i += 3) {
					page.writeShort(stroke[i]);
					page.writeShort(stroke[i + 1]);
					page.writeByte(stroke[i + 2]);
					page.writeLong(time += 10);
				}
			}
			out.writeLong(address);
			out.writeInt(body.size());
			out.writeByte(0); // colour space
			out.writeShort(0); // pidgets
			body.writeTo(out);
		}
		out.writeShort(0); // property 0: the pen serial
		writeValues(out, Long.toString(penSerial));
		return bytes.toByteArray();
	}

	private static void writeValues(DataOutputStream out, String... values) throws IOException {
		out.writeShort(values.length);
		for (String value : values) {
			byte[] text = value.getBytes(StandardCharsets.UTF_8);
			out.writeShort(text.length);
			out.write(text);
		}
	}

	/** The bytes the pen sends to push one file by OBEX; the body goes in two PUT packets. */
	public static byte[] obexPush(String name, byte[] data, boolean endOfBody) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(0x80);
		out.writeShort(7);
		out.writeByte(0x10);
		out.writeByte(0);
		out.writeShort(MTU);
		byte[] nameBytes = (name + "\0").getBytes(StandardCharsets.UTF_16BE);
		int half = data.length / 2;
		ByteArrayOutputStream first = new ByteArrayOutputStream();
		header(new DataOutputStream(first), 0x01, nameBytes, 0, nameBytes.length);
		header(new DataOutputStream(first), 0x48, data, 0, half);
		ByteArrayOutputStream last = new ByteArrayOutputStream();
		header(new DataOutputStream(last), endOfBody ? 0x49 : 0x48, data, half, data.length - half);
		for (ByteArrayOutputStream packet : new ByteArrayOutputStream[] { first, last }) {
			int offset = 0;
			byte[] payload = packet.toByteArray();
			do {
				int size = Math.min(MTU - 3, payload.length - offset);
				boolean end = packet == last && offset + size == payload.length;
				out.writeByte(end ? 0x82 : 0x02);
				out.writeShort(size + 3);
				out.write(payload, offset, size);
				offset += size;
			} while (offset < payload.length);
		}
		out.writeByte(0x81);
		out.writeShort(3);
		return bytes.toByteArray();
	}

	private static void header(DataOutputStream out, int id, byte[] value, int offset, int length) throws IOException {
		out.writeByte(id);
		out.writeShort(length + 3);
		out.write(value, offset, length);
	}

	/** The live stream of one session: the session packet, then each stroke's points and a pen-up. */
	public static byte[] stream(long penSerial, long pageAddress, short[][] strokes) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(0x02);
		out.writeShort(21);
		out.writeShort(1);
		out.writeLong(0);
		out.writeLong(penSerial);
		for (short[] stroke : strokes) {
			for (int i = 0; i + 2 < stroke.length; i += 3) {
				out.writeByte(0x03);
				out.writeShort(24);
				out.writeLong(0);
				out.writeLong(pageAddress);
				out.writeShort(stroke[i]);
				out.writeShort(stroke[i + 1]);
				out.writeByte(stroke[i + 2]);
			}
			out.writeByte(0x04);
			out.writeShort(3);
		}
		return bytes.toByteArray();
	}
}
