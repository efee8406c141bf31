package com.minobex.android.dotnote.activity;

/**
 * OK choice of the save dialog: saves annotations with the flags true and false.
 */
final class ViewerConfirmSaveRunnable
    implements Runnable
{
    final ViewerAnnotateReceiver receiver;

    ViewerConfirmSaveRunnable(ViewerAnnotateReceiver viewerannotatereceiver)
    {
        receiver = viewerannotatereceiver;
    }
    
    @Override
    public final void run()
    {
        receiver.activity.saveAnnotations(true, false);
    }
}
