/*
 * Represents one page of pen input: its stroke groups, the audio clips recorded with them, and
 * identifying data such as pen serial and page address. The page persists itself three ways: a
 * binary form through load and save, an XML form through write, toString and fromXml, and a
 * one-line index tag through toXmlTag. For playback, computeAudioTime links each stroke to the
 * audio clip whose page range covers its time, and getTotalTime adds clip lengths to drawing time.
 * The seek and advance methods then walk strokes and clips in list order and write the strokes to
 * draw, the active clip and its offset, and the play time into a shared PlaybackState. Once
 * computed, the cached times are cleared only by reset.
 */
package com.minobex.document.ink;

import android.text.TextUtils;
import android.util.Log;

import com.minobex.document.PenDocument;
import com.minobex.document.export.AudioInfo;
import com.minobex.document.export.DocumentInfo;
import com.minobex.obex.ObexInputStream;
import com.minobex.obex.ObexOutputStream;
import com.minobex.serialize.FileSerializer;
import com.minobex.serialize.Persistable;
import com.minobex.serialize.StopFlag;
import com.minobex.xml.XmlHelper;
import com.minobex.xml.XmlSaver;
import com.minobex.xml.XmlWritable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Page extends XmlHelper implements Persistable, XmlWritable,
		Comparable {

	private String version = null;
	private long penSerial = 0;
	private long pageAddress = 0;
	private String deviceId = "";
	private String sessionId = "";
	private int nVirtualPage = 0;
	private String regDate = null;
	/**
	 * Written only into the index tag by toXmlTag; neither save nor write stores it, and neither
	 * load nor fromXml reads it.
	 */
	private String DocumentName = "";
	private long originPageAddress = 0;
	private String localFilePath = null;
	private String localFileName = null;
	private String localBGPath = null;
	/**
	 * Holds StrokeGroup objects in drawing order; playback addresses them through PlaybackState
	 * positions of group index, stroke index within the group and point offset. It is public and
	 * raw-typed, so callers can change it without the time caches noticing.
	 */
	public ArrayList strokeLists = new ArrayList();
	/**
	 * Holds AudioInfo clips. Playback sums lengths by runs of equal file names (case-insensitive),
	 * so clips of one file must sit next to each other in this list.
	 */
	public ArrayList audios = new ArrayList();
	/**
	 * Cached total play time and summed audio length in ms; strokeTime 0 means not yet computed,
	 * so a page whose total really is 0 recomputes on every call.
	 */
	private long strokeTime = 0, audioTime = 0;
	/**
	 * Set by computeAudioTime once the stroke-to-clip links and audioTime are current; cleared
	 * only by reset.
	 */
	private boolean audioTimeValid = false;
	/**
	 * Set by saveTo, saveXmlTo and markModified; nothing in this class clears it, though copy
	 * carries it over.
	 */
	private boolean modified = false;
	private boolean m_log = false;
	private String tag = null;
	/**
	 * Owning document, read by getDisplayName, getSection and hasDocument; may stay null.
	 */
	private PenDocument document = null;
	/**
	 * Found lazily by getSection and then kept, even if document or pageAddress change later.
	 */
	private DocumentInfo section = null;

	/**
	 * Adds to the state every stroke, from the stored position onward, whose time is at or before
	 * playTime, and stores the position of the first later stroke. With includeUnpaged false it
	 * stops at that stroke; with it true it keeps going and also adds later strokes that have no
	 * linked clip, skipping linked ones. The stored point index is used here as a stroke index
	 * within the group. Always returns true; when no stroke is later than playTime, the position
	 * moves past the last group.
	 */
	private boolean collectUpTo(PlaybackState state, long playTime, boolean includeUnpaged, boolean resetStrokes) {
		if (resetStrokes) {
			state.clearStrokes();
		}
		// Called for its side effect: through computeAudioTime it sets each stroke's audio link,
		// which hasPage below depends on.
		getTotalTime();
		boolean pending = false;
		for (int strokeListIndex = state.getStrokeIndex(); strokeListIndex < strokeLists.size(); ++strokeListIndex) {
			StrokeGroup strokes = getStroke(strokeListIndex);
			int startStroke = 0;
			if (state.getStrokeIndex() == strokeListIndex) {
				startStroke = state.getPointIndex();
			}
			for (int strokeIndex = startStroke; strokeIndex < strokes.getStrokeCount(); ++strokeIndex) {
				Stroke stroke = strokes.getStroke(strokeIndex);
				if (stroke.time <= playTime) {
					state.addStroke(stroke);
					continue;
				}
				// Only the first late stroke sets the position, with point offset 0, so a later
				// call resumes there.
				if (!pending) {
					pending = true;
					state.setPosition(strokeListIndex, strokeIndex, 0);
				}
				if (!includeUnpaged) {
					return true;
				}
				if (stroke.hasPage()) continue;
				state.addStroke(stroke);
			}
		}
		if (!pending) {
			state.setPosition(this.strokeLists.size(), 0, 0);
		}
		return true;
	}

	/**
	 * Moves playback to the start of the page: clears the state, then picks the clip linked to the
	 * first stroke of the first group, or the first clip when the page has no groups. Returns
	 * false when there is nothing to play: no groups and no clips, or an empty first group.
	 * Example of the offset sum: clips a1 (span 3000) and a2 (span 2000) from file f, then a3 from
	 * file g; seeking to a3 adds only a2's span, the last clip seen before the file name changed,
	 * so nCalc = 2000.
	 */
	public final boolean seekByPage(PlaybackState state) {
		AudioInfo audioInfoAt;
		Stroke stroke = null;
		if (this.m_log) {
			Log.i("com.minobex.document.util.Page", "SeekByPage  " + this.pageAddress);
		}
		state.reset(true);
		// A change of page pauses the state unless no page was started yet (start time 0); the
		// page address then becomes the start time.
		if (state.getStartTime() != this.pageAddress) {
			long lStart = state.getStartTime();
			if (lStart != 0) {
				state.setPaused(true);
			}
			state.setStartTime(this.pageAddress);
		}
		if (this.strokeLists.size() == 0) {
			if (this.audios.size() != 0) {
				audioInfoAt = (AudioInfo)this.audios.get(0);
			} else {
				return false;
			}
		} else {
			StrokeGroup StrokesAtFirst = this.getStroke(0);
			if (StrokesAtFirst.getStrokeCount() == 0) {
				return false;
			}
			stroke = StrokesAtFirst.getStroke(0);
			// A first stroke with no linked clip leads to the no-audio branch below, with play
			// time 0.
			audioInfoAt = stroke.hasPage() ? stroke.getPage() : null;
		}
		if (audioInfoAt != null) {
			String prevFile = "";
			int nAudioTime = 0;
			int nCalc = 0;
			for (int nAudio = 0; nAudio < this.audios.size(); ++nAudio) {
				AudioInfo ai = (AudioInfo)this.audios.get(nAudio);
				if (!prevFile.equalsIgnoreCase(ai.getFileName())) {
					nCalc += nAudioTime;
				}
				if (ai.isSame(audioInfoAt)) break;
				prevFile = ai.getFileName();
				nAudioTime = ai.getPageSpan();
			}
			// The clip begins at its page start, which lies page start minus audio start into the
			// audio file.
			state.setPage(audioInfoAt, (int)(audioInfoAt.getPageStart() - audioInfoAt.getAudioStart()));
			state.setPlayTime(state.getDelta() + nCalc);
			if (this.m_log) {
				Log.i("com.minobex.document.util.Page", "SeekByPage Audio " + state.getDelta() + " " + state.getPlayTime());
			}
		} else {
			state.setPage(null, 0);
			state.setPlayTime(0L);
		}
		return true;
	}

	/**
	 * Takes the largest audio id and multiplies it by 1000 for Date, which reads milliseconds
	 * since the epoch, so ids are treated as seconds. Returns null when there are no clips.
	 */
	public final Date getLastAudioDate() {
		if (this.audios.size() != 0) {
			long lDate = 0L;
			for (int n = 0; n < this.audios.size(); ++n) {
				AudioInfo ai = (AudioInfo)this.audios.get(n);
				lDate = Math.max(lDate, ai.getAudioId());
			}
			return new Date(lDate * 1000L);
		}
		return null;
	}

	/**
	 * The list is new, but the Stroke objects in it are the same ones the groups hold.
	 */
	public final ArrayList getAllStrokes() {
		ArrayList total = new ArrayList();
		for (int n = 0; n < this.strokeLists.size(); ++n) {
			StrokeGroup sg = this.getStroke(n);
			total.addAll(sg.strokes);
		}
		return total;
	}

	public final ArrayList getAudios() {
		return this.audios;
	}

	public final boolean addAudio(AudioInfo ai) {
		return this.audios.add(ai);
	}

	public final boolean addStrokeList(StrokeGroup sl) {
		return this.strokeLists.add(sl);
	}

	/**
	 * Clears the clips and both time caches but keeps the strokes; their old audio links stay
	 * until computeAudioTime runs again.
	 */
	public final void reset() {
		this.audios.clear();
		this.strokeTime = 0;
		this.audioTime = 0;
		this.audioTimeValid = false;
	}

	/**
	 * Relies on StrokeGroup's natural ordering.
	 */
	public final void sortStrokes() {
		Collections.sort(this.strokeLists);
	}

	/**
	 * Returns the time of the last stroke in the last group, or 0 when there are no groups or the
	 * last group is empty; earlier groups are not checked.
	 */
	public final long getLastStrokeTime() {
		long lstroke = 0;
		if (this.strokeLists.size() != 0) {
			StrokeGroup sg = this.getStroke(this.strokeLists.size() - 1);
			if (sg.getStrokeCount() != 0) {
				if (sg.getStrokeCount() != 0) {
					Stroke st = sg.getStroke(sg.getStrokeCount() - 1);
					lstroke = st.time;
				}
			}
		}
		return lstroke;
	}

	/**
	 * Uses the pen serial text when there is no document or the document type is "correct" in any
	 * case, otherwise the document's pen name.
	 */
	public final String getDisplayName() {
		return this.document == null ? this.getPenSerialText() : (this.document.getDocumentType().equalsIgnoreCase("correct") ? this.getPenSerialText() : this.document.getPenName());
	}

	/**
	 * Derives the name from the last component of localFilePath on first use and caches it;
	 * localFilePath must be set by then, since new File(null) throws NullPointerException.
	 */
	public final String getFileName() {
		if (this.localFileName == null || this.localFileName.length() == 0) {
			File file = new File(this.localFilePath);
			this.localFileName = file.getName();
		}
		return this.localFileName;
	}

	public final long getAudioTime() {
		this.computeAudioTime();
		return this.audioTime;
	}

	/**
	 * Total is summed audio length plus the drawing time of strokes that have points and no linked
	 * clip; linked strokes add nothing beyond their clip's own length. Example: unlinked strokes
	 * of 60 and 61 points add 250 + 500 = 750 ms.
	 */
	public final synchronized long getTotalTime() {
		if (this.strokeTime == 0) {
			int nStrokeCount = 0;
			this.computeAudioTime();
			long lTimeStroke = 0L;
			for (int n = 0; n < this.strokeLists.size(); ++n) {
				StrokeGroup sg = this.getStroke(n);
				for (int i = 0; i < sg.getStrokeCount(); ++i) {
					Stroke stroke = sg.getStroke(i);
					nStrokeCount = stroke.getPointCount();
					if (nStrokeCount <= 0 || stroke.hasPage()) continue;
					// every started block of 60 points takes 250 ms to draw
					lTimeStroke += ((nStrokeCount - 1) / 60 + 1) * 250L;
				}
			}
			this.strokeTime = this.audioTime + lTimeStroke;
			if (this.m_log) {
				Log.i("com.minobex.document.util.Page", "Page.GetStrokeTime() : Stroke " + lTimeStroke + ", Audio " + this.audioTime + " Total : " + this.strokeTime);
			}
		}
		return this.strokeTime;
	}

	/**
	 * First links every stroke to the first clip that has this page's address and whose page range
	 * covers the stroke time, clearing the link when none does. Then sums play time over the
	 * clips, counting a clip only when its file name differs from the one before it. Example:
	 * clips from files f (5000 ms), f (5000 ms), g (3000 ms) give 8000 ms, while f, g, f would
	 * count f twice.
	 */
	public final void computeAudioTime() {
		if (this.audioTimeValid) return;
		int nAudioTargetIndex = 0;
		this.audioTime = 0;
		for (int strokeListIndex = 0; strokeListIndex < this.strokeLists.size(); ++strokeListIndex) {
			StrokeGroup sg = this.getStroke(strokeListIndex);
			for (int strokeIndex = 0; strokeIndex < sg.getStrokeCount(); ++strokeIndex) {
				Stroke stroke = sg.getStroke(strokeIndex);
				long lCurTime = stroke.time;
				AudioInfo di = null;
				for (int n = 0; n < this.audios.size(); ++n) {
					AudioInfo di2 = (AudioInfo)this.audios.get(n);
					if (di2.getPageAddress64() == this.pageAddress && di2.inPageRange(lCurTime)) {
						di = di2;
						break;
					}
				}
				stroke.setPage(di);
			}
		}
		String szFileName = "";
		int nAudioCount = this.audios.size();
		while (nAudioCount-- > 0) {
			AudioInfo di2 = (AudioInfo)this.audios.get(nAudioTargetIndex);
			if (!szFileName.equalsIgnoreCase(di2.getFileName())) {
				szFileName = di2.getFileName();
				this.audioTime += di2.getPlayTime();
			}
			nAudioTargetIndex = nAudioTargetIndex + 1;
		}
		// The result is cached only when there are stroke groups, so a page with clips but no
		// strokes recomputes on each call.
		if (this.strokeLists.size() != 0) {
			this.audioTimeValid = true;
		}
		return;
	}

	@Override
	public int compareTo(Object o) {
		Page p = (Page)o;
		long op = this.pageAddress;
		long mp = p.pageAddress;
		return op > mp ? 1 : (op < mp ? -1 : 0);
	}

	/**
	 * Builds one self-closing Page element line with a six-space indent and CRLF. The origin
	 * address falls back to the page address when it is 0, in both the 64-bit and the text form;
	 * file and background are joined to prefix with a backslash, and background is empty when none
	 * is set. Calls getFileName, so a file path or name must be set.
	 */
	public final String toXmlTag(String prefix, String strDate, int nPage) {
		return String.format("      <%s%s%s%s%s%s%s%s%s%s%s%s%s%s />\r\n", "Page", attr("no", nPage), attr("virtual", nVirtualPage), attr("penserial64", penSerial), attr("pageaddress64", pageAddress), attr("documentname", DocumentName), attr("originpageaddress64", originPageAddress == 0 ? pageAddress : originPageAddress), attr("date", strDate), attr("regdate", this.regDate), attr("filename", String.valueOf(prefix) + "\\" + this.getFileName()), attr("background", TextUtils.isEmpty(this.localBGPath) ? "" : String.valueOf(prefix) + "\\" + this.localBGPath), attr("penserial", new PenSerial(penSerial).toString()), attr("pageaddress", new PagePosition(pageAddress).toString()), attr("originpageaddress", new PagePosition(originPageAddress == 0 ? pageAddress : originPageAddress).toString()));
	}

	public final void setVirtualPage(int nVirtualPage) {
		this.nVirtualPage = nVirtualPage;
	}

	/**
	 * Writes the page as XML to the file and marks the page modified on
	 * success.
	 */
	public final boolean saveXmlTo(File file) {
		if (XmlSaver.save(file, this)) {
			this.modified = true;
			return true;
		}
		return false;
	}

	/**
	 * Parses the text form with PenSerial.parse and pushes the result to every group.
	 */
	public final void setPenSerialFromText(String text) {
		this.setPenSerial(PenSerial.parse(text));
	}

	/**
	 * Reads version, page address, pen serial, device id and session id from attributes, then
	 * appends a StrokeGroup for each direct child named strokelist; other children are skipped.
	 * Existing groups are kept, and the serial is not pushed to groups as setPenSerial would.
	 * Returns false only if appending fails.
	 */
	public final boolean fromXml(Element e) {
		this.version = e.getAttribute("version");
		this.pageAddress = this.getLongAttr(e, "pageaddress64");
		this.penSerial = this.getLongAttr(e, "penserial64");
		this.deviceId = e.getAttribute("device-id");
		this.sessionId = e.getAttribute("session-id");
		Node node = e.getFirstChild();
		while (node != null) {
			if (node.getNodeName().equals("strokelist")) {
				StrokeGroup sl = new StrokeGroup();
				sl.fromXml((Element)node);
				if (!this.addStrokeList(sl)) {
					return false;
				}
			}
			node = node.getNextSibling();
		}
		return true;
	}

	/**
	 * Propagates the serial to the groups present now; groups added afterward keep their own.
	 */
	public final void setPenSerial(long penSerial) {
		this.penSerial = penSerial;
		for (int n = 0; n < this.strokeLists.size(); ++n) {
			this.getStroke(n).setPenSerial(penSerial);
		}
	}

	public final void setDocument(PenDocument document) {
		this.document = document;
	}

	/**
	 * Returns null for an index at or past the end; a negative index reaches ArrayList.get and
	 * throws IndexOutOfBoundsException.
	 */
	public final StrokeGroup getStroke(int nIndex) {
		return (StrokeGroup)(this.strokeLists.size() > nIndex ? this.strokeLists.get(nIndex) : null);
	}

	/**
	 * Rebuilds the state for a play position lPlayPos in ms: clears it, then replays the page
	 * timeline from the start, adding strokes and audio lengths until it finds the stroke, partial
	 * stroke or clip offset where lPlayPos falls. Positions outside [0, total time) return false.
	 * lCalcPlayTime tracks the elapsed timeline; curFile and nAudioTime hold the current audio
	 * file and its length not yet added; nAudioStart is where clip scanning resumes.
	 */
	public final boolean seekByPlayTime(long lPlayPos, PlaybackState state) {
		if (this.m_log) {
			Log.w("com.minobex.document.util.Page", "SeekByPlayTime " + this.pageAddress + " " + lPlayPos);
		}
		state.reset(true);
		if (lPlayPos >= 0 && this.getTotalTime() > lPlayPos) {
			if (state.getStartTime() != this.pageAddress) {
				long lStart = state.getStartTime();
				if (lStart != 0) {
					state.setPaused(true);
				}
				state.setStartTime(this.pageAddress);
			}
			long lCalcPlayTime = 0L;
			String curFile = "";
			int nAudioTime = 0;
			int nStrokeList = 0;
			AudioInfo ai = null;
			int nAudioStart = 0;
			for (; nStrokeList < this.strokeLists.size(); ++nStrokeList) {
				StrokeGroup sg = this.getStroke(nStrokeList);
				for (int nStroke = 0; nStroke < sg.getStrokeCount(); ++nStroke) {
					Stroke stroke = sg.getStroke(nStroke);
					int nPointCount = stroke.getPointCount();
					if (nPointCount <= 0) continue;
					if (stroke.hasPage()) {
						AudioInfo targetai = stroke.getPage();
						int nOutAudioLength = nAudioTime;
						String oldFile = curFile;
						// Before the stroke's own clip, earlier clips are checked: on each
						// file-name change the pending length is added, and a position inside an
						// earlier clip's span (page end minus audio start) lands in that clip.
						for (int nAudio = nAudioStart; nAudio < this.audios.size(); ++nAudio) {
							AudioInfo curai = (AudioInfo)this.audios.get(nAudio);
							if (this.m_log) {
								Log.i("com.minobex.document.util.Page", String.valueOf(nAudio) + " " + (int)(curai.getPageEnd() - curai.getAudioStart()) + " " + (int)(lPlayPos - lCalcPlayTime) + " " + lCalcPlayTime);
							}
							if (!oldFile.equalsIgnoreCase(curai.getFileName())) {
								lCalcPlayTime += nOutAudioLength;
							}
							if (curai.isSame(targetai)) {
								nAudioStart = nAudio;
								break;
							}
							int nLen = (int)(curai.getPageEnd() - curai.getAudioStart());
							int nRemain = (int)(lPlayPos - lCalcPlayTime);
							if (nRemain < nLen) {
								state.setPage(curai, nRemain);
								state.setPlayTime(lPlayPos);
								return true;
							}
							oldFile = curai.getFileName();
							nOutAudioLength = curai.getPlayTime();
						}
						// The playable length is the smaller of the clip's span and its play time:
						// span 8000 ms with play time 6000 ms gives 6000.
						int nAudioLength = (int)(targetai.getPageEnd() - targetai.getAudioStart());
						if (nAudioLength > targetai.getPlayTime()) {
							nAudioLength = targetai.getPlayTime();
						}
						int nAudioPos = (int)(lPlayPos - lCalcPlayTime);
						if (nAudioPos < nAudioLength) {
							state.setPage(targetai, nAudioPos);
							// Inside the clip: adds the strokes whose offset from the audio start
							// is within nAudioPos and stops at the first later one; reaching a
							// stroke without a clip ends the audio and sets play time to
							// lCalcPlayTime.
							for (; nStroke < sg.getStrokeCount(); ++nStroke) {
								Stroke strokeNext = sg.getStroke(nStroke);
								if (this.m_log) {
									Log.i("com.minobex.document.util.Page", "AudioTime : " + nAudioPos + " (" + nStroke + ", " + sg.getStrokeCount() + ") : " + (strokeNext.time - targetai.getAudioStart()) + " " + targetai.getPageStart() + " " + targetai.getPageEnd());
								}
								if (nAudioPos < strokeNext.time - targetai.getAudioStart()) {
									if (strokeNext.hasPage()) {
										if (this.m_log) {
											Log.i("com.minobex.document.util.Page", "Audio Play1 " + state.getDelta() + " " + state.getPlayTime());
										}
										state.setPlayTime(lPlayPos);
									} else {
										if (this.m_log) {
											Log.i("com.minobex.document.util.Page", "Audio Play2 " + state.getDelta() + " " + state.getPlayTime());
										}
										state.setPlayTime(lPlayPos);
									}
									return true;
								}
								if (!strokeNext.hasPage()) {
									state.setPage(null, 0);
									state.addStroke(strokeNext);
									state.setPosition(nStrokeList, nStroke + 1, 0);
									state.setPlayTime(lCalcPlayTime);
									return true;
								}
								state.addStroke(strokeNext);
								state.setPosition(nStrokeList, nStroke + 1, 0);
							}
							state.setPlayTime(lPlayPos);
							return true;
						}
						// The position lies past this clip: its file and length are remembered
						// once per file, then the strokes recorded during it are added.
						if (!curFile.equalsIgnoreCase(targetai.getFileName())) {
							curFile = targetai.getFileName();
							nAudioTime = targetai.getPlayTime();
							ai = targetai;
						}
						// skip the strokes recorded during this audio clip
						for (; nStrokeList < this.strokeLists.size(); ++nStrokeList) {
							StrokeGroup sgNext = this.getStroke(nStrokeList);
							for (; nStroke < sgNext.getStrokeCount(); ++nStroke) {
								Stroke strokeNext = sgNext.getStroke(nStroke);
								if (this.m_log) {
									Log.i("com.minobex.document.util.Page", "StrokeTime :" + strokeNext.time + ", " + targetai.getPageEnd() + " (" + nStroke + "/" + sg.getStrokeCount() + ")");
								}
								// First stroke after the clip's page end: moves on through the
								// following clips that end before this stroke, adding file lengths
								// at each file change, and when that change falls on the last
								// clip, its length too.
								if (strokeNext.time > targetai.getPageEnd()) {
									int nFileLength = 0;
									int nNext = nAudioStart + 1;
									while (nNext < this.audios.size()) {
										AudioInfo curai = (AudioInfo)this.audios.get(nNext);
										if (strokeNext.time <= curai.getPageEnd()) {
											break;
										}
										if (!curFile.equalsIgnoreCase(curai.getFileName())) {
											nAudioTime += nFileLength;
											curFile = curai.getFileName();
											nFileLength = curai.getPlayTime();
											if (nNext + 1 == this.audios.size()) {
												nAudioTime += nFileLength;
											}
										}
										++nNext;
										ai = curai;
									}
									if (this.m_log) {
										Log.i("com.minobex.document.util.Page", "AudioStroke End :" + strokeNext.time + ", " + targetai.getPageEnd() + " (" + nStroke + "/" + sg.getStrokeCount() + ")");
									}
									break;
								}
								state.addStroke(strokeNext);
								state.setPosition(nStrokeList, nStroke + 1, 0);
								state.setPlayTime(lPlayPos);
							}
							// An exhausted group restarts the stroke index at 0 for the next
							// group; otherwise the index steps back by one before the next group
							// is taken.
							if (nStroke == sgNext.getStrokeCount()) {
								nStroke = 0;
							} else {
								--nStroke;
							}
						}
						continue;
					}
					// Reaching a stroke without a clip closes the pending audio file: a clip from
					// another page address takes the position directly, otherwise its length joins
					// lCalcPlayTime and the page is cleared.
					if (!curFile.equalsIgnoreCase("") && nAudioTime != 0) {
						if (this.m_log) {
							Log.i("com.minobex.document.util.Page", "Add Audio Time " + lCalcPlayTime + " " + nAudioTime);
						}
						if (ai.getPageAddress64() != this.pageAddress) {
							state.setPage(ai, (int)(lPlayPos - lCalcPlayTime));
							return true;
						}
						lCalcPlayTime += nAudioTime;
						nAudioTime = 0;
						state.setPage(ai, 0);
						state.setPage(null, 0);
						++nAudioStart;
					}
					// lPlayPos falls before this stroke starts, so play time is set to the stroke
					// start.
					if (lPlayPos < lCalcPlayTime) {
						state.setPlayTime(lCalcPlayTime);
						return true;
					}
					// Example: a 150-point stroke takes 3 blocks, 750 ms. At 300 ms into it,
					// nPageStroke = (300/250 + 1) * 60 = 120, so a copy of the first 120 points is
					// added, the position keeps offset 120, and play time moves to the end of
					// block 2, 500 ms after the stroke start. At 700 ms, 180 >= 150, so the whole
					// stroke is added.
					long nStrokeSecond = (nPointCount - 1) / 60 + 1;
					if (lPlayPos - lCalcPlayTime <= 250L * nStrokeSecond) {
						int nPageStroke = ((int)((lPlayPos - lCalcPlayTime) / 250L) + 1) * 60;
						long lNextPlayTime;
						if (nPageStroke < nPointCount) {
							Stroke stroke2 = new Stroke();
							for (int nPoint = 0; nPoint < nPageStroke; ++nPoint) {
								stroke2.addPoint(stroke.getPoint(nPoint));
							}
							stroke2.setColor(stroke.color);
							stroke2.time = stroke.time;
							state.addStroke(stroke2);
							state.setPosition(nStrokeList, nStroke, nPageStroke);
							lNextPlayTime = ((nPageStroke - 1) / 60 + 1) * 250 + lCalcPlayTime;
						} else {
							state.addStroke(stroke);
							state.setPosition(nStrokeList, nStroke + 1, 0);
							lNextPlayTime = 250L * nStrokeSecond + lCalcPlayTime;
						}
						state.setPlayTime(lNextPlayTime);
						return true;
					}
					if (this.m_log) {
						Log.i("com.minobex.document.util.Page", "Add Stroke Time " + lCalcPlayTime + " " + 250L * nStrokeSecond);
					}
					// The stroke lies wholly before lPlayPos, so its full drawing time is added.
					lCalcPlayTime = 250L * nStrokeSecond + lCalcPlayTime;
					state.addStroke(stroke);
					state.setPosition(nStrokeList, nStroke + 1, 0);
				}
			}
			// Audio-only page: clips are taken in order, each adding its page span, and the first
			// whose accumulated span reaches lPlayPos becomes active with nAudioTime as its
			// offset.
			if (this.strokeLists.size() == 0 && this.audios.size() != 0) {
				long lAudioId = -1L;
				for (int nAudio = 0; nAudio < this.audios.size(); ++nAudio) {
					AudioInfo curai = (AudioInfo)this.audios.get(nAudio);
					if (nAudio == 0) {
						lAudioId = curai.getAudioId();
					}
					if (curai.getPageSpan() + lCalcPlayTime >= lPlayPos) {
						state.setPage(curai, nAudioTime);
						state.setPlayTime(lPlayPos);
						return true;
					}
					if (lAudioId != curai.getAudioId()) {
						if (nAudio != 0) {
							AudioInfo prevai = (AudioInfo)this.audios.get(nAudio - 1);
							if (this.m_log) {
								Log.i("com.minobex.document.util.Page", "AudioTime1 " + lCalcPlayTime + " " + (prevai.getPageEnd() - prevai.getAudioStart() + prevai.getPlayTime()));
							}
							lCalcPlayTime += prevai.getPageEnd() - prevai.getAudioStart() + prevai.getPlayTime();
						}
						nAudioTime = 0;
					}
					if (this.m_log) {
						Log.i("com.minobex.document.util.Page", "AudioTime2 " + lCalcPlayTime + " " + curai.getPageSpan());
					}
					nAudioTime += curai.getPageSpan();
					lCalcPlayTime += curai.getPageSpan();
				}
			}
			// All strokes passed: scans clips ending at or after the state's last time, adding
			// file lengths on file change, and activates the one whose span covers lPlayPos.
			if (nStrokeList == this.strokeLists.size() && this.audios.size() > 0) {
				if (this.m_log) {
					Log.i("com.minobex.document.util.Page", "Stroke Over " + lCalcPlayTime + " " + lPlayPos);
				}
				AudioInfo lastai = state.getPage();
				int nAudio = 0;
				while (nAudio < this.audios.size()) {
					AudioInfo curai = (AudioInfo)this.audios.get(nAudio);
					if (curai.getPageEnd() >= state.getLastTime()) {
						if (this.m_log) {
							Log.w("com.minobex.document.util.Page", lCalcPlayTime + " " + (curai.getPageEnd() - curai.getAudioStart()) + " " + lPlayPos);
						}
						if (!curFile.equalsIgnoreCase(curai.getFileName())) {
							lCalcPlayTime += nAudioTime;
							curFile = curai.getFileName();
							nAudioTime = curai.getPlayTime();
						}
						if (curai.getPageEnd() + lCalcPlayTime - curai.getAudioStart() > lPlayPos) {
							state.setPage(curai, (int)(lPlayPos - lCalcPlayTime));
							state.setPlayTime(lPlayPos);
							return true;
						}
						lastai = curai;
					}
					++nAudio;
				}
				// No clip covers lPlayPos: the state's clip, or the last one scanned, is set with
				// an offset that may lie past its end.
				state.setPage(lastai, (int)(lPlayPos - lCalcPlayTime));
				state.setPlayTime(lPlayPos);
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Advances by lDeltaTime ms, bounded by lAudioRunPos, clearing the state's stroke list first
	 * and drawing for this page.
	 */
	public final boolean advancePlayback(long lAudioRunPos, PlaybackState state, long lDeltaTime) {
		return this.computeNextStroke(lAudioRunPos, state, lDeltaTime, true, this.pageAddress);
	}

	/**
	 * Rebuilds the state at the time of its last drawn item: adds every stroke up to that time,
	 * positions after the stroke with exactly that time or before the first later one, and derives
	 * play time from the drawing time of unlinked strokes plus the lengths of audio files whose
	 * clips ended by then. Always returns true.
	 */
	public final boolean seekByPlayTimeAt(PlaybackState state) {
		long lLastTime = state.getLastTime();
		// Captured before reset(false) so the target time comes from the state as it was.
		state.reset(false);
		if (state.getStartTime() != this.pageAddress) {
			if (state.getStartTime() != 0) {
				state.setPaused(true);
			}
			state.setStartTime(this.pageAddress);
		}
		// Refreshes the stroke-to-clip links that hasPage reads below.
		this.computeAudioTime();
		long lPlayTime = 0L;
		boolean bFound = false;
		for (int nStrokeList = 0; nStrokeList < this.strokeLists.size(); ++nStrokeList) {
			StrokeGroup sg = this.getStroke(nStrokeList);
			for (int nStroke = 0; nStroke < sg.getStrokeCount(); ++nStroke) {
				Stroke stroke = sg.getStroke(nStroke);
				int nPointCount = stroke.getPointCount();
				if (nPointCount > 0) {
					if (stroke.time > lLastTime) {
						state.setPosition(nStrokeList, nStroke, 0);
						bFound = true;
						break;
					}
					state.addStroke(stroke);
					// Same drawing time as getTotalTime: 61 points give (60/60 + 1) * 250 = 500
					// ms.
					if (!stroke.hasPage()) {
						nPointCount--;
						lPlayTime += (nPointCount / 60 + 1) * 250L;
					}
					// The stroke with exactly the last time is the last one drawn; if it has a
					// clip, that clip resumes at the stroke's offset into the audio.
					if (stroke.time == lLastTime) {
						state.setPosition(nStrokeList, nStroke + 1, 0);
						if (stroke.hasPage()) {
							state.setPage(stroke.getPage(), (int)(lLastTime - stroke.getPage().getAudioStart()));
						}
						bFound = true;
						break;
					}
				}
			}
			if (bFound) {
				break;
			}
		}
		// On each file change the previous clip's play time is added, and the scan stops at the
		// first clip ending after the last time.
		int nAudioTime = 0;
		String curFile = "";
		int nAudio = 0;
		for (; nAudio < this.audios.size(); ++nAudio) {
			AudioInfo ai = (AudioInfo)this.audios.get(nAudio);
			if (!curFile.equalsIgnoreCase(ai.getFileName())) {
				lPlayTime += nAudioTime;
			}
			if (ai.getPageEnd() > lLastTime) {
				break;
			}
			nAudioTime = ai.getPlayTime();
			curFile = ai.getFileName();
		}
		// With every audio ended by then, the last file's length counts too.
		if (nAudio == this.audios.size()) {
			lPlayTime += nAudioTime;
		}
		state.setPlayTime(state.getDelta() + lPlayTime);
		return true;
	}

	/**
	 * Advances from the current play time by offsetTime ms, bounded by the page's total time.
	 */
	public final boolean seekByTime(PlaybackState state, long offsetTime) {
		return this.computeNextStroke(this.getTotalTime(), state, offsetTime, true, this.pageAddress);
	}

	/**
	 * Clears the state's strokes and collects those up to offsetTime; with back true it also adds
	 * later strokes that have no linked clip.
	 */
	public final boolean seekTo(PlaybackState state, long offsetTime, boolean back) {
		return this.collectUpTo(state, offsetTime, back, true);
	}

	/**
	 * Moves playback forward by lDeltaTime ms from the state's play time, drawing unlinked strokes
	 * at 60 points per 250 ms and letting linked strokes follow their clip's offset. Works from
	 * the stored position (group, stroke, point offset) and the active clip with its delta. When
	 * paddress differs from this page's address, unlinked strokes are neither added nor timed, and
	 * a finished clip pulls in strokes up to the next clip's page start. Returns false only when
	 * the stored group index is past the group count and the page is not audio-only with an active
	 * clip.
	 */
	public final boolean computeNextStroke(long lAudioRunPos, PlaybackState state, long lDeltaTime, boolean back, long paddress) {
		if (this.m_log) {
			Log.i("com.minobex.document.util.Page", "GetNextStroke : " + this.pageAddress + " " + state.getPlayTime() + ", " + lDeltaTime + ", " + lAudioRunPos);
		}
		if (back) {
			state.clearStrokes();
		}
		// A negative delta does nothing beyond the optional clear.
		if (lDeltaTime < 0) return true;
		long lCurrentTime = state.getPlayTime();
		long lNextTime = lCurrentTime + lDeltaTime;
		boolean bHasPage = state.hasPage();
		// An active clip is dropped when play time already exceeds the limit.
		if (bHasPage && lCurrentTime > lAudioRunPos) {
			state.setPage(null, 0);
			return true;
		}
		if (this.m_log) {
			Log.i("com.minobex.document.util.Page", state.getStrokeIndex() + ", " + state.getPointIndex() + ", " + state.getOffset() + ", " + state.getDelta() + ", " + state.getStrokes().size() + ", " + Boolean.toString(state.hasPage()));
		}
		// Work happens only while play time is below lAudioRunPos; at or past it the call returns
		// true unchanged.
		if (lCurrentTime < lAudioRunPos) {
			// Entering a different page always pauses here, unlike the seek methods, which skip
			// the pause when no page was started.
			if (state.getStartTime() != this.pageAddress) {
				state.setStartTime(this.pageAddress);
				state.setPaused(true);
			}
			int x = 0;
			for (x = state.getStrokeIndex(); x < this.strokeLists.size(); ++x) {
				StrokeGroup sg = this.getStroke(x);
				int y = 0;
				y = state.getStrokeIndex() == x ? state.getPointIndex() : 0;
				for (; y < sg.getStrokeCount(); ++y) {
					Stroke st = sg.getStroke(y);
					int nPointCount = st.getPointCount();
					// The stroke at the stored position may be partly drawn; only its points after
					// the offset count.
					if (state.getStrokeIndex() == x && state.getPointIndex() == y && state.getOffset() != 0) {
						nPointCount = st.getPointCount() - state.getOffset();
					}
					if (nPointCount <= 0) {
						continue;
					}
					if (!st.hasPage()) {
						// An unlinked stroke reached while a clip plays: the clip runs on by
						// lDeltaTime until its play time is reached, then play time snaps to the
						// clip end, the last time becomes its page end and the clip is cleared.
						if (bHasPage) {
							AudioInfo audioTarget = state.getPage();
							if (state.getDelta() == 0 && lDeltaTime == 0) return true;
							int nAudioPageRunTime = (int)(state.getDelta() + lDeltaTime);
							if (this.m_log) {
								Log.i("com.minobex.document.util.Page", "Audio Play : nAudioPageRunTime0 " + nAudioPageRunTime + ", " + audioTarget.getPlayTime());
							}
							if (nAudioPageRunTime < audioTarget.getPlayTime()) {
								state.setPage(null, nAudioPageRunTime);
								state.setPlayTime(state.getPlayTime() + lDeltaTime);
								if (!this.m_log) return true;
								Log.i("com.minobex.document.util.Page", "return -1");
								return true;
							}
							if (this.m_log) {
								Log.i("com.minobex.document.util.Page", "Audio Set 0");
							}
							// Subtracting delta and adding the clip length puts play time at the
							// clip's end even if the step overshot: play time 9000, delta 4000 and
							// clip length 5000 give 10000.
							state.setPlayTime(state.getPlayTime() - state.getDelta() + audioTarget.getPlayTime());
							state.setLastTime(audioTarget.getPageEnd());
							state.setPage(null, 0);
							if (!this.m_log) return true;
							Log.i("com.minobex.document.util.Page", "return 0");
							return true;
						}
						// Before drawing, looks for a clip that starts after the last handled time
						// but before this stroke; such a clip is started at offset 0 and the
						// stroke waits.
						if (state.getLastTime() < st.time && this.audios.size() > 0) {
							for (int nAudio = 0; nAudio < this.audios.size(); ++nAudio) {
								AudioInfo ai = (AudioInfo)this.audios.get(nAudio);
								if (ai.getAudioStart() > st.time) break;
								if (ai.getPageEnd() > state.getLastTime() && ai.getAudioStart() > state.getLastTime()) {
									if (this.m_log) {
										Log.i("com.minobex.document.util.Page", "Check Audio " + ai.getAudioStart() + ", " + st.time + " ");
									}
									if (ai.getAudioStart() < st.time) {
										if (this.m_log) {
											Log.i("com.minobex.document.util.Page", "Found & Set Audio 0 " + ai.getAudioStart() + ", " + st.time + " ");
										}
										state.setPage(ai, 0);
										return true;
									}
									break;
								}
							}
						}
						// Draws consecutive unlinked strokes from the stored one, stopping at the
						// first linked stroke or when the step is used up; lCurrentTime grows by
						// each full stroke, so lNextTime - lCurrentTime is the time left.
						for (; y < sg.getStrokeCount(); ++y) {
							Stroke st2 = sg.getStroke(y);
							int nPointCount2 = st2.getPointCount();
							if (state.getStrokeIndex() == x && state.getPointIndex() == y && state.getOffset() != 0) {
								nPointCount2 = st2.getPointCount() - state.getOffset();
							}
							if (nPointCount2 <= 0) {
								continue;
							}
							if (st2.hasPage()) break;
							long nStrokeSecond = (nPointCount2 - 1) / 60 + 1;
							if (this.m_log) {
								Log.i("com.minobex.document.util.Page", "Stroke Play " + st2.getPointCount() + ", " + nStrokeSecond);
							}
							if (lNextTime - lCurrentTime <= 250L * nStrokeSecond) {
								// Less than one 250 ms block left: nothing is drawn, and the
								// position stays on this stroke with offset 0.
								if ((int)(lNextTime - lCurrentTime) / 250 <= 0) {
									state.setPosition(x, y - 1 < 0 ? 0 : y, 0);
								} else {
									// points that fit into the elapsed time, 60 per 250 ms
									int nLastPoint = (int)(lNextTime - lCurrentTime) / 250 * 60;
									Stroke stNew = new Stroke();
									stNew.setColor(st2.color);
									int nStart = 0;
									int nPoint = 0;
									// Resuming a partial stroke starts at offset - 1, the last
									// point copied before, so the new piece joins the drawn part;
									// nLastPoint shifts by the same amount. Example: offset 120
									// with 600 ms left copies points 119 to 238.
									if (state.getStrokeIndex() == x && state.getPointIndex() == y && state.getOffset() != 0) {
										nPoint = state.getOffset() - 1;
										nLastPoint += nPoint;
										nStart = nPoint;
									}
									// A fresh stroke of at most 60 points is added whole.
									if (nPoint == 0 && st2.getPointCount() <= 60) {
										state.setPosition(x, y + 1, 0);
										if (paddress == this.pageAddress) {
											state.addStroke(st2);
										}
									} else {
										if (this.m_log) {
											Log.i("com.minobex.document.util.Page", "GetNextStroke " + nPointCount2 + " " + st2.getPointCount());
										}
										for (; nPoint < nLastPoint && nPoint < st2.getPointCount(); ++nPoint) {
											if (this.m_log) {
												Log.i("com.minobex.document.util.Page", "GetNextStroke " + nPointCount2 + " " + st2.getPointCount() + " " + nPoint);
											}
											stNew.addPoint(st2.getPoint(nPoint));
										}
										// Offset nLastPoint is stored for the next call unless the
										// stroke ended.
										if (nPoint == st2.getPointCount()) {
											state.setPosition(x, y + 1, 0);
										} else {
											state.setPosition(x, y, nLastPoint);
										}
										stNew.time = st2.time;
										if (paddress == this.pageAddress) {
											state.addStroke(stNew);
										}
									}
									if (this.m_log) {
										Log.i("com.minobex.document.util.Page", "AddStroke 1 " + (nLastPoint - nStart));
									}
									// Time advances by the blocks actually drawn: 120 points give
									// (119/60 + 1) * 250 = 500 ms.
									if (paddress == this.pageAddress) {
										lCurrentTime += ((nLastPoint - nStart - 1) / 60 + 1) * 250;
									}
								}
								state.setPlayTime(lCurrentTime);
								if (paddress == this.pageAddress) {
									return true;
								}
							}
							// The step covers the whole stroke: its full time is spent and drawing
							// goes on with the next stroke.
							if (paddress == this.pageAddress) {
								lCurrentTime += 250L * nStrokeSecond;
							}
							if (this.m_log) {
								Log.i("com.minobex.document.util.Page", "AddStroke 2");
							}
							if (paddress == this.pageAddress) {
								state.addStroke(st2);
							}
						}
						continue;
					}
					// Linked stroke: follows the active clip, or, when none is active, an earlier
					// clip found as above or this stroke's own clip.
					AudioInfo audioTarget = state.getPage();
					if (audioTarget == null) {
						for (int nAudio = 0; nAudio < this.audios.size(); ++nAudio) {
							AudioInfo ai = (AudioInfo)this.audios.get(nAudio);
							if (ai.getAudioStart() > st.time) break;
							if (ai.getPageEnd() > state.getLastTime() && ai.getAudioStart() > state.getLastTime()) {
								if (this.m_log) {
									Log.i("com.minobex.document.util.Page", "Check Audio " + ai.getAudioStart() + ", " + st.time + " ");
								}
								if (ai.getAudioStart() < st.time) {
									if (this.m_log) {
										Log.i("com.minobex.document.util.Page", "Found & Set Audio 1 " + ai.getAudioStart() + ", " + st.time + " ");
									}
									state.setPage(ai, 0);
									return true;
								}
								break;
							}
						}
						audioTarget = audioTarget == null ? st.getPage() : audioTarget;
					}
					if (this.m_log) {
						Log.i("com.minobex.document.util.Page", "Audio Play : nAudioPageRunTime1 " + state.getDelta() + " + " + lDeltaTime);
					}
					// A zero step with a clip set changes nothing.
					if (audioTarget != null && lDeltaTime == 0) return true;
					int nAudioPageRunTime = (int)(state.getDelta() + lDeltaTime);
					if (this.m_log) {
						Log.i("com.minobex.document.util.Page", "Audio Play : nAudioPageRunTime1 " + nAudioPageRunTime);
					}
					// Clip still playing: adds the linked strokes whose offset from the audio
					// start is reached and stops at the first stroke still ahead; a clip just
					// found, with none active on entry, starts at offset 0 instead of advancing.
					if (nAudioPageRunTime < audioTarget.getPlayTime()) {
						if (this.m_log) {
							Log.i("com.minobex.document.util.Page", "Audio Playing " + state.getDelta());
						}
						for (; y < sg.getStrokeCount(); ++y) {
							Stroke st2 = sg.getStroke(y);
							if (this.m_log) {
								Log.i("com.minobex.document.util.Page", "AudioTime : " + nAudioPageRunTime + "/" + audioTarget.getPlayTime() + " : " + (int)(st2.time - audioTarget.getAudioStart()));
							}
							if (nAudioPageRunTime < (int)(st2.time - audioTarget.getAudioStart())) {
								if (bHasPage) {
									if (nAudioPageRunTime > audioTarget.getPlayTime()) {
										state.setPlayTime(state.getPlayTime() - state.getDelta() + audioTarget.getPlayTime());
										state.setPage(null, audioTarget.getPlayTime());
									} else {
										state.setPage(state.getPage(), nAudioPageRunTime);
										state.setPlayTime(state.getPlayTime() + lDeltaTime);
									}
								} else {
									if (this.m_log) {
										Log.i("com.minobex.document.util.Page", "Found & Set Audio 2 " + audioTarget.getAudioStart() + ", " + st.time + " ");
									}
									state.setPage(audioTarget, 0);
								}
								if (!this.m_log) return true;
								Log.i("com.minobex.document.util.Page", "return 3 : " + state.getPlayTime());
								return true;
							}
							// An unlinked stroke inside this run ends the clip early: the stroke
							// is drawn and play time snaps to the clip end.
							if (!st2.hasPage()) {
								state.setPosition(x, y + 1, 0);
								state.addStroke(st2);
								state.setLastTime(st2.time);
								state.setPlayTime(state.getPlayTime() - state.getDelta() + audioTarget.getPlayTime());
								state.setPage(null, 0);
								if (!this.m_log) return true;
								Log.i("com.minobex.document.util.Page", "return 4");
								return true;
							}
							if (this.m_log) {
								Log.i("com.minobex.document.util.Page", "AddStroke 5 :" + x + "," + y);
							}
							state.addStroke(st2);
							state.setLastTime(st2.time);
							state.setPosition(x, y + 1, 0);
						}
						state.setPlayTime(state.getPlayTime() + lDeltaTime);
						if (!this.m_log) return true;
						Log.i("com.minobex.document.util.Page", "return 5");
						return true;
					}
					if (this.m_log) {
						Log.i("com.minobex.document.util.Page", "Audio Not Playing");
					}
					// Clip finished: strokes linked to a clip with the same file name are drawn at
					// once, and the first other stroke ends the clip with play time snapped to its
					// end.
					while (y < sg.getStrokeCount()) {
						Stroke st2 = sg.getStroke(y);
						AudioInfo nextai = st2.getPage();
						if (nextai != null && nextai.getFile().getName().equals(audioTarget.getFile().getName())) {
							state.addStroke(st2);
							state.setLastTime(st2.time);
							state.setPosition(x, y + 1, 0);
							++y;
							continue;
						}
						if (this.m_log) {
							Log.i("com.minobex.document.util.Page", "Audio \uc885\ub8cc \ucc98\ub9ac\ud574\uc900\ub2e4.");
						}
						if (state.getDelta() > audioTarget.getPlayTime()) {
							state.setPage(null, audioTarget.getPlayTime());
						}
						state.setPlayTime(state.getPlayTime() - state.getDelta() + audioTarget.getPlayTime());
						// Finds the finished clip in the list and queues the one after it; for
						// this page it waits when that clip starts after the stroke, while for
						// another page it also collects strokes up to that clip's page start.
						for (int nAudio = 0; nAudio < this.audios.size(); ++nAudio) {
							AudioInfo nowai = (AudioInfo)this.audios.get(nAudio);
							if (!audioTarget.isSame(nowai)) continue;
							// With the finished clip last in the list, no next audio is queued.
							if (++nAudio == this.audios.size()) break;
							if (paddress == this.pageAddress) {
								if (((AudioInfo)this.audios.get(nAudio)).getPageStart() > st2.time) {
									return true;
								}
								state.setPage((AudioInfo)this.audios.get(nAudio), 0);
								return true;
							}
							state.setPage((AudioInfo)this.audios.get(nAudio), 0);
							this.collectUpTo(state, ((AudioInfo)this.audios.get(nAudio)).getPageStart(), paddress != this.pageAddress, false);
							return true;
						}
						// The finished clip is last or not in the list: the stroke's own clip,
						// possibly null, becomes active.
						state.setPage(nextai, 0);
						return true;
					}
				}
				// Only the last group checks whether the active clip still runs; earlier groups
				// just move on.
				if (x + 1 != this.strokeLists.size()) continue;
				// Within the clip's span (page end minus audio start), the clip offset and play
				// time advance by the step.
				if (bHasPage) {
					AudioInfo strokeAudio = state.getPage();
					int nOldDuration = (int)(strokeAudio.getPageEnd() - strokeAudio.getAudioStart());
					int nAudioPageRunTime0 = (int)(state.getDelta() + lDeltaTime);
					if (this.m_log) {
						Log.i("com.minobex.document.util.Page", "Audio Play : nAudioPageRunTime " + nOldDuration + ", " + nAudioPageRunTime0);
					}
					if (nAudioPageRunTime0 <= nOldDuration) {
						state.setPage(state.getPage(), nAudioPageRunTime0);
						state.setPlayTime(state.getPlayTime() + lDeltaTime);
						return true;
					}
				}
				if (this.m_log) {
					Log.i("com.minobex.document.util.Page", "Stroke End ");
				}
				state.setPosition(x + 1, 0, 0);
				state.setPlayTime(lCurrentTime);
			}
			// All groups done: the active clip plays on within its span, or play time snaps to the
			// span end; then the first clip starting after the last time is started, or else the
			// clip is cleared.
			if (x == this.strokeLists.size()) {
				if (this.m_log) {
					Log.i("com.minobex.document.util.Page", "Stroke Playing End");
				}
				AudioInfo strokeAudio = state.getPage();
				if (strokeAudio != null) {
					int nOldDuration = (int)(strokeAudio.getPageEnd() - strokeAudio.getAudioStart());
					int nAudioPageRunTime0 = (int)(state.getDelta() + lDeltaTime);
					if (nAudioPageRunTime0 <= nOldDuration) {
						state.setPage(state.getPage(), nAudioPageRunTime0);
						state.setPlayTime(state.getPlayTime() + lDeltaTime);
						return true;
					}
					state.setPlayTime(state.getPlayTime() - state.getDelta() + (strokeAudio.getPageEnd() - strokeAudio.getAudioStart()));
					state.setPage(state.getPage(), nOldDuration);
				}
				for (int nAudio = 0; nAudio < this.audios.size(); ++nAudio) {
					AudioInfo nowai = (AudioInfo)this.audios.get(nAudio);
					if (nowai.getAudioStart() > state.getLastTime()) {
						if (this.m_log) {
							Log.i("com.minobex.document.util.Page", "Unrelated Audio Found");
						}
						state.setPage(nowai, 0);
						return true;
					}
				}
				state.setPage(null, 0);
				return true;
			}
			// Audio-only page with an active clip: play time advances by the step, and the clip is
			// cleared once delta plus step exceeds its play time.
			if (this.strokeLists.size() == 0 && state.hasPage()) {
				state.setPlayTime(lCurrentTime);
				AudioInfo strokeAudio = state.getPage();
				if (this.m_log) {
					Log.i("com.minobex.document.util.Page", "No Strokes " + strokeAudio.getPlayTime() + " " + state.getDelta() + " " + lDeltaTime);
				}
				if (strokeAudio.getPlayTime() < state.getDelta() + lDeltaTime) {
					state.setPlayTime(state.getPlayTime() + lDeltaTime);
					state.setPage(null, 0);
					return true;
				}
				state.setPlayTime(state.getPlayTime() + lDeltaTime);
				state.setPage(strokeAudio, (int)(state.getDelta() + lDeltaTime));
				return true;
			}
			return false;
		}
		return true;
	}

	public final StrokeGroup getStrokeGroup(int nIndex) {
		return this.getStroke(nIndex);
	}

	public final void setPageAddress(long pageAddress) {
		this.pageAddress = pageAddress;
	}

	@Override
	public final boolean load(ObexInputStream is, StopFlag stop) throws IOException {
		this.version = is.readString();
		this.setPenSerial(is.readLong());
		this.pageAddress = is.readLong();
		this.deviceId = is.readString();
		this.sessionId = is.readString();
		int nSlice = is.readInt();
		if (nSlice < 0) {
			return false;
		}
		this.strokeLists = new ArrayList();
		for (int nValueCount = 0; nValueCount < nSlice; ++nValueCount) {
			StrokeGroup sg = new StrokeGroup();
			if (!sg.load(is, stop)) {
				return false;
			}
			// The stop flag is checked after each group, so a long load can be cancelled between
			// groups; the group just read is then dropped.
			if (stop.shouldStop()) {
				if (this.m_log) {
					Log.e("com.minobex.document.util.Page", "Unserialize stop");
				}
				return false;
			}
			this.strokeLists.add(nValueCount, sg);
		}
		return true;
	}

	@Override
	public final boolean save(ObexOutputStream os) throws IOException {
		os.writeString(this.version);
		os.writeLong(this.penSerial);
		os.writeLong(this.pageAddress);
		os.writeString(this.deviceId);
		os.writeString(this.sessionId);
		os.writeInt(this.strokeLists.size());
		for (int n = 0; n < this.strokeLists.size(); ++n) {
			StrokeGroup sg = this.getStroke(n);
			if (sg.save(os)) continue;
			return false;
		}
		return true;
	}

	@Override
	public final boolean write(ObexOutputStream os) throws IOException {
		os.writeRawString(this.xmlHeader());
		os.writeRawString(String.format("<%s%s%s%s%s%s%s%s>\r\n", "page", attr("version", this.version), attr("penserial64", this.penSerial), attr("penserial", new PenSerial(this.penSerial).toString()), attr("pageaddress64", this.pageAddress), attr("pageaddress", new PagePosition(this.pageAddress).toString()), attr("device-id", this.deviceId), attr("session-id", this.sessionId)));
		for (int n = 0; n < this.strokeLists.size(); ++n) {
			StrokeGroup sg = this.getStroke(n);
			if (sg.write(os)) continue;
			return false;
		}
		os.writeRawString(String.format("</%s>\r\n", "page"));
		return true;
	}

	/**
	 * Serializes with FileSerializer; a successful save sets the modified flag, as saveXmlTo does.
	 */
	public final boolean saveTo(File file) {
		if (FileSerializer.save(file, this)) {
			this.modified = true;
			return true;
		}
		return false;
	}

	public final boolean saveToPath(String path) {
		return this.saveTo(new File(path));
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.xmlHeader());
		sb.append(String.format("<%s%s%s%s%s%s%s%s>\r\n", "page", attr("version", this.version), attr("penserial64", this.penSerial), attr("penserial", new PenSerial(this.penSerial).toString()), attr("pageaddress64", this.pageAddress), attr("pageaddress", new PagePosition(this.pageAddress).toString()), attr("device-id", this.deviceId), attr("session-id", this.sessionId)));
		for (int n = 0; n < this.strokeLists.size(); ++n) {
			StrokeGroup sg = this.getStroke(n);
			sb.append(sg.toString());
		}
		sb.append(String.format("</%s>\r\n", "page"));
		return sb.toString();
	}

	public final void setOriginPageAddress(long originpageaddress) {
		this.originPageAddress = originpageaddress;
	}

	/**
	 * Deep copy: groups are rebuilt field by field with copied strokes, and clips are copied.
	 * DocumentName, tag, document, section and the time caches are not carried over, so the copy
	 * recomputes its times and has no owning document.
	 */
	public final Page copy() {
		Page page = new Page();
		page.version = this.version;
		page.penSerial = this.penSerial;
		page.pageAddress = this.pageAddress;
		page.deviceId = this.deviceId;
		page.sessionId = this.sessionId;
		page.nVirtualPage = this.nVirtualPage;
		page.regDate = this.regDate;
		page.originPageAddress = this.originPageAddress;
		page.localFilePath = this.localFilePath;
		page.localFileName = this.localFileName;
		page.localBGPath = this.localBGPath;
		page.modified = this.modified;
		for (int nStrokeList = 0; nStrokeList < this.strokeLists.size(); ++nStrokeList) {
			StrokeGroup slCur = (StrokeGroup)this.strokeLists.get(nStrokeList);
			StrokeGroup sl = new StrokeGroup();
			sl.penSerial = slCur.penSerial;
			sl.deviceId = slCur.deviceId;
			sl.sessionId = slCur.sessionId;
			sl.sessionNo = slCur.sessionNo;
			for (int nStroke = 0; nStroke < slCur.strokes.size(); ++nStroke) {
				Stroke strokeCur = (Stroke)slCur.strokes.get(nStroke);
				Stroke stroke = strokeCur.copy();
				sl.addStroke(stroke);
			}
			page.addStrokeList(sl);
		}
		for (int nAudio = 0; nAudio < this.audios.size(); ++nAudio) {
			AudioInfo di = (AudioInfo)this.audios.get(nAudio);
			AudioInfo diCopy = di.copy();
			page.addAudio(diCopy);
		}
		return page;
	}

	public final void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public final String getDocumentName() {
		return this.DocumentName;
	}

	public final void setDocumentName(String documentName) {
		this.DocumentName = documentName;
	}

	public final void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public final void markModified() {
		this.modified = true;
	}

	public final String getBackground() {
		return this.localBGPath;
	}

	public final void setFileName(String fileName) {
		this.localFileName = fileName;
	}

	public final void setFilePath(String filePath) {
		this.localFilePath = filePath;
	}

	public final long getPenSerial() {
		return this.penSerial;
	}

	/**
	 * Returns the highest sessionNo among groups whose sessionId equals sessionID, or -1 when none
	 * match.
	 */
	public final int getMaxLayer(String sessionID) {
		int nMax = -1;
		for (int n = 0; n < this.strokeLists.size(); ++n) {
			if (!sessionID.equals(this.getStroke(n).sessionId) || nMax >= this.getStroke(n).sessionNo) continue;
			nMax = this.getStroke(n).sessionNo;
		}
		return nMax;
	}

	public final void setBackground(String bgFileName) {
		this.localBGPath = bgFileName;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	public final String getPenSerialText() {
		return new PenSerial(this.penSerial).toString();
	}

	/**
	 * Finds the first document info whose start..stop page range contains this address, both ends
	 * inclusive, and caches it; without a document, or when none matches, returns null and
	 * searches again on the next call.
	 */
	public final DocumentInfo getSection() {
		if (this.document == null) {
			return null;
		}
		if (this.section == null) {
			ArrayList infos = this.document.getDocumentInfos();
			for (int n = 0; n < infos.size(); ++n) {
				DocumentInfo di = (DocumentInfo)infos.get(n);
				if (di.getStartPageAddress() > this.pageAddress || di.getStopPageAddress() < this.pageAddress) continue;
				this.section = di;
				break;
			}
		}
		return this.section;
	}

	public final boolean hasDocument() {
		return this.document != null && this.document.hasDocumentInfos();
	}

	public final long getPageAddress() {
		return this.pageAddress;
	}

	/**
	 * Counts stroke groups, not strokes, the same as getStrokeListCount.
	 */
	public final int getStrokeCount() {
		return this.strokeLists.size();
	}

	public final int getStrokeListCount() {
		return this.strokeLists.size();
	}

	public final String getRegDate() {
		return this.regDate;
	}

	public final void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public final String getPageAddressText() {
		return new PagePosition(this.pageAddress).toString();
	}

	public final String getDeviceId() {
		return this.deviceId;
	}

	public final String getSessionId() {
		return this.sessionId;
	}

	public final int getVirtualPage() {
		return this.nVirtualPage;
	}

	/**
	 * The origin address when nonzero, else the page address, the same fallback toXmlTag uses.
	 */
	public final long getEffectiveAddress() {
		return this.originPageAddress == 0 ? this.pageAddress : this.originPageAddress;
	}

	public final String getFilePath() {
		return this.localFilePath;
	}

	public final String getTag() {
		return this.tag;
	}

	public final boolean isModified() {
		return this.modified;
	}
}
