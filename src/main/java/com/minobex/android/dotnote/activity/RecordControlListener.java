/*
 * Start resumes the recorder when the control is paused, and otherwise starts a new recording at
 * the pen's current page; pause and stop go straight to the recorder. Fullscreen on hides the
 * title bar and the record controls, and shows the record icon only while the recorder is busy or
 * paused. Fullscreen off shows them again and hides the icon. Elapsed time is forwarded to the
 * activity as a message.
 */
package com.minobex.android.dotnote.activity;

import android.util.Log;
import android.view.View;

import com.minobex.android.dotnote.ui.RecordEventListener;
import com.minobex.android.dotnote.ui.RecordState;

/**
 * Links record control events to the audio recorder and screen visibility.
 */
final class RecordControlListener implements RecordEventListener {
    final StreamingViewerActivity activity;

    RecordControlListener(StreamingViewerActivity activity) {
        this.activity = activity;
    }

    public void onStart() {
        try {
            // A Pause state routes to resume, which gets only the page address; any other state
            // calls start with both the page info and the address.
            if (activity.recordControl.getState() == RecordState.Pause) {
                activity.audioRecorder.resume(activity.pageCollector.getCurrentAddress());
            } else {
                activity.audioRecorder.start(activity.pageCollector.getCurrentInfo(), activity.pageCollector.getCurrentAddress());
            }
        } catch (Exception e) {
            // Start and resume failures are only logged and are not rethrown.
            Log.e(this.getClass().getName(), e.toString());
        }
    }

    public void onPause() {
        activity.audioRecorder.pause();
    }

    public void onElapsed(long timestamp) {
        Log.d(this.getClass().getSimpleName(), "onUpdateRecordTime :" + timestamp);
        // The elapsed time goes to the activity boxed as a Long under message code 132.
        activity.sendObjectMessage(132, Long.valueOf(timestamp));

    }

    // 녹음시작/재시작/일시정지 상태일때
    public void onFullscreenOn() {
        activity.recordControl.setFullscreenMode(View.GONE);
        activity.titleControlView.setVisibility(View.GONE);
        if (activity.audioRecorder.isBusy() || activity.audioRecorder.isPaused()) {
            activity.recordStateIcon.setVisibility(View.VISIBLE);
        }
    }

    public void onStop() {
        try {
            // Any exception thrown by stop is swallowed.
            activity.audioRecorder.stop();
        } catch (Exception e) {
            // do not handle
        }
    }

    // 녹음 정지일때
    public void onFullscreenOff() {
        activity.recordControl.setFullscreenMode(View.VISIBLE);
        activity.titleControlView.setVisibility(View.VISIBLE);
        activity.recordStateIcon.setVisibility(View.GONE);
    }
}
