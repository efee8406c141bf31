/*
 * Click handler that builds an ACTION_VIEW intent from the ABOUT_DOTNOTE_URL string resource and
 * starts it from the About activity it holds.
 */
package com.minobex.android.dotnote.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.minobex.android.R;

/**
 * Opens the DOTnote web page from the About screen.
 */
final class AboutDotnoteLinkListener implements View.OnClickListener {
    final AboutActivity activity;

    AboutDotnoteLinkListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.ABOUT_DOTNOTE_URL)));
        activity.startActivity(intent);
    }
}
