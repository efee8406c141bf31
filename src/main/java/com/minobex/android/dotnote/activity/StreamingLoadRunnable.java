/*
 * Runs the viewer's load step; any exception is printed, shown as a long toast with its message,
 * and then the activity is finished.
 */
package com.minobex.android.dotnote.activity;

final class StreamingLoadRunnable implements Runnable {
    final StreamingViewerActivity activity;

    StreamingLoadRunnable(StreamingViewerActivity activity) {
        this.activity = activity;
    }

    public void run() {
        try {
            activity.performTask();
        } catch (Exception e) {
            e.printStackTrace();
            activity.showLongToast(e.getMessage());
            activity.finish();
        }
    }
}
