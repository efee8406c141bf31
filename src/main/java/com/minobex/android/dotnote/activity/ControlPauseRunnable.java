/*
 * Posted to the UI thread on the lifecycle pause event, it puts the streaming viewer into its busy
 * state.
 */
package com.minobex.android.dotnote.activity;

final class ControlPauseRunnable implements Runnable {
    final StreamingControlListener listener;

    ControlPauseRunnable(StreamingControlListener listener) {
        this.listener = listener;
    }

    public final void run() {
        listener.activity.beginBusy(true);
    }

}
