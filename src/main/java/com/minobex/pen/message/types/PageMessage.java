/*
 * Holds the address of the page the pen moved to, fixed at construction; getType reports 1.
 */
package com.minobex.pen.message.types;

import com.minobex.pen.message.Message;

/**
 * <p>The pen moved to another page.
 */
public class PageMessage implements Message {

	private final long pageId;

	public PageMessage(long pageId) {
		this.pageId = pageId;
	}

	public long getPageId() {
		return pageId;
	}

	public int getType() {
		return 1;
	}
}
