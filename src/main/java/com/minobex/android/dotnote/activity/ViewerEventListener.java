/*
 * Receives playback callbacks for the viewer and turns them into stroke-view updates and handler
 * messages: 81 carries the time, 82 signals a stop and 85 carries a 1-based page number. When
 * playback moves to a page from another session, onPageChanged sets needsRedraw. The next
 * onStopped then restores the document's own strokes, page settings and page number. Position
 * updates are forwarded to the UI thread as a PositionUpdateTask only while the controller is
 * playing.
 */
package com.minobex.android.dotnote.activity;

import android.text.TextUtils;

import com.minobex.android.dotnote.adapter.PageSource;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.model.DocumentImage;
import com.minobex.android.dotnote.ui.PlayState;
import com.minobex.android.dotnote.ui.PlaybackListener;
import com.minobex.document.ink.Page;

import java.io.File;
import java.util.ArrayList;

final class ViewerEventListener implements PlaybackListener {
    final BaseViewerActivity activity;

    ViewerEventListener(BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStopped() {
        // The restore runs once per cross-session playback, after which the flag is cleared.
        if (this.activity.needsRedraw) {
            this.activity.strokeView.setStrokes(this.activity.documentInfo.getAllStrokes());
            this.activity.strokeView.setPageSettings(this.activity.fileInfo);
            // The page index is zero-based, so index 0 is sent as 1.
            this.activity.sendObjectMessage(85, Integer.valueOf(this.activity.getCurrentPage() + 1));
            this.activity.needsRedraw = false;
        }

        // Strokes are hidden after every stop; StartPlaybackTask shows them again.
        this.activity.strokeView.setStrokeVisible(false);
        this.activity.sendEmptyMessage(82);
    }

    @Override
    public final void onTimeUpdate(long time) {
        // The long time is narrowed to int before it is boxed for message 81.
        this.activity.sendObjectMessage(81, (int) time);
    }

    @Override
    public final void onPageChanged(Page page) {
        if (page != null) {
            DocumentImage pageHandle;
            // A page from a different session means the document's own view must be restored when
            // playback stops.
            if (!this.activity.documentInfo.getSessionId().equals(page.getSessionId())) {
                this.activity.needsRedraw = true;
            }

            if (this.activity.pageAdapter != null) {
                String sessionId = page.getSessionId();
                PageSource pageSource = this.activity.pageAdapter;
                // This is a linear search for the first document with the same session id. If none
                // matches, the index stays -1, which is passed to getPageHandle and getNoteBook,
                // and message 85 then carries 0.
                int index = -1;
                int i=0;
                for ( i = 0; i < pageSource.getPageCount(); ++i) {
                    if (pageSource.getDocument(i).getSessionId().equals(sessionId)) {
                        index = i;
                        break;
                    }
                }

                pageHandle = activity.pageAdapter.getPageHandle(index);
                // The fallback order is: the adapter's handle, then the page's background file if
                // it exists, then a layer lookup by the page's effective address when no
                // background is set. If a background path is set but the file is missing, neither
                // fallback runs and the page settings receive null.
                if (pageHandle == null && page != null && !TextUtils.isEmpty(page.getBackground())) {
                    File backgroundFile = new File(page.getBackground());
                    if (backgroundFile.exists()) {
                        pageHandle = new DocumentImage();
                        pageHandle.path = backgroundFile.getPath();
                    }
                } else if (pageHandle == null) {
                    Notebook notebook = this.activity.pageAdapter.getNoteBook(index);
                    pageHandle = this.activity.sessionManager.findLayer(notebook, page.getEffectiveAddress());
                }

                this.activity.strokeView.setPageSettings(pageHandle);
                this.activity.sendObjectMessage(85, index+1);
            } else {
                pageHandle = null;
                this.activity.strokeView.setPageSettings(pageHandle);
            }

            // Whichever branch ran, the page's strokes replace those on the view.
            this.activity.strokeView.replaceStrokes(page.getAllStrokes());
        }
    }

    @Override
    public final void onError(String message) {
        this.activity.showLongToast(message);
    }

    @Override
    public final void onStrokesUpdated(ArrayList strokes, long time) {
        // A null stroke list is ignored. The listener and the time are passed along with the
        // strokes.
        if (strokes != null) {
            this.activity.strokeView.addStrokes(strokes, this, time);
        }
    }

    @Override
    public final void onPlayStarted() {
        this.activity.strokeView.requestRedraw();
    }


    @Override
    public final void onPositionUpdate(long position) {
        // Only positive positions are forwarded, and only while the controller is in the Play
        // state.
        if (position > 0L && this.activity.playbackController != null && PlayState.Play == this.activity.playbackController.getState()) {
            this.activity.postToUi(new PositionUpdateTask(this, position));
        }

    }
}
