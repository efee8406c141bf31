/*
 * Runnable that makes the stroke view show strokes, ensures the document is loaded and then starts
 * playback, in that order.
 */
package com.minobex.android.dotnote.activity;

final class StartPlaybackTask implements Runnable {
    final BaseViewerActivity activity;

    StartPlaybackTask(BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.strokeView.setStrokeVisible(true);
        BaseViewerActivity.ensureDocumentLoaded(activity);
        activity.playbackController.play();
    }
}
