/*
 * Click handler that starts an ACTION_SENDTO intent whose mailto: URI is built from the
 * ABOUT_DOTNOTE_MAIL string resource.
 */
package com.minobex.android.dotnote.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.minobex.android.R;

/**
 * Opens a mail composer addressed to DOTnote from the About screen.
 */
final class MailToDotnoteListener implements View.OnClickListener {
    final AboutActivity activity;

    MailToDotnoteListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The mailto: scheme limits the handlers to apps that compose mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.ABOUT_DOTNOTE_MAIL)));
        activity.startActivity(intent);
    }
}
