/*
 * Orders page addresses by the last stroke time of the page each address maps to in the shared
 * map, earliest first. An address with no page sorts after one that has a page.
 */
package com.minobex.document;

import com.minobex.document.ink.Page;

import java.util.Comparator;
import java.util.HashMap;

final class PageOrderComparator implements Comparator {
	final PgcReader owner;
	private HashMap pages = null;
	PageOrderComparator(PgcReader owner, HashMap pages) {
		super();
		this.owner = owner;
		this.pages = pages;
	}

	@Override
	public final int compare(Object object0, Object object1) {
		Long address0 = (Long) object0;
		Long address1 = (Long) object1;
		Page page0 = (Page) pages.get(address0);
		Page page1 = (Page) pages.get(address1);
		// When both addresses lack a page, the first one is reported as greater.
		if (page0 == null) {
			return 1;
		}
		if (page1 == null) {
			return -1;
		}
		return Long.compare(page0.getLastStrokeTime(), page1.getLastStrokeTime());
	}
}
