/*
 * Collects pages to renumber from startId upward and save into one directory. assignFiles gives
 * page i the address startId + i, keeps the old address as its origin, and saves the page as
 * <address>.bds. For example, startId 100 with three pages gives 100.bds, 101.bds and 102.bds.
 */
package com.minobex.document;

import com.minobex.android.base.UiHelper;
import com.minobex.document.ink.Page;
import com.minobex.document.ink.PagePosition;
import com.minobex.util.DateTimeUtils;

import java.util.ArrayList;

public final class PageSet
{
	private long startId = 0;
	private ArrayList pages = new ArrayList();

	public final long getStartId() { return startId; }
	public final Page getPage(int index) { return (Page)pages.get(index); }
	public final void setStartId(long sStartId) { startId = sStartId; }
	
	public final boolean addPage(Page page) { return pages.add(page); }
	/**
	 * Stops at the first page that fails to save and returns false, leaving earlier pages already
	 * renumbered and written. Each page gets a fresh random session id, and gets the device id
	 * only when one is available.
	 */
	public final boolean assignFiles(String path)
	{
		String android_id = UiHelper.getDeviceId(null);

		for(int i = 0; i < pages.size(); i++)
		{
			Page page = getPage(i);
			page.setOriginPageAddress(page.getPageAddress());
			long pageAddress = startId + i;
			page.setPageAddress(pageAddress);
			page.setFilePath(path + "/" + new Long(pageAddress).toString() + ".bds");
			
			if(android_id != null)
				page.setDeviceId(android_id);
			
			page.setSessionId(DateTimeUtils.randomUuid());
			
			if(!page.saveToPath(page.getFilePath()))
				return false;
		}
		
		return true;
	}
	
	/**
	 * For an empty set this returns startId - 1.
	 */
	public final long getEndId() { return startId + pages.size() - 1; }
	public final String getStartAddress() { return (new PagePosition(startId)).toString(); }
	
	public final int getPageCount() { return pages.size(); }
}
