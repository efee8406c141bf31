/*
 * Holds a document's page address range, identity and page layout. Values come from the setters or
 * from parse, which reads an XML element. toString writes them back as a DocumentInfo element.
 * That element carries both the raw 64-bit addresses and their PagePosition text forms, plus a
 * unit taken from AudioTypes.
 */
package com.minobex.document.export;

import com.minobex.document.AudioTypes;
import com.minobex.document.ink.PagePosition;
import com.minobex.xml.XmlHelper;

import org.w3c.dom.Element;

public final class DocumentInfo extends XmlHelper {
	private long startPageAddress = 0;
	private long stopPageAddress = 0;
	/**
	 * Address of the document's first page, kept apart from the start and stop range.
	 */
	private long docStartPageAddress = 0;
	private int pageStart = 0;
	private int pageCount = 0;
	private String version = null;
	private String name = null;
	private String type = null;
	public final String getVersion() {
		return version;
	}
	private int width = 0;
	private int height = 0;
	private int marginX = 0;
	private int marginY = 0;
	public final void setLayout(int width, int height, int marginX, int marginY) {
		this.width = width;
		this.height = height;
		this.marginX = marginX;
		this.marginY = marginY;
	}
	public final void setAddresses(long startPageAddress, long stopPageAddress, long documentStart, int pageStart, int pageCount) {
		this.startPageAddress = startPageAddress;
		this.stopPageAddress = stopPageAddress;
		docStartPageAddress = documentStart;
		this.pageStart = pageStart;
		this.pageCount = pageCount;
	}
	/**
	 * Any casing of "Materials" is stored as "book"; type must not be null, because it is compared
	 * before being stored.
	 */
	public final void setIdentity(String version, String name, String type) {
		this.name = name;
		this.version = version;
		if (type.compareToIgnoreCase("Materials") == 0) {
			type = "book";
		}
		this.type = type;
	}
	public final boolean parse(Element docElement) {
		if (docElement == null) {
			return false;
		}
		// The 64-bit attribute names are preferred, and the shorter names are read only when the
		// first read gives 0.
		startPageAddress = getLongAttr(docElement, "startpageaddress64");
		if (startPageAddress == 0) {
			startPageAddress = getLongAttr(docElement, "startaddress");
		}
		stopPageAddress = getLongAttr(docElement, "stoppageaddress64");
		if (stopPageAddress == 0) {
			stopPageAddress = getLongAttr(docElement, "stopaddress");
		}
		docStartPageAddress = getLongAttr(docElement, "documentstartpageaddress64");
		if (docStartPageAddress == 0) {
			docStartPageAddress = getLongAttr(docElement, "documentstart");
		}
		pageStart = getIntAttr(docElement, "pagestart");
		// DOM getAttribute returns an empty string for a missing attribute, so these strings are
		// never null after parse.
		version = docElement.getAttribute("documentversion");
		name = docElement.getAttribute("documentname");
		type = docElement.getAttribute("documenttype");
		width = getIntAttr(docElement, "documentwidth");
		height = getIntAttr(docElement, "documentheight");
		marginX = getIntAttr(docElement, "printmarginx");
		marginY = getIntAttr(docElement, "printmarginy");
		// The "printmarginex" and "printmarginey" spellings are read only when the usual names
		// give 0.
		if (marginX == 0) {
			marginX = getIntAttr(docElement, "printmarginex");
		}
		if (marginY == 0) {
			marginY = getIntAttr(docElement, "printmarginey");
		}
		pageCount = getIntAttr(docElement, "pagecount");
		// Any non-null element counts as parsed; absent numeric attributes are left at whatever
		// getIntAttr gives.
		return true;
	}
	public final String getName() {
		return name;
	}
	public final String getType() {
		return type;
	}
	public final long getStartPageAddress() {
		return startPageAddress;
	}
	public final long getStopPageAddress() {
		return stopPageAddress;
	}
	public final long getDocStartPageAddress() {
		return docStartPageAddress;
	}
	public final int getWidth() {
		return width;
	}
	public final int getHeight() {
		return height;
	}
	public final int getMarginX() {
		return marginX;
	}
	public final int getMarginY() {
		return marginY;
	}
	@Override
	public final String toString() {
		PagePosition startPosition = new PagePosition(startPageAddress);
		PagePosition stopPosition = new PagePosition(stopPageAddress);
		PagePosition documentStart = new PagePosition(docStartPageAddress);
		return String.format("    <%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s />\r\n", "DocumentInfo",
				attr("startpageaddress64", startPageAddress),
				attr("stoppageaddress64", stopPageAddress),
				attr("documentstartpageaddress64", docStartPageAddress),
				attr("documentversion", version),
				attr("documentname", name),
				attr("documenttype", type),
				attr("documentwidth", width),
				attr("documentheight", height),
				attr("printmarginx", marginX),
				attr("printmarginy", marginY),
				attr("pagestart", pageStart),
				attr("pagecount", pageCount),
				attr("startpageaddress", startPosition.toString()),
				attr("stoppageaddress", stopPosition.toString()),
				attr("documentstartpageaddress", documentStart.toString()),
				attr("unit", AudioTypes.types[0])
				);
	}
}
