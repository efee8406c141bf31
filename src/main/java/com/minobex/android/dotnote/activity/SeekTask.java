/*
 * Runnable that first makes sure the viewer's document is loaded and then has the playback
 * controller play from the given position.
 */
package com.minobex.android.dotnote.activity;

final class SeekTask implements Runnable {
    final BaseViewerActivity activity;
    private final long position;

    SeekTask(BaseViewerActivity activity, long position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        BaseViewerActivity.ensureDocumentLoaded(activity);
        activity.playbackController.playFrom(position);
    }
}
