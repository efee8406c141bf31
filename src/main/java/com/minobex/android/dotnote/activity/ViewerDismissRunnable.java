package com.minobex.android.dotnote.activity;

/**
 * Cancel choice: clears the flag so a later broadcast can ask again.
 */
final class ViewerDismissRunnable
    implements Runnable
{
    final ViewerAnnotateReceiver receiver;

    ViewerDismissRunnable(ViewerAnnotateReceiver viewerannotatereceiver)
    {
        receiver = viewerannotatereceiver;
    }
    
    @Override
    public final void run()
    {
        receiver.dialogShowing = false;
    }
}
