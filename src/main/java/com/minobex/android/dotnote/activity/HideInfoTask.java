/*
 * Runnable that fades out and hides the viewer's info container, but only when it is currently
 * visible; otherwise it does nothing.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

import com.minobex.android.base.ViewAnimations;

final class HideInfoTask implements Runnable {
    final BaseViewerActivity activity;

    HideInfoTask(BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.infoContainer.getVisibility() == View.VISIBLE) {
            ViewAnimations.fadeOutAndHide(activity.infoContainer);
        }

    }
}
