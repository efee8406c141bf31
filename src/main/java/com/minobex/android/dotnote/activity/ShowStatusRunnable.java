/*
 * Shows a message in the viewer's status container, making the container visible first if it is
 * not.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

import com.minobex.android.base.ViewAnimations;

final class ShowStatusRunnable implements Runnable {
    final StreamingViewerActivity activity;

    private final boolean autoHide;

    private final String text;

    ShowStatusRunnable(StreamingViewerActivity streamingViewerActivity, String message) {

        activity = streamingViewerActivity;
        text = message;
        autoHide = false;
    }

    public final void run() {

        if (activity.infoContainer.getVisibility() != View.VISIBLE) {
            activity.infoContainer.setVisibility(View.VISIBLE);
        }

        // The text is set on every run, so the latest message replaces the one shown before.
        activity.infoDesc.setText(text);
        if (autoHide) {
            ViewAnimations.fadeOutAndHide(activity.infoContainer);
        }
    }
}
