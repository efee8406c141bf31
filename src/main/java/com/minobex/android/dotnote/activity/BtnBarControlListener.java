/*
 * Fits the shared button bar's ActionListener to the pen colour screen. Only ok and cancel act,
 * the other four actions do nothing, and isEnabled always returns true.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.dotnote.ui.ActionListener;

/**
 * Button bar of the pen colour screen: OK saves the picked colours, Cancel closes the screen.
 */
final class BtnBarControlListener implements ActionListener {
    final PenColorSettingActivity activity;

    BtnBarControlListener(PenColorSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void share() {
    }

    @Override
    public final void delete() {
    }

    @Override
    public final void archive() {
    }

    @Override
    public final void annotate() {
    }

    @Override
    public final void ok() {
        // Saving is done by the activity's static saveColors.
        PenColorSettingActivity.saveColors(activity);
    }

    @Override
    public final void cancel() {
        // Closes the screen without saving anything.
        activity.finish();
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
