package com.minobex.android.dotnote.activity;

/**
 * Submits the document as forced and silent.
 */
final class StreamingSaveRunnable implements Runnable {
    final StreamingViewerActivity activity;

    StreamingSaveRunnable(StreamingViewerActivity v) {
        activity = v;
    }

    @Override
    public void run() {
        StreamingViewerActivity.requestSaveAndClose(activity, Boolean.valueOf(true), true);
    }
}
