package com.minobex.android.dotnote.activity;

import android.os.Bundle;

/**
 * Turns a viewport callback into a name-request message (37) whose bundle holds the title, default
 * value and the two confirm ids.
 */
final class NameRequestDialogListener
    implements ViewportListener
{
    final BaseActivity activity;

    NameRequestDialogListener(BaseActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onViewportChanged(String s, String s1, int i, int j)
    {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_REQUEST_NAME_TITLE", s);
        bundle.putString("KEY_REQUEST_NAME_DEFAULT_VALUE", s1);
        bundle.putInt("KEY_REQUEST_NAME_CONFIRM_OK", i);
        bundle.putInt("KEY_REQUEST_NAME_CONFIRM_CANCEL", j);
        activity.sendBundleMessage(37, bundle);
    }
}
