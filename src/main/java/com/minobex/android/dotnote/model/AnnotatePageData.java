package com.minobex.android.dotnote.model;

import com.minobex.android.dao.Row;

import java.util.Date;

/**
 * One annotate_page_data row: the source notebook, pen and address of an annotated page.
 */
public final class AnnotatePageData implements Row {

	public int idx;
	public int pageDataIdx;
	public String fileGuid;
	public String documentName;
	public int displayNumber;
	public String penName;
	public String penSerial;
	public long penSerial64;
	/**
	 * The address is held both as text and as a 64-bit number; this class does not keep the two in
	 * step.
	 */
	public String pageAddress;
	public long pageAddress64;
	public Date createDate;

}
