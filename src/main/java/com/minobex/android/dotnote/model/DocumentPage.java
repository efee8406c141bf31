/*
 * One entry of a notebook's page map, filled by ApiClient.getDocumentInfo and stored under
 * pageAddress64.
 */
package com.minobex.android.dotnote.model;

import com.minobex.android.dao.Row;

public final class DocumentPage implements Row {

	public int id;
	public int notebookId;
	public String pageAddress;
	public long pageAddress64;
	public int pageNumber;
	public int displayNumber;

}
