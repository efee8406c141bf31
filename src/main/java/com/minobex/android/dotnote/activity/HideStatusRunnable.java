/*
 * Fades out and hides the viewer's status container, but only when it is currently visible, so an
 * already hidden container is not animated again.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

import com.minobex.android.base.ViewAnimations;

final class HideStatusRunnable implements Runnable {
    final StreamingViewerActivity activity;

    HideStatusRunnable(StreamingViewerActivity streamingViewerActivity) {
        activity = streamingViewerActivity;
    }

    public final void run() {
        if (activity.infoContainer.getVisibility() == View.VISIBLE) {
            ViewAnimations.fadeOutAndHide(activity.infoContainer);
        }
    }
}
