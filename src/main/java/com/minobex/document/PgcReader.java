/*
 * Reads a whole PGC stream inside the constructor. The header sizes are checked first. Then each
 * page record registers a page holding one stroke group, and the record's payload is handed to a
 * PageLoader, with this reader as the PageHandler whose addStroke, touchStroke and updateStroke
 * methods build strokes into that group. The page addresses are then sorted, by last stroke time
 * or by address. With time sorting, every stroke time is rewritten to consecutive values. Last,
 * the property records are read, and property 0 supplies the pen serial given to every page.
 */
package com.minobex.document;

import com.minobex.document.codec.PageHandler;
import com.minobex.document.codec.PageLoader;
import com.minobex.document.codec.PayloadReader;
import com.minobex.document.codec.ValueReader;
import com.minobex.document.ink.Page;
import com.minobex.document.ink.Stroke;
import com.minobex.document.ink.StrokeGroup;
import com.minobex.util.DateTimeUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public final class PgcReader extends DocumentSource implements PageHandler {
	private DataInputStream reader;
	private PayloadReader input;
	private final Hashtable properties = new Hashtable();
	/**
	 * Property ids in the order they appear in the stream; the string values are kept in
	 * properties, keyed by the same ids.
	 */
	private short[] propertyIds = null;
	private HashMap pagesByAddress;
	/**
	 * Set to -255 by the constructor and added to every incoming x (and offsetY to every y).
	 */
	private short offsetX = 0;
	private short offsetY = 0;
	/**
	 * Private and assigned only here, so time sorting applies; it also makes touchStroke leave
	 * stroke times alone, because readHeader renumbers them afterwards.
	 */
	private boolean sortByTime = true;
	private ArrayList pageAddresses = null;
	@Override
	public int pageCount() {
		// One entry per distinct page address, so a repeated page record does not add to the
		// count.
		return pageAddresses.size();
	}
	@Override
	public int addStroke(long pageAddress64) {
		// The address must already be in pagesByAddress, which readHeader ensures before it loads
		// each page. The new empty stroke goes at the end of group 0, and its index is returned
		// for the later update calls.
		Page page = (Page) pagesByAddress.get(pageAddress64);
		//Assumes one layer only
		StrokeGroup strokeList = page.getStroke(0);
		Stroke stroke = new Stroke();
		strokeList.addStroke(stroke);
		return strokeList.getStrokeCount() - 1;
	}
	@Override
	public int touchStroke(long pageAddress64, int strokeIndex) {
		Page page = (Page) pagesByAddress.get(pageAddress64);
		//Assumes one layer only
		StrokeGroup strokeList = page.getStroke(0);
		Stroke stroke = strokeList.getStroke(strokeIndex);
		if (!sortByTime) {
			stroke.time = System.currentTimeMillis();
		}
		return strokeIndex;
	}
	@Override
	public boolean updateStroke(long pageAddress64, int strokeIndex, short x, short y, byte level, long offset) {
		Page page = (Page) pagesByAddress.get(pageAddress64);
		//Assumes one layer only
		StrokeGroup strokeList = page.getStroke(0);
		Stroke stroke = strokeList.getStroke(strokeIndex);
		// An index with no stroke reports false instead of adding a point.
		if (stroke == null) {
			return false;
		}
		// Shifts by the offsets and narrows to short; for example, x = 300 is stored as -255 + 300
		// = 45.
		return stroke.addTimedPoint((short) (offsetX + x), (short) (offsetY + y), level, offset);
	}
	@Override
	public Page getPage(int pageIndex) {
		// Indexes follow pageAddresses, which is in sorted order once readHeader finishes.
		if (pageIndex < pageAddresses.size()) {
			return (Page) pagesByAddress.get(pageAddresses.get(pageIndex));
		}
		return null;
	}

	public PgcReader(InputStream aStream, String deviceId) throws IOException {
		super();
		input = new PayloadReader(aStream);
		reader = new DataInputStream(input);
		offsetX = -255;
		offsetY = -255;
		// The whole stream is consumed here, so a constructed reader already holds every page.
		readHeader(deviceId);
	}

	private void readHeader(String deviceId) throws IOException {
		byte version = reader.readByte();
		// A version or devcode byte of 0x80 or above reads as negative and is rejected before the
		// version check.
		if (version < 0) {
			throw new IOException("Not a PGC file");
		}
		byte devcode = reader.readByte();
		if (devcode < 0) {
			throw new IOException("Not a PGC file");
		}
		if (version != 1) {
			throw new IOException("Only PGC data format 1.x is supported");
		}
		short requestHeaderSize = reader.readShort();
		// Any extra bytes beyond what is read here are skipped at the end of the header, so the
		// page records start where the header says.
		if (requestHeaderSize < 24) {
			throw new IOException("Request header wrong size");
		}
		reader.readLong();
		reader.readShort();
		short pageHeaderSize = reader.readShort();
		// The fields read per page come to 15 bytes (8-byte address, 4-byte size, 1-byte
		// colorspace, 2-byte pidget count); the rest of a larger header is skipped.
		if (pageHeaderSize < 15) {
			throw new IOException("Page header wrong size");
		}
		short pidgetHeaderSize = reader.readShort();
		if (pidgetHeaderSize < 2) {
			throw new IOException("Pidget header wrong size");
		}
		short propertyHeaderSize = reader.readShort();
		if (propertyHeaderSize < 2) {
			throw new IOException("Property header wrong size");
		}
		short valueHeaderSize = reader.readShort();
		if (valueHeaderSize <= 0) {
			throw new IOException("Value header wrong size");
		}
		short pages = reader.readShort();
		short properties = reader.readShort();
		reader.skipBytes(requestHeaderSize - 24);
		int pageSize=0;
		pagesByAddress = new HashMap();
		pageAddresses = new ArrayList();
		for (int index=0;index<pages;index++) {
			long pageAddress = reader.readLong();
			// A repeated address reuses the existing page, so strokes from both records land in
			// the same group.
			Page page = (Page) pagesByAddress.get(pageAddress);
			if (page == null) {
				String sessionId = DateTimeUtils.randomUuid();
				page = new Page();
				page.setPageAddress(pageAddress);
				page.setDeviceId(deviceId);
				page.setSessionId(sessionId);
				StrokeGroup strokeList = new StrokeGroup();
				strokeList.setDeviceId(page.getDeviceId());
				strokeList.setSessionId(sessionId);
				strokeList.setSessionNo(0);
				page.addStrokeList(strokeList);
				pagesByAddress.put(pageAddress, page);
				pageAddresses.add(pageAddress);
			}
			pageSize = reader.readInt();
			byte colorspace = reader.readByte();
			short pidgets = reader.readShort();
			reader.skipBytes(pageHeaderSize - 15);
			// The page payload is read through its own PayloadReader, given the declared page
			// size.
			PayloadReader pageInput = new PayloadReader(reader, pageSize);
			PageLoader pageLoader = new PageLoader();
			pageLoader.setPageAddress(pageAddress);
			pageLoader.load(pageInput, this);
			// Each pidget record is read past: a length, the rest of its header and its strings.
			for (int pidget=0;pidget<pidgets;pidget++) {
				short length = reader.readShort();
				reader.skip(pidgetHeaderSize - 2);
				String[] strings = ValueReader.readStrings(reader, valueHeaderSize);
			}
		}
		if (sortByTime) {
			// Sorting must come first because getPage below walks the sorted order; the comparator
			// sees the original times. For example, with pages A (2 strokes) then B (1 stroke) and
			// clock t, the times become t, t+1 and t+2.
			java.util.Collections.sort(pageAddresses, new PageOrderComparator(this, pagesByAddress));
			long time = System.currentTimeMillis();
			for (int index=0;index<pageAddresses.size();index++) {
				Page page = getPage(index);
				for (int layer=0;layer<page.getStrokeCount();layer++) {
					StrokeGroup strokes = page.getStroke(layer);
					for (int stroke=0;stroke<strokes.getStrokeCount();stroke++) {
						strokes.strokeAt(stroke).time = time++;
					}
				}
			}
		} else {
			// With time sorting off, addresses are sorted by their numeric value.
			java.util.Collections.sort(pageAddresses);
		}
		//Read in properties
		propertyIds = new short[properties];
		for (int index=0;index<properties;index++) {
			Short property = new Short(reader.readShort());
			propertyIds[index] = property.shortValue();
			reader.skip(propertyHeaderSize - 2);
			String[] strings = ValueReader.readStrings(reader, valueHeaderSize);
			this.properties.put(property, strings);
		}
		// The first string of property 0 is parsed as the pen serial; without it, every page gets
		// -1. A non-numeric value throws NumberFormatException out of the constructor.
		String[] values = (String[]) this.properties.get(new Short((short) 0));
		long serial = -1;
		if (values != null) {//Pen serial
			serial = Long.parseLong(values[0]);
		}
		for (int index=0;index<pageAddresses.size();index++) {
			getPage(index).setPenSerial(serial);
		}
	}

}
