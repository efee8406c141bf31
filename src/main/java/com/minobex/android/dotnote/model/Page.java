package com.minobex.android.dotnote.model;

import com.minobex.android.dao.Row;

/**
 * Plain data row for one page.
 */
public final class Page implements Row {

	public int id;
	public int pageNo;
	public String title;
	public long timestamp;
	public int width;
	public int height;

}
