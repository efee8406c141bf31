/*
 * Shows a share list dialog with a title and two items, and passes the user's pick to
 * ShareChoiceListener.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.R;
import com.minobex.android.base.UiHelper;

final class ShareDialogRunnable
    implements Runnable
{
    final MyBoxDocumentActivity activity;

    ShareDialogRunnable(MyBoxDocumentActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
        // The item order must match the positions ShareChoiceListener switches on: index 0 for
        // DNT, index 1 for PNG.
        UiHelper.showListDialog(activity, activity.getString(R.string.MSG_DIALOG_SHARE_TITLE), (new String[] {
            activity.getString(R.string.MSG_DIALOG_SHARE_ITEM_01), activity.getString(R.string.MSG_DIALOG_SHARE_ITEM_02)
        }), new ShareChoiceListener(this));
    }
}
