package com.minobex.android.dotnote.activity;

import android.os.Bundle;

/**
 * Turns a name request into a name-request message (37) whose bundle holds the title, default
 * value and the two confirm ids.
 */
final class NameRequestDialogListener
    implements NameRequestListener
{
    final BaseActivity activity;

    NameRequestDialogListener(BaseActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void requestName(String title, String defaultValue, int okMessage, int cancelMessage)
    {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_REQUEST_NAME_TITLE", title);
        bundle.putString("KEY_REQUEST_NAME_DEFAULT_VALUE", defaultValue);
        bundle.putInt("KEY_REQUEST_NAME_CONFIRM_OK", okMessage);
        bundle.putInt("KEY_REQUEST_NAME_CONFIRM_CANCEL", cancelMessage);
        activity.sendBundleMessage(BaseActivity.MESSAGE_ACTIVITY_FILE_NAME_REQUEST_DIALOG, bundle);
    }
}
