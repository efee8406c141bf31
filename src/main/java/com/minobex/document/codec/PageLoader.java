package com.minobex.document.codec;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Decodes one page body of a PGC file: an int16 stroke count, then per stroke an int16 point
 * count and per point int16 x, int16 y, int8 force and int64 time. Each stroke is handed to the
 * PageHandler as addStroke, one updateStroke per point and touchStroke at its end.
 */
public final class PageLoader {
	private long pageAddress = 0;

	public PageLoader() {
	}

	public void setPageAddress(long pageAddress) {
		this.pageAddress = pageAddress;
	}

	/**
	 * Counts are read unsigned, so 0 to 65535; a stroke with no points still gets addStroke and
	 * touchStroke. Truncated data throws EOFException before close runs.
	 */
	public void load(PayloadReader input, PageHandler handler) throws IOException {
		DataInputStream reader = new DataInputStream(input);
		int strokes = reader.readUnsignedShort();
		for (int stroke = 0; stroke < strokes; stroke++) {
			int index = handler.addStroke(pageAddress);
			int points = reader.readUnsignedShort();
			for (int point = 0; point < points; point++) {
				short x = reader.readShort();
				short y = reader.readShort();
				byte force = reader.readByte();
				// Time is the last field of a point, so readLong is evaluated after force.
				handler.updateStroke(pageAddress, index, x, y, force, reader.readLong());
			}
			handler.touchStroke(pageAddress, index);
		}
		// Closing skips any unread payload bytes, so the parent stream stands at the next payload.
		input.close();
	}
}
