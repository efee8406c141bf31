/*
 * Click handler that closes the about screen by calling finish on the activity passed to its
 * constructor.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

final class AboutCloseListener implements View.OnClickListener {
    final AboutActivity activity;

    AboutCloseListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
