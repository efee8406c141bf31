/*
 * Runnable that puts a text into the viewer's info container, making the container visible first
 * if it is hidden. When animate is true, it then fades the container out and hides it.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

import com.minobex.android.base.ViewAnimations;

final class ShowMessageTask implements Runnable {
    final BaseViewerActivity activity;
    private final String text;
    private final boolean animate;

    ShowMessageTask(BaseViewerActivity activity, String text, boolean animate) {
        this.activity = activity;
        this.text = text;
        this.animate = animate;
    }

    @Override
    public final void run() {
        // The container is made visible before its text is set.
        if (activity.infoContainer.getVisibility() != View.VISIBLE) {
            this.activity.infoContainer.setVisibility(View.VISIBLE);
        }

        this.activity.infoText.setText(this.text);
        // With animate set, the text appears only briefly; otherwise it stays until something
        // hides the container.
        if (this.animate) {
            ViewAnimations.fadeOutAndHide(activity.infoContainer);
        }

    }
}
