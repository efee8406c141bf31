package com.minobex.document.codec;

/**
 * Receives the strokes of a page body as PageLoader decodes them.
 */
public interface PageHandler {
	/** Starts a new stroke on the page and returns its index. */
	int addStroke(long pageAddress64);

	/** Ends the stroke at strokeIndex. */
	int touchStroke(long pageAddress64, int strokeIndex);

	/** Adds one timed point with its force to the stroke at strokeIndex. */
	boolean updateStroke(long pageAddress64, int strokeIndex, short x, short y, byte level, long offset);
}
