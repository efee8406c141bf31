package com.minobex.android.dotnote.model;

import com.minobex.android.dao.Row;

import java.util.Date;

/**
 * One audio_info row: a recording segment linked to a page through pageDataIdx.
 */
public final class PageAudio implements Row {

	public int idx;
	public int pageDataIdx;
	public long audioId;
	public int subId;
	public long address64;
	public long playTime;
	public long audioStartTime;
	public long pageStartTime;
	public long pageEndTime;
	public boolean brokenLink;
	public String audioFilePath;
	public Date createDate;
	public Date modifyDate;

	public PageAudio() {
	}

	/**
	 * The page link is left 0; the row is claimed later by AudioInfoDao.updatePageDataByAddress.
	 */
	public PageAudio(long audioId, int subId, long address64, int playTime, long audioStartTime,
			long pageStartTime, long pageEndTime, boolean valid, String fileName) {
		this.audioId = audioId;
		this.subId = subId;
		this.address64 = address64;
		// The int playTime widens to long without loss.
		this.playTime = playTime;
		this.audioStartTime = audioStartTime;
		this.pageStartTime = pageStartTime;
		this.pageEndTime = pageEndTime;
		// The flag is stored inverted: a valid link means brokenLink is false.
		this.brokenLink = !valid;
		this.audioFilePath = fileName;
		// createDate is the construction time; modifyDate stays null until something else sets it.
		this.createDate = new Date();
	}

}
