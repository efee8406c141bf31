/*
 * Saves a streaming session and then closes the viewer, holding the activity's stateLock so the
 * save cannot overlap other code that locks the same object. It turns streaming off and saves
 * unsaved pages from the document collector. It then stops the recorder if it is busy or paused,
 * stores each recorded audio segment, and updates page data by each saved page's id and address.
 * Unless forced or silent, it opens the page matching the saved pages. The finally block hides
 * progress, stops the stroke view thread, finishes the activity and releases views, whether the
 * save succeeds or fails.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.R;
import com.minobex.android.dotnote.DotNoteManager;
import com.minobex.android.dotnote.database.AudioInfoDao;
import com.minobex.android.dotnote.model.PageAudio;
import com.minobex.android.dotnote.model.PageData;
import com.minobex.document.export.AudioInfo;

import java.util.ArrayList;
import java.util.Iterator;

final class StreamingSaveTask implements Runnable {
    final StreamingViewerActivity activity;
    /**
     * When true, the matching page is not opened after saving.
     */
    private final Boolean forceFlag;
    /**
     * A silent save shows no progress dialog, never hides one, and never opens the matching page.
     */
    private final boolean silent;

    StreamingSaveTask(StreamingViewerActivity activity, boolean silent, Boolean forceFlag) {
        this.activity = activity;
        this.silent = silent;
        this.forceFlag = forceFlag;
    }

    public void run() {
        synchronized (activity.stateLock) {
            try {
                // Tracing is switched on for the viewer's class name for the length of the save
                // and switched off again in the finally block.
                DotNoteManager.setTraceEnabled("com.minobex.android.dotnote.activity.StreamingViewerActivity", true);
                StreamingViewerActivity.setStreaming(activity, false);
                // When there is no collector or no unsaved page, nothing is saved, but the finally
                // block still closes the screen.
                if (activity.documentCollector != null && activity.documentCollector.hasUnsavedPages()) {
                    if (!silent) {
                        activity.postShowProgress(activity.getString(R.string.MSG_WAITING_SAVING));
                    }
                    ArrayList pages = activity.documentCollector.save();
                    if (activity.audioRecorder != null) {
                        // Stopping first ends an active or paused recording before its segments
                        // are read.
                        if (activity.audioRecorder.isBusy() || activity.audioRecorder.isPaused()) {
                            activity.audioRecorder.stop();
                        }
                        ArrayList audioInfoList = activity.audioRecorder.getSegments();
                        // With no segments, no audio rows are inserted and no page data is
                        // updated.
                        if (audioInfoList != null && audioInfoList.size() > 0) {
                            AudioInfoDao audioInfoDao = new AudioInfoDao(activity.getApplicationContext());
                            AudioInfo audioInfo;
                            // Each AudioInfo is inserted as a PageAudio; the insert runs as the
                            // loop update after next() assigns audioInfo.
                            for (Iterator iterate = audioInfoList.iterator(); iterate.hasNext(); audioInfoDao.insertAudioInfo(new PageAudio(audioInfo.getAudioId(), audioInfo.getSubId(), audioInfo.getPageAddress64(), audioInfo.getPlayTime(), audioInfo.getAudioStart(), audioInfo.getPageStart(), audioInfo.getPageEnd(), audioInfo.isValid(), audioInfo.getFileName()))) {
                                audioInfo = (AudioInfo) iterate.next();
                            }

                            // After audio rows are stored, each page's id and page address
                            // updates page data.
                            int index = 0;
                            // Walks the saved pages by index; for example, with three pages it
                            // updates indices 0, 1 and 2 and breaks when index reaches 3.
                            do {
                                if (index >= pages.size()) {
                                    break;
                                }
                                PageData pageData = (PageData) pages.get(index);
                                audioInfoDao.updatePageDataByAddress(pageData.id, pageData.pageAddress64);
                                index++;
                            } while (true);
                        }
                    }
                    if (!forceFlag && !silent) {
                        StreamingViewerActivity.openMatchingPage(activity, pages);
                    }
                }
            } catch (Exception e) {
                // Any failure in saving is only printed, and the cleanup below still runs.
                e.printStackTrace();
            } finally {
                if (!silent) {
                    activity.hideProgress();
                }
                if (activity.strokeView != null) {
                    activity.strokeView.stopThread();
                }
                // The activity is finished before tracing is switched off and views are released.
                activity.finish();
                DotNoteManager.setTraceEnabled("com.minobex.android.dotnote.activity.StreamingViewerActivity", false);
                StreamingViewerActivity.releaseViews(activity);
            }
        }

    }

}
