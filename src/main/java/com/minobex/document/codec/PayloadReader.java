package com.minobex.document.codec;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream over a parent stream, limited to a payload's length when one is given. Closing it
 * skips what is left of the payload, so that the parent stands just past it; the parent is not closed.
 */
public final class PayloadReader extends InputStream {
	private final InputStream parent;
	private long remaining;

	public PayloadReader(InputStream parent) {
		this.parent = parent;
		// With no length, close reads the parent to its end.
		this.remaining = Long.MAX_VALUE;
	}

	public PayloadReader(InputStream parent, int length) {
		this.parent = parent;
		this.remaining = length;
	}

	@Override
	public int read() throws IOException {
		if (remaining <= 0) {
			return -1;
		}
		int value = parent.read();
		if (value >= 0) {
			remaining--;
		}
		return value;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (remaining <= 0) {
			return -1;
		}
		// The min keeps reads inside the payload; the cast is exact because the result never
		// exceeds length.
		int count = parent.read(buffer, offset, (int) Math.min(length, remaining));
		if (count > 0) {
			remaining -= count;
		}
		return count;
	}

	@Override
	public void close() throws IOException {
		// Drains one byte at a time and stops early at end of stream; the parent stays open.
		while (remaining > 0 && read() >= 0) {
		}
	}
}
