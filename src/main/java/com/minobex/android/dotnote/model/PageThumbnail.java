package com.minobex.android.dotnote.model;

import com.minobex.android.dao.Row;
import com.minobex.android.dotnote.AppPaths;

import java.util.Date;

public final class PageThumbnail implements Row {

	public int noteId;
	public int pageNo;
	public String name;
	public String path;
	public long timestamp;
	public int width;
	public int height;
	public int flags;
	public Date modifiedDate;
	public int dpi;

	/**
	 * Builds resourceDir/filePath/Image/pageNo.png, e.g. page 3 gives ".../Image/3.png"; a null
	 * pageNo prints as "null".
	 */
	public static String buildImagePath(final Notebook notebook, final Long pageNo) {
		return String.format("%s/%s/%s/%d.png", AppPaths.resourceDir, notebook.filePath, "Image", pageNo);
	}

}
