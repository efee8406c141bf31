/*
 * Holds one audio clip's link to a page: ids, a file under AppPaths.audioDir, the page address,
 * start and end times, play time and a valid flag. Two instances are equal when their audio id,
 * file name and sub id match. toXml writes the instance as one AudioInfo element.
 */
package com.minobex.document.export;

import com.minobex.android.dotnote.AppPaths;
import com.minobex.document.ink.PagePosition;
import com.minobex.xml.XmlHelper;

import java.io.File;

public final class AudioInfo extends XmlHelper {
	
	private long audioId = 0;
	private File audioFile = null;
	private int subId = 0;
	
	private long pageAddress64 = 0;
	private long audioStart = 0;
	/**
	 * pageStart and pageEnd bound the stroke times that belong to this clip, both ends included.
	 */
	private long pageStart = 0;
	private long pageEnd = 0;
	
	private int playTime = 0;
	private int playOffset = 0;
	private boolean valid = true;
	public final void markInvalid() {
		valid = false;
	}
	
	public final void setPlayTime(int aTime) {
		playTime = aTime;
	}
	public final void setPageAddress64(long value) {
		pageAddress64 = value;
	}
	public final void setIds(long audioId, int subId) {
		this.audioId = audioId;
		this.subId = subId;
	}
	public final void setTimes(long audioStart, long pageStart, long pageEnd) {
		this.audioStart = audioStart;
		this.pageStart = pageStart;
		this.pageEnd = pageEnd;
	}
	public final void setFile(File value) {
		audioFile = value;
	}
	
	/**
	 * Both instances must have a file set, because the names are compared directly.
	 */
	public final boolean isSame(AudioInfo info2) {
		if (info2 != null) {
			if (info2.audioId == audioId) {
				if (info2.audioFile.getName().equals(audioFile.getName())) {
					if (info2.subId == subId) {
						return true;
					}
				}
			}
		}
		return false;
	}
	public AudioInfo() {
		super();
	}
	public AudioInfo(long anId, String fileName, int sub, long pageAddress, long audioStart, long pageStart, long pageEnd, int aTime, boolean isValid) {
		super();
		setIds(anId, sub);
		audioFile = new File(AppPaths.audioDir, fileName);
		pageAddress64 = pageAddress;
		setTimes(audioStart, pageStart, pageEnd);
		playTime = aTime;
		valid = isValid;
	}
	public final long getAudioId() {
		return audioId;
	}
	/**
	 * Zero means "use the play time"; for example, with playTime 5000, setPlayOffset(0) stores
	 * 5000.
	 */
	public final void setPlayOffset(int value) {
		if (value == 0) {
			value = playTime;
		}
		playOffset = value;
	}
	/**
	 * Both ends are inclusive: with a range of 100 to 200, times 100 and 200 are in range and 201
	 * is not.
	 */
	public final boolean inPageRange(long time) {
		if (pageStart <= time) {
			if (pageEnd >= time) {
				return true;
			}
		}
		return false;
	}
	public final int getSubId() {
		return subId;
	}
	public final long getPageStart() {
		return pageStart;
	}
	public final long getPageEnd() {
		return pageEnd;
	}
	/**
	 * Equality uses isSame, so null and other types give false.
	 */
	@Override
	public final boolean equals(Object value) {
		if (value instanceof AudioInfo) {
			return isSame((AudioInfo) value);
		}
		return false;
	}
	public final int getPlayTime() {
		return playTime;
	}
	public final long getPageAddress64() {
		return pageAddress64;
	}
	/**
	 * The span is narrowed to int; for example, start 1000 and end 4500 give 3500.
	 */
	public final int getPageSpan() {
		return (int) (pageEnd - pageStart);
	}
	public final long getAudioStart() {
		return audioStart;
	}
	public final File getFile() {
		return audioFile;
	}
	public final String getFileName() {
		return audioFile.getName();
	}
	public final boolean isValid() {
		return valid;
	}
	/**
	 * The copy shares the same File object, and its playOffset is left at 0.
	 */
	public final AudioInfo copy() {
		AudioInfo newCopy = new AudioInfo();
		newCopy.valid = valid;
		newCopy.audioFile = audioFile;
		newCopy.setIds(audioId, subId);
		newCopy.pageAddress64 = pageAddress64;
		newCopy.playTime = playTime;
		newCopy.setTimes(audioStart, pageStart, pageEnd);
		return newCopy;
	}
	public final String toXml() {
		StringBuilder xml = new StringBuilder();
		// Writes the tag name plus ten attributes; brokenlink is "Y" when valid is true and "N"
		// otherwise.
		xml.append(String.format("      <%s%s%s%s%s%s%s%s%s%s%s />\r\n", "AudioInfo",
				attr("audioid", audioId),
				attr("audiofilename", audioFile.getName()),
				attr("subid", subId),
				attr("pageaddress64", pageAddress64),
				attr("pageaddress", new PagePosition(pageAddress64).toString()),
				attr("audiostarttime", audioStart),
				attr("pagestarttime", pageStart),
				attr("pageendtime", pageEnd),
				attr("playtime", playTime),
				attr("brokenlink", valid ? "Y" : "N")
				));
		return xml.toString();
	}
}
