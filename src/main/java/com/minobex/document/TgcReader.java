/*
 * Builds pages from a streamed TGC source by running a StreamingHandler over it inside the
 * constructor, with this reader as the callback. Coordinates collect in the current stroke, and
 * onPenUp files that stroke under the last address seen, creating the page and its first stroke
 * group when needed. The page map is created only by onConnect, so pages can be filed only after
 * that callback. When serving ends, normally or by IOException, the addresses are sorted ascending
 * into the array that getPage indexes.
 */
package com.minobex.document;

import com.minobex.pen.callback.StreamCallback;
import com.minobex.document.ink.Page;
import com.minobex.document.ink.Stroke;
import com.minobex.document.ink.StrokeGroup;
import com.minobex.obex.ObexInputStream;
import com.minobex.obex.handler.StreamingHandler;
import com.minobex.util.DateTimeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

public final class TgcReader extends DocumentSource implements StreamCallback {
	private InputStream input;
	private String documentName = null;
	private short offsetX = 0;
	private short offsetY = 0;
	private HashMap pagesByAddress;
	private Long[] pageAddresses;
	private long penSerial = 0;
	private Stroke currentStroke = null;
	/**
	 * The address of the latest coordinate; it decides where onPenUp files the stroke.
	 */
	private long currentAddress = 0;
	private Page currentPage = null;
	@Override
	public int pageCount() {
		return pagesByAddress.size();
	}
	@Override
	public int onNewPage(long pageAddress64) {
		return 34;
	}
	@Override
	public int onCoord(long time, long pageAddress64, short x, short y, byte level) {
		if (currentStroke == null) {
			currentStroke = new Stroke();
		}
		// A change of address drops the cached page so onPenUp looks up or creates the page
		// for the new address.
		if (currentAddress != pageAddress64) {
        	currentPage = null;
        }
		currentAddress = pageAddress64;
		// Each point is stamped with the current clock, not the time argument, and shifted by -255
		// on each axis.
		currentStroke.addTimedPoint((short) (offsetX + x), (short) (offsetY + y), level, System.currentTimeMillis());
		return 0;
	}
	@Override
	public int onNewSession(short cause, long time, long sessionId) {
		// The last session id received becomes the pen serial of pages and stroke groups created
		// later.
		penSerial = sessionId;
		return 0;
	}
	@Override
	public Page getPage(int index) {
		if (index < pageAddresses.length) {
			return (Page) pagesByAddress.get(pageAddresses[index]);
		}
		return null;
	}
	@Override
	public int onConnect() {
		pagesByAddress = new HashMap();
		return 0;
	}
	@Override
	public int onDisconnect() {
		return 34;
	}
	@Override
	public int onPenUp() {
        // The cached page is reused across pen-ups until a coordinate arrives for a different
        // address.
        if (currentPage == null) {
        	currentPage = (Page) pagesByAddress.get(currentAddress);
        	if (currentPage == null) {
            	currentPage = new Page();
            	currentPage.setPageAddress(currentAddress);
            	currentPage.setPenSerial(penSerial);
            	currentPage.setDeviceId(documentName);
            	currentPage.setSessionId(DateTimeUtils.randomUuid());
            	pagesByAddress.put(currentAddress, currentPage);
        	}
        }
		//Assumes only one layer
		StrokeGroup strokes = currentPage.getStroke(0);
		// The first stroke filed on a page creates its group, using the pen serial and session of
		// that moment.
		if (strokes == null) {
			strokes = new StrokeGroup();
        	strokes.setDeviceId(documentName);
	        strokes.setPenSerial(penSerial);
	        strokes.setSessionId(currentPage.getSessionId());
	        strokes.setSessionNo(0);
	        currentPage.addStrokeList(strokes);
		}
		// Clearing currentStroke lets the next coordinate start a new stroke.
		strokes.addStroke(currentStroke);
        currentStroke = null;
        return 0;
    }

	public TgcReader(InputStream aStream) {
		super();
		input = aStream;
		documentName = null;
		offsetX = -255;
		offsetY = -255;
		StreamingHandler handler =new StreamingHandler(this);
		handler.attach(new ObexInputStream(input), null);
		// An IOException ends reading; the pages gathered so far are kept.
		try {
			handler.serve();
		} catch (IOException error) {
		}
		Set pageKeys = pagesByAddress.keySet();
		pageAddresses = (Long[]) pageKeys.toArray(new Long[pageKeys.size()]);
		// Sorts by numeric address, so page 0 is the lowest address.
		Arrays.sort(pageAddresses);
	}
}
