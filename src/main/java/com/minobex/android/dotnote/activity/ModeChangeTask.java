package com.minobex.android.dotnote.activity;

final class ModeChangeTask implements Runnable {
    final BaseViewerActivity activity;

    ModeChangeTask(BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only sends message 1; that message is handled in the activity.
        activity.sendEmptyMessage(1);
    }
}
