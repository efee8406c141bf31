package com.minobex.document.codec;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a value block: an int16 count of values, then each value as its UTF-8 byte length in
 * valueHeaderSize big-endian bytes followed by the bytes.
 */
public final class ValueReader {
	private ValueReader() {
	}

	public static String[] readStrings(DataInputStream reader, short valueHeaderSize) throws IOException {
		// The count is unsigned, 0 to 65535.
		String[] values = new String[reader.readUnsignedShort()];
		for (int index = 0; index < values.length; index++) {
			int length = 0;
			for (int b = 0; b < valueHeaderSize; b++) {
				// Big-endian: with a header size of 2, bytes 0x01 0x02 give length 258.
				length = (length << 8) | reader.readUnsignedByte();
			}
			byte[] bytes = new byte[length];
			// Throws EOFException if the value is cut short.
			reader.readFully(bytes);
			values[index] = new String(bytes, "UTF-8");
		}
		return values;
	}
}
