/*
 * On a state change it logs a record-start message and sends empty message code 129 through the
 * viewer's sendEmptyMessage.
 */
package com.minobex.android.dotnote.activity;

import android.util.Log;

import com.minobex.android.base.StateListener;

final class StreamingRecordStartListener implements StateListener {
    final StreamingViewerActivity activity;

    StreamingRecordStartListener(StreamingViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged() {
        Log.d(this.getClass().getSimpleName(), "OnRecordStart");
        activity.sendEmptyMessage(129);
    }
}
