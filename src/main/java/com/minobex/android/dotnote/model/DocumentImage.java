/*
 * Row holding a page background image's size, page numbers and notebook link;
 * ApiClient.getImageInfo fills it from the server, and buildImagePath gives the location of the
 * image file.
 */
package com.minobex.android.dotnote.model;

import com.minobex.android.dao.Row;
import com.minobex.android.dotnote.AppPaths;

import java.util.Date;

public final class DocumentImage implements Row {

	public int id;
	public int notebookId;
	public String pageAddress;
	/**
	 * Not set by ApiClient.getImageInfo.
	 */
	public String path;
	public long pageAddress64;
	public int width;
	public int height;
	public int displayNumber;
	public Date createDate;
	public int pageNumber;

	/**
	 * Builds resourceDir/fileGuid/Image/pageAddress.png, e.g. address 3 gives ".../Image/3.png"; a
	 * null pageAddress prints as "null".
	 */
	public static String buildImagePath(final Notebook notebook, final Long pageAddress) {
		return String.format("%s/%s/%s/%d.png", AppPaths.resourceDir, notebook.fileGuid, "Image", pageAddress);
	}

}
