/*
 * Maps the position picked in the share list dialog to an export format. Position 0 shares as DNT
 * and position 1 as PNG, which matches the item order that ShareDialogRunnable builds.
 */
package com.minobex.android.dotnote.activity;

import android.content.DialogInterface;

import com.minobex.android.dotnote.OutputType;

final class ShareChoiceListener
    implements android.content.DialogInterface.OnClickListener
{
    final ShareDialogRunnable runnable;

    ShareChoiceListener(ShareDialogRunnable runnable)
    {
        this.runnable = runnable;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
        // Any other value does nothing, including the negative ids the dialog uses for its
        // buttons.
        default:
            break;

        case 0:
            runnable.activity.share(OutputType.DNT);
            break;

        case 1:
            runnable.activity.share(OutputType.PNG);
            break;
        }
    }
}
