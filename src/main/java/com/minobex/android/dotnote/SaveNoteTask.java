/*
 * Runs off the UI thread and reports through SaveCallback. The page file is written before the
 * page row's state is updated, and audio records are stored only after both succeed.
 */
package com.minobex.android.dotnote;

import android.content.Context;

import com.minobex.android.base.UiHelper;
import com.minobex.android.dotnote.database.AudioInfoDao;
import com.minobex.android.dotnote.database.PageDb;
import com.minobex.android.dotnote.model.PageAudio;
import com.minobex.android.dotnote.model.PageData;
import com.minobex.document.export.AudioInfo;
import com.minobex.document.ink.Page;
import com.minobex.document.ink.Stroke;
import com.minobex.document.ink.StrokeGroup;

import java.util.ArrayList;

/**
 * Adds strokes to page as one new stroke group, saves the page file and stores the audio
 * records.
 */
public class SaveNoteTask extends Thread {

	private PageData pageData = null;
	private Page page = null;
	/**
	 * Stroke objects, added in list order.
	 */
	private ArrayList strokes = null;
	/**
	 * AudioInfo objects; this may be null or empty, in which case no audio rows are written.
	 */
	private ArrayList audioRecords = null;
	private boolean cancelled = false;
	private Context context = null;
	private SaveCallback listener = null;

	public SaveNoteTask(
			Context context,
			PageData pageData, Page page, 
			ArrayList strokes, ArrayList audioRecords) {

		this.context = context;
		this.pageData = pageData;
		this.page = page;
		this.strokes = strokes;
		this.audioRecords = audioRecords;
	}

	public final void setListener(SaveCallback listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			DotNoteManager.setTraceEnabled(SaveNoteTask.class.getName(), true);
			if(cancelled) return;

			PageDb pageStore = new PageDb(context);
			AudioInfoDao audioStore = new AudioInfoDao(context);
			
			String sessionId = page.getSessionId();
			
			// The new group's session number is one above the highest layer already on the page
			// for this session id; for example, a max layer of 3 gives 4.
			int sessionLayer = page.getMaxLayer(sessionId);
			
			StrokeGroup group = new StrokeGroup();
			
			group.setDeviceId(UiHelper.getDeviceId(context));
			group.setSessionId(sessionId);
			group.setSessionNo(sessionLayer+1);
			// 2L is the same serial64 that AnnotateSaveTask uses for its annotation pen.
			group.setPenSerial(2L);

			for(int n=0; n<strokes.size(); n++) {
				group.addStroke((Stroke)strokes.get(n));
			}
			
			page.addStrokeList(group);
			
			if(cancelled) return;

			String bdsPath = pageData.filePath;
			// The file is saved first, so a failed write leaves the page row's state untouched.
			if(!page.saveToPath(bdsPath)) {
				throw new Exception("ERROR/ANNOTATE/SAVE/SaveBds");
			}

			if(!pageStore.updateState(pageData.id, pageData.type)) {
				throw new Exception("ERROR/ANNOTATE/SAVE/Update PageData");
			}

			// Each AudioInfo is copied field by field into a PageAudio row.
			if(audioRecords != null && audioRecords.size() > 0) {
				PageAudio record = null;
				for(int n=0; n<audioRecords.size(); n++) {
					AudioInfo audio = (AudioInfo)audioRecords.get(n);
					record = new PageAudio(
							audio.getAudioId(), 
							audio.getSubId(), 
							audio.getPageAddress64(), 
							audio.getPlayTime(),
							audio.getAudioStart(), 
							audio.getPageStart(), 
							audio.getPageEnd(), 
							audio.isValid(), 
							audio.getFileName());
					audioStore.insertAudioInfo(record);
				}
				// Called once, after all the inserts, with the page id and the page's
				// pageAddress64.
				audioStore.updatePageDataByAddress(pageData.id, pageData.pageAddress64);
			}
			if(listener != null) listener.onSuccess();
		} catch(Exception ex) {
			ex.printStackTrace();
			if(listener != null) listener.onError(ex);
		} finally {
			if(cancelled && listener != null) listener.onCancelled();
			DotNoteManager.setTraceEnabled(SaveNoteTask.class.getName(), false);
		}
	}
}
