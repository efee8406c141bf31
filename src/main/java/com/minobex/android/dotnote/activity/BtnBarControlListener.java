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
    public final void play() {
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void stop() {
    }

    @Override
    public final void next() {
    }

    @Override
    public final void rewind() {
        PenColorSettingActivity.saveColors(activity);
    }

    @Override
    public final void previous() {
        activity.finish();
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
