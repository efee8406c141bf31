package com.minobex.android.dotnote.activity;

final class ShowProgressTask implements Runnable {
    final BaseViewerActivity activity;

    ShowProgressTask(BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.strokeView.setStrokeVisible(true);
        // Makes sure the document is loaded before playback starts.
        BaseViewerActivity.ensureDocumentLoaded(activity);
        activity.annotationPanel.play();
    }
}
