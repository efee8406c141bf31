/*
 * Forwards a record-start state change to the activity as message 129, logging it at debug level
 * first.
 */
package com.minobex.android.dotnote.activity;

import android.util.Log;

import com.minobex.android.base.StateListener;

// 녹음 시작 이벤트 처리
final class RecordStartListener implements StateListener {
    final BaseViewerActivity activity;
    
    RecordStartListener(BaseViewerActivity activity) {
    	this.activity = activity;
    }

    @Override
    public final void onStateChanged() {
        Log.d(this.getClass().getSimpleName(), "OnRecordStart");
        activity.sendEmptyMessage(129);
    }
}
