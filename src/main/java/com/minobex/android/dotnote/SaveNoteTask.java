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
 * Adds pageList strokes to page as one new stroke group, saves the page file and stores the audio
 * records.
 */
public class SaveNoteTask extends Thread {

	private PageData note = null;
	private Page page = null;
	private ArrayList pageList = null;
	private ArrayList pageRecords = null;
	private boolean cancelled = false;
	private Context context = null;
	private SaveCallback listener = null;

	public SaveNoteTask(
			Context context,
			PageData note, Page page, 
			ArrayList pageList, ArrayList pageRecords) {

		this.context = context;
		this.note = note;
		this.page = page;
		this.pageList = pageList;
		this.pageRecords = pageRecords;
	}

	public final void setListener(SaveCallback listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			DotNoteManager.setTraceEnabled(SaveNoteTask.class.getName(), true);
			if(cancelled) return;

			PageDb pageBlockStore = new PageDb(context);
			AudioInfoDao annotateDataStore = new AudioInfoDao(context);
			
			String sessionId = page.getSessionId();
			
			int sessionLayer = page.getMaxLayer(sessionId);
			
			StrokeGroup group = new StrokeGroup();
			
			group.setDeviceId(UiHelper.getDeviceId(context));
			group.setSessionId(sessionId);
			// Each save gets a session number one above the current maximum layer, so the groups
			// stay distinct.
			group.setSessionNo(sessionLayer+1);
			// The same pen serial 2 that AnnotateSaveTask registers as the annotation pen.
			group.setPenSerial(2L);

			for(int n=0; n<pageList.size(); n++) {
				group.addStroke((Stroke)pageList.get(n));
			}
			
			page.addStrokeList(group);
			
			if(cancelled) return;

			String bdsPath = note.filePath;
			if(!page.saveToPath(bdsPath)) {
				throw new Exception("ERROR/ANNOTATE/SAVE/SaveBds");
			}

			if(!pageBlockStore.updateState(note.id, note.type)) {
				throw new Exception("ERROR/ANNOTATE/SAVE/Update PageData");
			}

			if(pageRecords != null && pageRecords.size() > 0) {
				PageAudio record = null;
				for(int n=0; n<pageRecords.size(); n++) {
					AudioInfo data = (AudioInfo)pageRecords.get(n);
					record = new PageAudio(
							data.getAudioId(), 
							data.getSubId(), 
							data.getPageAddress64(), 
							data.getPlayTime(),
							data.getAudioStart(), 
							data.getPageStart(), 
							data.getPageEnd(), 
							data.isValid(), 
							data.getFileName());
					annotateDataStore.insertAudioInfo(record);
				}
				// Runs only when there were records to store.
				annotateDataStore.updatePageDataByAddress(note.id, note.pageAddress64);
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
