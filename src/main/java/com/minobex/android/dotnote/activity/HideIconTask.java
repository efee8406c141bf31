package com.minobex.android.dotnote.activity;

import android.view.View;

import com.minobex.android.base.ViewAnimations;

final class HideIconTask implements Runnable {
    final BaseViewerActivity activity;

    HideIconTask(BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only a visible container is faded out, so repeated calls do nothing.
        if (activity.infoContainer.getVisibility() == View.VISIBLE) {
            ViewAnimations.fadeOutAndHide(activity.infoContainer);
        }

    }
}
