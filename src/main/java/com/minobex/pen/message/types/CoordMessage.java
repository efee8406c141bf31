/*
 * Carries one pen point as values fixed in the constructor and read back through getters. getType
 * reports 3, which sets it apart from the other message types.
 */
package com.minobex.pen.message.types;

import com.minobex.pen.message.Message;

/**
 * <p>A point of a stroke: time, page address, x, y and pressure.
 */
public class CoordMessage implements Message {

	private final long time;
	private final long pageId;
	private final short x;
	private final short y;
	private final byte pressure;

	public CoordMessage(long time, long pageId, short x, short y, byte pressure) {
		this.time = time;
		this.pageId = pageId;
		this.x = x;
		this.y = y;
		this.pressure = pressure;
	}

	public long getTime() {
		return time;
	}

	public long getPageId() {
		return pageId;
	}

	public short getX() {
		return x;
	}

	public short getY() {
		return y;
	}

	public byte getPressure() {
		return pressure;
	}

	public int getType() {
		return 3;
	}
}
