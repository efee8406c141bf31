/*
 * Holds a pen-recorded document as pages keyed by 64-bit page address, together with document-info
 * entries and audio records, and lets a player move a PlaybackState through the strokes and audio.
 * load reads a DOM element in a fixed order: document infos, create info, document attributes and
 * margin, then PageInfo through parsePages and PlayInfo through parseAudioInfo. Pages live in
 * pageMap, and sortedPageKeys is a sorted snapshot of its keys that getPageAt, getStartAddress,
 * getStopAddress, write and toString all index into, so sortPageKeys must run after pages are
 * added. The seek methods walk audioRecords in insertion order and use per-viewer page copies
 * cached by getPlaybackPage. write and toString turn the state back into DOTStroke markup.
 */
package com.minobex.document;

import android.text.TextUtils;
import android.util.Log;

import com.minobex.document.export.AudioInfo;
import com.minobex.document.export.DocumentInfo;
import com.minobex.document.ink.Page;
import com.minobex.document.ink.PagePosition;
import com.minobex.document.ink.PenSerial;
import com.minobex.document.ink.PlaybackState;
import com.minobex.serialize.StopFlag;
import com.minobex.xml.XmlHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PenDocument extends XmlHelper implements com.minobex.xml.XmlWritable
{
  /**
   * Page size and margins are set only through setPageLayout, either from the first DocumentInfo
   * added or from the document attributes in load.
   */
  private int      height           = 0;
  private int      width            = 0;
  private String   documentName     = null;
  private String   documentVersion  = null;
  private String   documentType     = null;
  private String   filePath         = null;
  private int      margin_x               = 0;
  private int      margin_y               = 0;
  /**
   * 64-bit serial that load either reads directly or parses from text through PenSerial.parse;
   * write emits it both raw and as PenSerial text.
   */
  private long     penSerial                  = 0;
  private String   createDate                = null;
  /**
   * Directory that load records, against which background, per-page file and audio file names are
   * resolved.
   */
  private String   baseDir                = null;
  private boolean  debugLog                = false;
  private String   penName                  = null;
  /**
   * Compared with ArchiveTypes.types[1] in parsePages; only setFileType assigns it, and load does
   * not.
   */
  private String   fileType                = "";
  /**
   * Maps a Long page address to its Page; addPage replaces any earlier page stored under the same
   * address.
   */
  private HashMap  pageMap         = new HashMap();
  /**
   * Page addresses in ascending order, rebuilt by sortPageKeys; it stays null until the first
   * sort, so index-based access needs that call first.
   */
  private Long[]   sortedPageKeys  = null;
  private ArrayList documentInfos  = new ArrayList();
  /**
   * Audio records in the order they were added; the seek methods rely on records of one audio id
   * sitting next to each other, as parseAudioInfo produces them.
   */
  protected ArrayList audioRecords        = new ArrayList();
  /**
   * Two-level cache used by getPlaybackPage: viewing page address, then shown page address, then
   * the filtered Page copy.
   */
  private HashMap  pageCopies      = new HashMap();
  /**
   * Range of effective page addresses for "correct" documents, filled lazily by updateTimeRange; a
   * minTime of 0 means not yet computed.
   */
  long        minTime        = 0;
  long        maxTime        = 0;
  /**
   * Parallel to penFileNames: index i of both lists describes one pen file, and addPenFile adds to
   * both or to neither.
   */
  private ArrayList penFileAddresses = new ArrayList();
  private ArrayList penFileNames     = new ArrayList();
  /**
   * Passed to DocumentLoader.load when pending pages are read.
   */
  StopFlag         stopFlag     = new StopFlag();

  // Returns the page at addr2 as seen from addr1; a copy holding only the audio linked to addr1 is cached.
  private Page getPlaybackPage(long addr1, long addr2) {
    // Viewing a page from itself needs no filtering, so the stored page is returned and nothing is
    // cached.
    if (addr1 == addr2) {
      return (Page)this.pageMap.get(addr2);
    }
    HashMap map = (HashMap)this.pageCopies.get(addr1);
    if (map == null) {
      map = new HashMap();
      this.pageCopies.put(addr1, map);
    }
    Page p = (Page)map.get(addr2);
    if (p == null) {
      // The copy is reset and then refilled only with the audio that belongs to addr1, so the
      // shared original page keeps all of its audio.
      p = ((Page)this.pageMap.get(addr2)).copy();
      p.setDocument(this);
      p.reset();
      ArrayList audios = ((Page)this.pageMap.get(addr2)).getAudios();
      // k is not reset per outer pass, so each scan resumes where the previous run of equal ids
      // ended. Example: ids [A,A,B], where only the first A lies on addr1: i=0 matches, k adds
      // records 0 and 1, and at k=2 the id changes after a match, so i becomes 1 and the outer
      // loop moves on to B.
      int k = 0;
      for (int i = 0; i < audios.size(); i++) {
        AudioInfo ai_info = (AudioInfo)audios.get(i);
        if (ai_info.getPageAddress64() != addr1) {
          continue;
        }
        boolean flag = false;
        for (; k < audios.size(); k++) {
          if (ai_info.getAudioId() == ((AudioInfo)audios.get(k)).getAudioId()) {
            p.addAudio((AudioInfo)audios.get(k));
            flag = true;
            continue;
          }
          if (!flag)
            continue;
          // Jumps the outer loop past the run just copied so the same run is not added twice.
          i = k - 1;
          break;
        }
      }

      // Audio timing is computed after the filtered audio is attached, so it reflects only addr1's
      // records.
      p.computeAudioTime();
      // Cached so that later playback steps from addr1 reuse the same copy and its reset state.
      map.put(addr2, p);
    }
    return p;
  }

  // Returns true if the given relative file name contains a ".." segment.
  private static boolean hasParentSegment(String name) {
    // Splits on both slash and backslash, so "../x" and "a\\..\\b" are caught, while "..." or
    // "a..b" are not, since only an exact ".." part counts.
    for (String part : name.split("[/\\\\]")) {
      if (part.equals("..")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Single place that changes width, height and margins.
   */
  private void setPageLayout(int width, int height, int margin_x, int margin_y)
  {
    this.width = width;
    this.height = height;
    this.margin_x = margin_x;
    this.margin_y = margin_y;
  }

  /**
   * Creates or updates one Page per Page element, attaches the strokes and audio from that page's
   * own file when it loads, and ends by re-sorting the page keys.
   */
  private void parsePages(Element pagesElement) throws java.io.IOException {
    NodeList nlPage = pagesElement.getElementsByTagName("Page");
    for (int page_idx = 0; page_idx < nlPage.getLength(); ++page_idx) {
      Element elPage = (Element) nlPage.item(page_idx);
      // A zero from the 64-bit attribute means it is absent or zero, so the legacy "address"
      // attribute is tried next.
      long address = getLongAttr(elPage, "pageaddress64");
      if (address == 0L) {
        address = getLongAttr(elPage, "address");
      }
      long pageAddress = address;
      // An existing page with the same address is reused, so repeated Page elements merge into one
      // page instead of replacing it.
      Page page = this.getPageByAddress(pageAddress);
      if (page == null) {
        page = new Page();
        page.setPageAddress(pageAddress);
        page.setDocument(this);
        this.addPage(page);
      }
      page.setVirtualPage(getIntAttr(elPage, "virtual"));
      page.setRegDate(elPage.getAttribute("date"));
      // The serial is taken as a number from penserial64; only when that yields 0 is the text of
      // penserial, or else penid, parsed.
      long penSerial = getLongAttr(elPage, "penserial64");
      if (penSerial == 0L) {
        String penSerial_Text = elPage.getAttribute("penserial");
        if (penSerial_Text.length() <= 0) {
          penSerial_Text = elPage.getAttribute("penid");
        }
        page.setPenSerialFromText(penSerial_Text);
      } else {
        page.setPenSerial(penSerial);
      }
      // documentType has already been set by load at this point. Only "correct" documents of
      // archive type types[1] have their background joined to baseDir, and a ".." part there
      // aborts the whole load with an IOException.
      if (this.documentType.equalsIgnoreCase("correct") && this.fileType.equalsIgnoreCase(ArchiveTypes.types[1])) {
        String bg = elPage.getAttribute("background").replace("\\", "/");
        if (hasParentSegment(bg)) {
          throw new java.io.IOException("Invalid background file name: " + bg);
        }
        page.setBackground((new StringBuilder(String.valueOf(this.baseDir))).append("/").append(bg).toString());
      } else {
        // Otherwise the background attribute is kept exactly as written.
        page.setBackground(elPage.getAttribute("background"));
      }
      // The origin address follows the same 64-bit-first fallback as the page address.
      address = getLongAttr(elPage, "originpageaddress64");
      if (address == 0L) {
        address = getLongAttr(elPage, "originpageaddress");
      }
      long origin_pageAddress = address;
      page.setOriginPageAddress(origin_pageAddress);
      page.setDocumentName(elPage.getAttribute("documentname"));
      String fileName = elPage.getAttribute("filename");
      // A page file name containing ".." is skipped silently, unlike a background name, so the
      // page keeps its attributes but gets no strokes or audio.
      if (!TextUtils.isEmpty(fileName) && !hasParentSegment(fileName)) {
        XdsPage xdsPage = new XdsPage();
        // If XdsPage.load returns false, nothing from the file is copied and the page stays as
        // built from its attributes.
        if (xdsPage.load((new StringBuilder(String.valueOf(this.baseDir))).append("/").append(fileName.replace("\\", "/")).toString()))
        {
          for (int audio_idx = 0; audio_idx < xdsPage.getAudios().size(); audio_idx++) {
            page.addAudio((AudioInfo) xdsPage.getAudios().get(audio_idx));
          }
          for (int list_idx = 0; list_idx < xdsPage.getStrokeListCount(); list_idx++) {
            page.addStrokeList(xdsPage.getStroke(list_idx));
          }
          page.setDeviceId(xdsPage.getDeviceId());
          page.setSessionId(xdsPage.getSessionId());
          page.setFilePath(xdsPage.getFilePath());
          page.setFileName(xdsPage.getFileName());
        }
      }
    }
    // Re-sorting here keeps getPageAt consistent with the pages just added.
    this.sortPageKeys();
  }

  /**
   * Groups consecutive AudioInfo elements by audioid. page_64List holds the pages that already
   * receive the group's records, and audioList holds the group's records so far. Example for one
   * group r1(P, not valid), r2(Q, valid), r3(Q, not valid): r1 puts P in the list, r2 is added to
   * P only, and r3 is added to P and then puts Q in the list, giving Q r1, r2 and r3.
   */
  private void parseAudioInfo(Element parentElement) throws java.io.IOException
  {
    NodeList nlAudioInfo = parentElement.getElementsByTagName("AudioInfo");
    ArrayList page_64List = new ArrayList();
    ArrayList audioList = new ArrayList();
    long curr_file64 = 0;
    for (int audio_idx = 0; audio_idx < nlAudioInfo.getLength(); audio_idx++) {
      Element elAi = (Element)nlAudioInfo.item(audio_idx);
      AudioInfo ai = new AudioInfo();
      ai.setIds(getLongAttr(elAi, "audioid"), this.getIntAttr(elAi, "subid"));
      // A new audio id starts a new group, so pages and records from the previous id stop
      // receiving records.
      if (curr_file64 != ai.getAudioId()) {
        page_64List.clear();
        audioList.clear();
        curr_file64 = ai.getAudioId();
      }
      String audioFileName = elAi.getAttribute("audiofilename");
      // Any ".." in an audio file name aborts the load with an IOException before a File is built
      // under baseDir.
      if (hasParentSegment(audioFileName)) {
        throw new java.io.IOException("Invalid audio file name: " + audioFileName);
      }
      ai.setFile(new File(this.baseDir, audioFileName));
      ai.setPageAddress64(getLongAttr(elAi, "pageaddress64"));
      if (ai.getPageAddress64() == 0L) {
        ai.setPageAddress64(getLongAttr(elAi, "pageaddress"));
      }
      ai.setTimes(getLongAttr(elAi, "audiostarttime"), getLongAttr(elAi, "pagestarttime"), getLongAttr(elAi, "pageendtime"));
      ai.setPlayTime(getIntAttr(elAi, "playtime"));
      ai.setPlayOffset(getIntAttr(elAi, "totalplaytime"));
      String brokenLink = elAi.getAttribute("brokenlink");
      // Only the exact value "N", in any case, triggers markInvalid; other values leave the record
      // as parsed.
      if (brokenLink != null && brokenLink.equalsIgnoreCase("N")) {
        ai.markInvalid();
      }
      // Every record goes into audioRecords in element order, which the seek methods later scan.
      this.addAudioRecord(ai);
      audioList.add(ai);
      int fileCheck = 0;
      // The new record is added to each page already joined to this group; fileCheck notes whether
      // the record's own page is one of them.
      for (int idx = 0; idx < page_64List.size(); idx++) {
        if (((Long)page_64List.get(idx)).longValue() == ai.getPageAddress64()) {
          fileCheck = 1;
        }
        this.getPageByAddress(((Long)page_64List.get(idx)).longValue()).addAudio(ai);
      }
      // A page joins the group only through a record that is not valid and whose page is not yet
      // listed; it then receives every record of the group so far, including the current one.
      if (fileCheck == 0 && !ai.isValid()) {
        page_64List.add(ai.getPageAddress64());
        for (int idx = 0; idx < audioList.size(); idx++)
          this.getPageByAddress(ai.getPageAddress64()).addAudio((AudioInfo)audioList.get(idx));
      }
    }
  }

  /**
   * For "correct" documents only, and only while minTime is 0, this takes the minimum and maximum
   * effective address over the pages in sorted order. A page that throws is skipped. maxTime
   * starts from its current value, so the result is never below it.
   */
  private void updateTimeRange()
  {
    if ((this.documentType.equalsIgnoreCase("correct")) && (this.minTime == 0L)) {
      for (int i = 0; i < this.pageMap.size(); i++) {
        try {
          if (i == 0)
            this.minTime = this.getPageAt(i).getEffectiveAddress();
          else {
            this.minTime = Math.min(this.getPageAt(i).getEffectiveAddress(), this.minTime);
          }
          this.maxTime = Math.max(this.getPageAt(i).getEffectiveAddress(), this.maxTime);
        }
        catch (Exception _ex)
        {
        }
      }
    }
  }

  /**
   * PagePosition text form of the start address, written next to the numeric form in PageInfo.
   */
  private String getStartAddressText() {
    PagePosition pp = new PagePosition(this.getStartAddress());
    return pp.toString();
  }

  private String getStopAddressText() {
    PagePosition pp = new PagePosition(this.getStopAddress());
    return pp.toString();
  }

  /**
   * Index is into the sorted keys, so index 0 is the lowest address; this needs sortPageKeys to
   * have run and an index below getPageCount.
   */
  public final Page getPageAt(int pageIndex) throws java.io.IOException
  {
    long pageAddress = this.sortedPageKeys[pageIndex].longValue();
    return this.getPageByAddress(pageAddress);
  }

  public final ArrayList getDocumentInfos() {
    return this.documentInfos;
  }

  public final void setFileType(String type)
  {
    this.fileType = type;
  }

  /**
   * Returns true as soon as any DocumentInfo's inclusive range covers address. Example: start 100
   * and stop 200 give true for 200 and false for 201.
   */
  public final boolean containsTime(long address)
  {
    boolean flag = false;
    for (int i = 0; i < this.documentInfos.size(); i++) {
      DocumentInfo di = (DocumentInfo)this.documentInfos.get(i);
      if (di.getDocStartPageAddress() > address || di.getStopPageAddress() < address)
        continue;
      flag = true;
      break;
    }

    return flag;
  }

  /**
   * Runs seekByPlayTimeAt on the page at playTime. When deltaTime equals playTime that is the
   * whole seek; otherwise the page at deltaTime is re-sought to the original last time, and the
   * first audio record whose page range covers that time becomes the current audio. The result is
   * false if that seek fails or no record covers the time.
   */
  public final boolean seekByStrokeTime(long playTime, long deltaTime, PlaybackState state) throws java.io.IOException
  {
    // Captured before seekByPlayTimeAt, which may change the state. Later seeks use this original value.
    long lastTime = state.getLastTime();
    if (debugLog) {
      Log.i("com.minobex.document.Document", (new StringBuilder("SeekByStrokeTime ")).append(playTime).append(" ").append(deltaTime).append(" ").append(state.getLastTime()).toString());
    }
    // playTime is used here as a page address, and deltaTime is used the same way further down.
    Page page = this.getPageByAddress(playTime);
    page.seekByPlayTimeAt(state);
    // A start-time change marks a page switch, so the state is paused until the player resumes.
    if (state.getStartTime() != deltaTime) {
      state.setStartTime(deltaTime);
      state.setPaused(true);
    }
    if (playTime == deltaTime) {
      if (debugLog) {
        Log.i("com.minobex.document.Document", (new StringBuilder("SeekByStrokeTime ")).append(state.getStartTime()).append(" ").append(state.getStrokes().size()).append(" ").append(state.getPlayTime()).append(" ").append(state.getDelta()).toString());
      }
      return true;
    }
    // Strokes and position are cleared so that seekTo rebuilds them from the start of the page at
    // deltaTime.
    state.clearStrokes();
    state.setPosition(0, 0, 0);
    if (!getPageByAddress(deltaTime).seekTo(state, lastTime, true)) {
      return false;
    }

    for (int ai_idx = 0; ai_idx < this.audioRecords.size(); ai_idx++) {
      AudioInfo audioinfo = (AudioInfo)this.audioRecords.get(ai_idx);

      if (audioinfo.inPageRange(lastTime))
      {
        // The offset into the audio is lastTime minus the audio start. Example: lastTime 5000 and
        // audio start 3000 give 2000.
        state.setPage(audioinfo, (int)(lastTime - audioinfo.getAudioStart()));
        state.setPlayTime(state.getPlayTime() + state.getDelta());
        if (debugLog)
          Log.i("com.minobex.document.Document", (new StringBuilder("SeekByStrokeTime2 ")).append(state.getStartTime()).append(" ").append(state.getStrokes().size()).append(" ").append(state.getPlayTime()).append(" ").append(state.getDelta()).toString());
        return true;
      }
    }

    return false;
  }

  /**
   * Advances playback by deltaTime from the page at playTime. With current audio, the position
   * inside that audio decides whether to stay on the page, cut the step at the page end or hand
   * over to the next record of the same audio. Without audio on a new page, it jumps to a later
   * record of the state's audio id or restarts the requested page. Every path not returned early
   * ends in the shared computeNextStroke step near the end.
   */
  public final boolean seekByAudioTime(long playTime, PlaybackState state, long deltaTime) throws java.io.IOException
  {
    Page page = getPageByAddress(playTime);
    if (page == null) {
      return false;
    }

    // totalTime always comes from the requested page, even when strokes are drawn from another
    // page's copy.
    long totalTime = page.getTotalTime();
    state.setPaused(false);

    if (state.hasPage())
    {
      AudioInfo ai = state.getPage();
      // Strokes are taken from the audio's page as seen from playTime, so only audio linked to
      // playTime is present on that copy.
      page = getPlaybackPage(playTime, ai.getPageAddress64());
      long audioStart = ai.getAudioStart();
      // Current position inside the page's audio span. Example: audio start 10000 and delta 2500
      // give 12500; with pageEnd 12000 the page has been run past.
      long audioPageRunTime = audioStart + state.getDelta();
      long pageEnd = ai.getPageEnd();
      if (debugLog) Log.i("com.minobex.document.Document", (new StringBuilder("Audio Play : nAudioPageRunTime ")).append(audioPageRunTime).append(", ").append(pageEnd).toString());

      if (audioPageRunTime >= pageEnd) /* 페이지를 넘어 갈경우. */
      {
        if (debugLog) Log.e("com.minobex.document.Document", (new StringBuilder("Audio Play : Need Page Change nAudioPageRunTime ")).append(audioPageRunTime).append(", ").append(pageEnd).toString());

        // Finds the first record that isSame as the current audio and looks only at the record
        // right after it; the loop breaks after that one check.
        for (int idx = 0; idx < this.audioRecords.size(); idx++) {
          if (!((AudioInfo)this.audioRecords.get(idx)).isSame(ai)) {
            continue;
          }
          idx++;

          if ((idx < this.audioRecords.size()) && (((AudioInfo)this.audioRecords.get(idx)).getAudioId() == ai.getAudioId())) {
            // A next record that is valid stays on the current page: a copy takes the current page
            // address, and clearing the state first when the file name changes makes the next
            // setPage start the new file fresh.
            if (((AudioInfo)this.audioRecords.get(idx)).isValid()) { // broken link 데이타 이다.
              if (debugLog) Log.e("com.minobex.document.Document", (new StringBuilder("Audio Play : BrokenLink ")).append(audioPageRunTime).append(", ").append(pageEnd).toString());
              AudioInfo nextAudio = ((AudioInfo)this.audioRecords.get(idx)).copy();
              nextAudio.setPageAddress64(ai.getPageAddress64());
              if (!ai.getFileName().equals(((AudioInfo)this.audioRecords.get(idx)).getFileName()))
                state.setPage(null, 0);
              state.setPage(nextAudio, state.getDelta());
              return page.advancePlayback(totalTime, state, deltaTime);
            }
            else {
              // Otherwise playback moves to the next record's page, rebasing the start time and
              // seeking the cached copy up to the old pageEnd before drawing the next stroke.
              if (debugLog) Log.e("com.minobex.document.Document", (new StringBuilder("Audio Play : 페이지가 변경되는 경우  ")).append(ai.getPageAddress64()).append(", ").append(((AudioInfo)this.audioRecords.get(idx)).getPageAddress64()).toString());
              if (!ai.getFileName().equals(((AudioInfo)this.audioRecords.get(idx)).getFileName()))
                state.setPage(null, 0);
              state.setPage((AudioInfo)this.audioRecords.get(idx), state.getDelta());
              long nextAddress = 0L;
              nextAddress = ((AudioInfo)this.audioRecords.get(idx)).getPageAddress64();
              state.setPosition(0, 0, 0);
              if (state.getStartTime() != nextAddress) {
                state.setStartTime(nextAddress);
                state.setPaused(true);
              }
              page = getPlaybackPage(playTime, nextAddress);
              page.seekTo(state, pageEnd, nextAddress != playTime);
              return page.computeNextStroke(totalTime, state, deltaTime, false, playTime);
            }
          }
          if (debugLog) Log.e("com.minobex.document.Document", (new StringBuilder("오디오가 종료된 경우")).toString());
          break;
        }
      }
      else
      {
        // When this step would cross the page end, only the remaining time is advanced. Example:
        // run time 11800, deltaTime 500 and pageEnd 12000 give a step of 200.
        if (audioPageRunTime + deltaTime > pageEnd) {
          if (debugLog) Log.e("com.minobex.document.Document", (new StringBuilder("Audio Play : Need Page Change2 nAudioPageRunTime ")).append(audioPageRunTime).append(", ").append(pageEnd).toString());
          return page.advancePlayback(totalTime, state, (int)(pageEnd - audioPageRunTime));
        }
        else if (audioPageRunTime + deltaTime < pageEnd) {
          if (debugLog) Log.e("com.minobex.document.Document", (new StringBuilder("오디오가 종료되지 않은 경우 ")).append(audioPageRunTime).append(" ").append(audioPageRunTime + deltaTime).append(" ").append(pageEnd).toString());
        }
        else {
          if (debugLog) Log.e("com.minobex.document.Document", (new StringBuilder("오디오가 종료된 경우2")).append(audioPageRunTime).append(" ").append(audioPageRunTime + deltaTime).append(" ").append(pageEnd).toString());
        }
      }

    }
    else if (playTime != state.getStartTime()) /* 오디오 파일이 없는 결우 */ {
      if (debugLog) Log.e("com.minobex.document.Document", (new StringBuilder("오디오가 없고, 페이지가 다른 경우")).toString());
      // Looks for the first record with the state's audio id, a different file name, and an audio
      // start later than the last time; a null file name becomes "" so the equals test still runs.
      long audioId = state.getAudioId();
      String fileName = state.getAudioFileName();
      if (fileName == null) {
        fileName = "";
      }
      for (int idx = 0; idx < this.audioRecords.size(); idx++) {
        AudioInfo record = (AudioInfo)this.audioRecords.get(idx);
        if ((audioId != record.getAudioId()) ||
            fileName.equals(record.getFileName()) ||
            (state.getLastTime() >= record.getAudioStart()))
          continue;
        long address = record.getPageAddress64();
        page = getPlaybackPage(playTime, address);
        if (state.getStartTime() != address) {
          state.setPosition(0, 0, 0);
          state.setStartTime(address);
          state.setPaused(true);
        }
        page.seekTo(state, state.getLastTime(), address != playTime);

        return page.computeNextStroke(totalTime, state, deltaTime, address != playTime, playTime);

      }
      // No later record was found, so playback restarts on the requested page itself from its own
      // start.
      Page requestedPage = getPlaybackPage(playTime, playTime);
      state.setPosition(0, 0, 0);
      if (state.getStartTime() != playTime) {
        state.setStartTime(playTime);
        state.setPaused(true);
      }
      requestedPage.seekTo(state, state.getLastTime(), false);

      return requestedPage.computeNextStroke(totalTime, state, deltaTime, false, playTime);
    }

    AudioInfo currentAudio = null;

    if (state.hasPage()) {
      currentAudio = state.getPage();
      if (debugLog)
        Log.e("com.minobex.document.Document", (new StringBuilder("Check Audio0 ")).append(currentAudio.getAudioId()).append(" ")
            .append(currentAudio.getSubId()).append(" ").append(page.getPageAddress()).toString());
    }

    // reSeek stays true unless the page was just sought here, which keeps computeNextStroke from
    // seeking a second time.
    boolean reSeek = true;
    // With current audio and a start time that is not this page's address, the state is rebased to
    // the page and sought to the audio's page start.
    if ((state.getStartTime() != page.getPageAddress()) && (state.hasPage())) {
      state.setStartTime(page.getPageAddress());
      state.setPaused(true);
      state.setPosition(0, 0, 0);
      page.seekTo(state, state.getPage().getPageStart(), page.getPageAddress() != playTime);
      reSeek = false;
    }

    if (page.computeNextStroke(totalTime, state, deltaTime, reSeek, page.getPageAddress())) {
      if (!state.hasPage()) return true;
      currentAudio = state.getPage();
      if (debugLog) Log.e("com.minobex.document.Document", (new StringBuilder("Check Audio ")).append(currentAudio.getAudioId()).append(" ").append(currentAudio.getSubId()).toString());
      // Sub-id 1 or a non-zero delta means the current audio still has time left on this page, so
      // nothing more is done.
      if (currentAudio.getSubId() == 1 || state.getDelta() != 0L)
      {
        if (debugLog) Log.e("com.minobex.document.Document", (new StringBuilder("오디오가 아직 남았음")).toString());
        return true;
      }
      else
      {
        // Finds the first record of the current audio id that is not valid. If it sits on another
        // page, playback jumps there with the audio cleared; if it sits on the current page, the
        // loop stops.
        for (int idx = 0; idx < this.audioRecords.size(); idx++) {
          if (((AudioInfo)this.audioRecords.get(idx)).getAudioId() != currentAudio.getAudioId()) {
            continue;
          }
          AudioInfo firstRecord = (AudioInfo)this.audioRecords.get(idx);
          if (debugLog) Log.e("com.minobex.document.Document", (new StringBuilder("Check Audio Previos Page0 ")).append(firstRecord.getAudioId()).append(" ").append(firstRecord.getSubId()).toString());
          if (!firstRecord.isValid()) {
            if (firstRecord.getPageAddress64() != state.getStartTime()) {
              if (debugLog) Log.e("com.minobex.document.Document", (new StringBuilder("Check Audio Previos Page2 ")).toString());
              long address = firstRecord.getPageAddress64();

              state.setPosition(0, 0, 0);
              if (state.getStartTime() != address) {
                state.setStartTime(address);
                state.setPaused(true);
              }
              state.setPage(null, 0);
              page = getPlaybackPage(playTime, address);
              page.seekTo(state, currentAudio.getPageStart(), playTime != address);

              return page.computeNextStroke(totalTime, state, deltaTime, false, playTime);
            }
            break;
          }

        }
        // Also reached when no record of this audio id fails isValid.
        return true;
      }
    }
    return false;
  }

  /**
   * Registers a pen file for loadPendingPages. A repeated address is rejected with false;
   * otherwise both lists grow and the list add result is returned.
   */
  public final boolean addPenFile(long address, String penFileName)
  {
    boolean flag = false;
    if (this.penFileAddresses.contains(address)) {
      flag = false;
    } else {
      this.penFileAddresses.add(address);
      flag = this.penFileNames.add(penFileName);
    }
    return flag;
  }

  @Override
  public final boolean write(com.minobex.obex.ObexOutputStream writer) throws java.io.IOException {
    writer.writeRawString(String.format("  <%s%s%s%s%s%s%s%s%s>\r\n", "DOTStroke", super.attr("filetype", ArchiveTypes.types[1]), super.attr("filename", this.filePath), super.attr("documenttype", this.documentType), super.attr("documentname", this.documentName), super.attr("documentversion", this.documentVersion), super.attr("width", this.width), super.attr("height", this.height), super.attr("unit", AudioTypes.types[0])));
    writer.writeRawString(String.format("    <%s%s%s%s />\r\n", "Margin", super.attr("x", this.margin_x), super.attr("y", this.margin_y), super.attr("unit", AudioTypes.types[0])));

    int i;

    for (i = 0; i < this.documentInfos.size(); i++) {
      writer.writeRawString(((DocumentInfo)this.documentInfos.get(i)).toString());
    }

    // An empty creation date is filled with the current time and kept in the field, so later
    // writes and toString show the same date.
    if ((this.createDate == null) || (this.createDate.length() == 0)) {
      this.createDate = com.minobex.util.DateTimeUtils.formatWithPattern("yyyy.MM.dd HH:mm:ss");
    }

    writer.writeRawString(String.format("    <%s%s%s%s%s%s%s%s />\r\n", "CreateInfo", super.attr("penserial", this.getPenSerialText()), super.attr("date", this.createDate), super.attr("penname", this.getPenName()), super.attr("penserial64", this.penSerial), super.attr("usn", this.getPenSerialText()), super.attr("id", this.getPenSerialText()), super.attr("name", this.getPenName())));
    writer.writeRawString(String.format("    <%s%s%s%s%s%s>\r\n", "PageInfo", super.attr("startpageaddress64", this.getStartAddress()), super.attr("stoppageaddress64", this.getStopAddress()), super.attr("pages", this.pageMap.size()), super.attr("startpageaddress", this.getStartAddressText()), super.attr("stoppageaddress", this.getStopAddressText())));
    // One timestamp is taken before the loop, so every page tag in this write carries the same
    // date.
    String dateTime = com.minobex.util.DateTimeUtils.formatWithPattern("yyyy.MM.dd HH:mm:ss");

    for (i = 0; i < this.pageMap.size(); i++) {
      // Page tags follow sorted order, and the loop index is passed as each page's position.
      writer.writeRawString(this.getPageAt(i).toXmlTag(this.getPenSerialText(), dateTime, i));
    }

    writer.writeRawString(String.format("    </%s>\r\n", "PageInfo"));
    writer.writeRawString(String.format("    <%s>\r\n", "PlayInfo"));

    for (i = 0; i < this.audioRecords.size(); i++) {
      writer.writeRawString(this.getAudioRecordAt(i).toXml());
    }

    writer.writeRawString(String.format("    </%s>\r\n", "PlayInfo"));
    writer.writeRawString(String.format("  </%s>\r\n", "DOTStroke"));
    return true;
  }

  public final boolean addAudioRecord(AudioInfo audioRecord)
  {
    return this.audioRecords.add(audioRecord);
  }

  /**
   * Only the first info sets layout, name, version and type; later infos are just appended. load
   * may overwrite these afterwards from the document's own attributes.
   */
  public final boolean addDocumentInfo(DocumentInfo info)
  {
    if (this.documentInfos.size() == 0) {
      this.setPageLayout(info.getWidth(), info.getHeight(), info.getMarginX(), info.getMarginY());

      this.documentName = info.getName();
      this.documentVersion = info.getVersion();
      this.documentType = info.getType();
    }

    return this.documentInfos.add(info);
  }

  /**
   * Null pages and pages with address 0 are ignored. The sorted keys are not rebuilt here, so
   * callers run sortPageKeys after adding.
   */
  public final boolean addPage(Page page)
  {
    return (page != null) && (page.getPageAddress() != 0L) && (this.pageMap.put(page.getPageAddress(), page) != null);
  }

  /**
   * Returns false when the file type is empty or types[0] but the filename is missing or contains
   * ".."; layout, pages and audio are then skipped. Other file types skip the filename check and
   * leave filePath unchanged. IOExceptions from page or audio parsing propagate.
   */
  public final boolean load(Element docElement, String baseDir)
    throws java.io.IOException
  {
    boolean fileCheck = true;

    this.baseDir = baseDir;

    NodeList nlDocInfo = docElement.getElementsByTagName("DocumentInfo");
    if (nlDocInfo != null) {
      for (int di_idx = 0; di_idx < nlDocInfo.getLength(); ++di_idx) {
        Element elDocInfo = (Element) nlDocInfo.item(di_idx);
        DocumentInfo docInfo = new DocumentInfo();
        docInfo.parse(elDocInfo);
        // Duplicates are detected only by an equal start page address.
        for (int di_idx2 = 0; di_idx2 < this.documentInfos.size(); ++di_idx2) {
          DocumentInfo d2 = (DocumentInfo)this.documentInfos.get(di_idx2);
          long startAddress = d2.getStartPageAddress();
          if (startAddress == docInfo.getStartPageAddress()) {
            docInfo = null;
            break;
          }
        }
        // A duplicate of an already known document info is skipped.
        if (docInfo != null) {
          this.addDocumentInfo(docInfo);
        }
      }
    }

    NodeList nlCreateInfo = docElement.getElementsByTagName("CreateInfo");
    // Only the first CreateInfo element is read; its serial follows the same 64-bit-first fallback
    // as page serials.
    if (nlCreateInfo.getLength() != 0) {
      Element elCreateInfo = (Element) nlCreateInfo.item(0);
      long penSerial_64 = getLongAttr(elCreateInfo, "penserial64");
      if (penSerial_64 == 0) {
        String penSerial = elCreateInfo.getAttribute("penserial");
        if (penSerial.length() <= 0) {
          penSerial = elCreateInfo.getAttribute("penid");
        }
        this.setPenSerial(penSerial);
      } else {
        this.penSerial = penSerial_64;
      }
      this.createDate = elCreateInfo.getAttribute("date");
      this.penName = elCreateInfo.getAttribute("penname");
    }
    // The document type is set here, before parsePages and getStartAddress compare it, and falls
    // back to the "type" attribute.
    this.documentType = docElement.getAttribute("documenttype");
    if (this.documentType.length() <= 0) {
      this.documentType = docElement.getAttribute("type");
    }

    String fileType = docElement.getAttribute("filetype");
    if (fileType.length() <= 0 || fileType.compareTo(ArchiveTypes.types[0]) == 0) {
      String fileName = docElement.getAttribute("filename");
      if (fileName != null && fileName.length() > 0 && !hasParentSegment(fileName)) {
        // The filename is resolved against baseDir and stored as an absolute path.
        fileName = (new File(baseDir, fileName)).getAbsolutePath();
        this.filePath = fileName;
      } else {
        fileCheck = false;
      }
    }
    if (fileCheck) {
      this.documentName  = docElement.getAttribute("documentname");
      this.documentVersion = docElement.getAttribute("documentversion");
      NodeList nlMargin = docElement.getElementsByTagName("Margin");
      // Without a Margin element, both margins become 0; otherwise the first Margin supplies x and
      // y.
      if (nlMargin.getLength() == 0) {
        this.setPageLayout(getIntAttr(docElement, "width"), getIntAttr(docElement, "height"), 0, 0);
      } else {
        Element elMargin = (Element) nlMargin.item(0);
        this.setPageLayout(getIntAttr(docElement, "width"), getIntAttr(docElement, "height"), getIntAttr(elMargin, "x"), getIntAttr(elMargin, "y"));
      }
    }
    if (fileCheck) {
      NodeList pageInfo = docElement.getElementsByTagName("PageInfo");
      if (pageInfo.getLength() != 0) {
        this.parsePages((Element) pageInfo.item(0));
      }
      NodeList playInfo = docElement.getElementsByTagName("PlayInfo");
      if (playInfo.getLength() != 0) {
        this.parseAudioInfo((Element) playInfo.item(0));
        // Audio time is computed for every page only after all records are attached, since
        // parseAudioInfo can add records to a page more than once.
        for (int page_idx = 0; page_idx < pageMap.size(); page_idx++) {
          this.getPageAt(page_idx).computeAudioTime();
        }
      }
    }
    return fileCheck;
  }

  public final AudioInfo getAudioRecordAt(int audioIndex)
  {
    return (AudioInfo)this.audioRecords.get(audioIndex);
  }

  /**
   * Returns null when no page has this address; several callers use the result without checking.
   */
  public Page getPageByAddress(long address) throws java.io.IOException
  {
    return (Page)this.pageMap.get(address);
  }

  public final void setPenSerial(String penSerial) {
    this.penSerial = PenSerial.parse(penSerial);
  }

  public final boolean hasDocumentInfos()
  {
    return (this.documentInfos.size() > 0);
  }

  /**
   * Seeks the page at startAddress to playTime, returning false for a negative time, an unknown
   * page or a failed page seek. If the resulting audio belongs to another page, the state is
   * rebased to that page, or, for a valid audio, to the page of the nearest record at or before
   * it, scanning backwards, that is not valid.
   */
  public final boolean seekByPlayTime(long startAddress, long playTime, PlaybackState state)
    throws java.io.IOException
  {
    if (debugLog) Log.w("com.minobex.document.Document", (new StringBuilder("SeekByPlayTime ")).append(playTime).toString());
    if (playTime < 0L) {
      return false;
    }
    Page page = getPageByAddress(startAddress);
    if (page == null) {
      return false;
    }
    if (page.seekByPlayTime(playTime, state)) {
      if (state.hasPage()) {
        AudioInfo ai = state.getPage();
        if (debugLog) Log.e("com.minobex.document.Document", (new StringBuilder("SeekStroke ")).append(state.getStartTime()).append(" ").append(ai.getFileName()).append(" ").append(ai.getSubId()).append(" ").append(ai.getAudioStart()).append(" ").append(ai.getPageEnd()).append(" ").append(state.getDelta()).append(" ").append(state.getPlayTime()).append(" ").append(state.getLastTime()).toString());
        if (state.getStartTime() != ai.getPageAddress64()) {
          long address = ai.getPageAddress64();
          AudioInfo audioCopy = ai.copy();
          if (ai.isValid()) {
            boolean prevCheck = false;
            // Scanning backwards, prevCheck turns on at the record matching the current audio, and
            // the first record from there on that is not valid supplies the page address for a
            // rebased copy.
            for (int ai_idx = this.audioRecords.size() - 1; ai_idx >= 0; ai_idx--) {
              AudioInfo record = (AudioInfo)this.audioRecords.get(ai_idx);
              if (ai.isSame(record))
                prevCheck = true;
              if ((!prevCheck) || (record.isValid()))
                continue;
              address = record.getPageAddress64();
              audioCopy.setPageAddress64(address);
              state.setPage(audioCopy, state.getDelta());
              break;
            }
          }
          Page audioPage = getPageByAddress(address);
          state.setStartTime(address);
          state.setPosition(0, 0, 0);
          state.setPaused(true);
          // The target page is re-sought to audio start plus delta. Example: 3000 and 700 seek to
          // 3700.
          audioPage.seekTo(state, ai.getAudioStart() + state.getDelta(), true);
        }
      }
      return true;
    }
    return false;
  }

  /**
   * "correct" documents report the lowest effective address from updateTimeRange; the others
   * report the lowest page key, which needs at least one sorted page.
   */
  public final long getStartAddress()
  {
    if (this.documentType.equalsIgnoreCase("correct")) {
      this.updateTimeRange();
      return this.minTime;
    }

    return this.sortedPageKeys[0].longValue();
  }

  public final void setPenName(String penName) {
    this.penName = penName;
  }

  /**
   * Mirrors getStartAddress: the highest effective address for "correct" documents, otherwise the
   * last sorted key.
   */
  public final long getStopAddress()
  {
    if (this.documentType.equalsIgnoreCase("correct")) {
      this.updateTimeRange();
      return this.maxTime;
    }
    return this.sortedPageKeys[(this.sortedPageKeys.length - 1)].longValue();
  }

  public final String getDocumentType() {
    return this.documentType;
  }

  public final String getDocumentName()
  {
    return this.documentName;
  }

  public final String getFilePath() {
    return this.filePath;
  }

  public final int getWidth()
  {
    return this.width;
  }

  public final int getHeight() {
    return this.height;
  }

  public final int getMarginX() {
    return this.margin_x;
  }

  public final int getMarginY() {
    return this.margin_y;
  }

  public final long getPenSerial() {
    return this.penSerial;
  }

  /**
   * Text form of the numeric serial, used for several attributes in write and toString.
   */
  public final String getPenSerialText() {
    PenSerial ps = new PenSerial(this.penSerial);
    return ps.toString();
  }

  public final String getPenName()
  {
    // A serial of 2 always yields the fixed name, whatever penName holds.
    if (this.penSerial == 2)
      return "Mouse Pen";
    else
      return this.penName;
  }

  public final int getPageCount() {
    return this.pageMap.size();
  }

  /**
   * Sorts addresses in ascending numeric Long order; parsePages and loadPendingPages call it after
   * adding pages.
   */
  public final void sortPageKeys()
  {
    this.sortedPageKeys = (Long[])this.pageMap.keySet().toArray(new Long[this.pageMap.size()]);
    Arrays.sort(this.sortedPageKeys);
  }

  public final int getAudioRecordCount()
  {
    return this.audioRecords.size();
  }

  /**
   * Loads a page for each registered pen file whose non-zero address has no page yet, attaching
   * every audio record before the file is read. A failed DocumentLoader.load or an IOException
   * returns false at once without re-sorting, while pages added earlier in the loop stay in the
   * map. addPage drops a loaded page whose address is still 0.
   */
  public final boolean loadPendingPages() {
    boolean result = false;
    try {
      for (int idx = 0; idx < this.penFileAddresses.size(); idx++) {
        long address = (Long) this.penFileAddresses.get(idx);
        if (address != 0) {
          Page page = getPageByAddress(address);
          if (page == null) {
            page = new Page();
            page.setDocument(this);
            for (int idx2 = 0; idx2 < this.audioRecords.size(); idx2++) {
              page.addAudio((AudioInfo) this.audioRecords.get(idx2));
            }
            if (!DocumentLoader.load((String) this.penFileNames.get(idx), page, stopFlag)) {
              return result;
            }
            this.addPage(page);
          }
        }
      }
      this.sortPageKeys();
      return true;
    } catch (java.io.IOException _ex) {
      return result;
    }
  }

  @Override
  public String toString()
  {
    StringBuffer sbResult = new StringBuffer();
    sbResult.append(String.format("  <%s%s%s%s%s%s%s%s%s>\r\n", "DOTStroke", super.attr("filetype", ArchiveTypes.types[1]), super.attr("filename", this.filePath), super.attr("documenttype", this.documentType), super.attr("documentname", this.documentName), super.attr("documentversion", this.documentVersion), super.attr("width", this.width), super.attr("height", this.height), super.attr("unit", AudioTypes.types[0])));

    for (int i = 0; i < this.documentInfos.size(); i++) {
      sbResult.append(((DocumentInfo)this.documentInfos.get(i)).toString());
    }

    sbResult.append(String.format("    <%s%s%s%s/>\r\n", "Margin", super.attr("x", this.margin_x), super.attr("y", this.margin_y), super.attr("unit", AudioTypes.types[0])));

    // Shares the date-fill rule with write, so calling toString can also set createDate.
    if ((this.createDate == null) || (this.createDate.length() == 0)) {
      this.createDate = com.minobex.util.DateTimeUtils.formatWithPattern("yyyy.MM.dd HH:mm:ss");
    }

    sbResult.append(String.format("    <%s%s%s%s%s%s%s%s/>\r\n", "CreateInfo", super.attr("penserial", this.getPenSerialText()), super.attr("penserial64", this.penSerial), super.attr("date", this.createDate), super.attr("penname", this.getPenSerialText()), super.attr("usn", this.getPenSerialText()), super.attr("id", this.getPenSerialText()), super.attr("name", this.getPenSerialText())));
    sbResult.append(String.format("    <%s%s%s%s%s%s>\r\n", "PageInfo", super.attr("startpageaddress64", this.getStartAddress()), super.attr("startpageaddress", this.getStartAddressText()), super.attr("stoppageaddress64", this.getStopAddress()), super.attr("stoppageaddress", this.getStopAddressText()), super.attr("pages", this.pageMap.size())));

    for (int i = 0; i < this.pageMap.size(); i++) {
      try {
        sbResult.append(this.getPageAt(i).toXmlTag(this.getPenSerialText(), "Dated", i));
      }
      catch (java.io.IOException _ex) {
      }
    }

    sbResult.append(String.format("    </%s>\r\n", "PageInfo"));
    sbResult.append(String.format("  </%s>\r\n", "DOTStroke"));

    return sbResult.toString();
  }
}
