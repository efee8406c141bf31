/*
 * While the viewer is annotating, watches broadcasts whose DotNote.MsgId extra is 3, 4 or 0x11 and
 * asks the user whether to save the annotations. Only one confirm dialog is open at a time. Its
 * two runnables reset the flag, and the confirm one also requests the save.
 */
package com.minobex.android.dotnote.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minobex.android.R;

final class ViewerAnnotateReceiver extends BroadcastReceiver
{
    final MyBoxViewerActivity activity;
    /**
     * Stops repeated broadcasts from stacking dialogs; ViewerDismissRunnable and ViewerConfirmSaveRunnable clear it.
     */
    boolean dialogShowing = false;

    ViewerAnnotateReceiver(MyBoxViewerActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // A missing extra reads as 0, which falls to the default branch and is ignored.
        switch (intent.getIntExtra("DotNote.MsgId", 0)) {
        case 3:
        case 4:
        case 0x11:
            // When no annotation is in progress, or a dialog is already open, the broadcast is
            // dropped and the flag stays unchanged.
            if (activity.isAnnotating() && !dialogShowing)
            {
                // The flag is set before the dialog is shown, so a broadcast that arrives
                // meanwhile sees it already set.
                dialogShowing = true;
                activity.showOkCancelDialog(null, activity.getString(R.string.MSG_ANNOTATE_COMFIRM_02_MESSAGE), new ViewerConfirmSaveRunnable(this), new ViewerDismissRunnable(this));
            }
            break;

        default:
            break;
        }
    }
}
