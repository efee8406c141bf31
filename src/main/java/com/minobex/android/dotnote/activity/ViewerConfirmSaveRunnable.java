package com.minobex.android.dotnote.activity;

/**
 * OK choice of the save dialog: clears the receiver's flag so a later broadcast can ask again,
 * then saves annotations with the flags true and false.
 */
final class ViewerConfirmSaveRunnable
    implements Runnable
{
    final ViewerAnnotateReceiver receiver;

    ViewerConfirmSaveRunnable(ViewerAnnotateReceiver receiver)
    {
        this.receiver = receiver;
    }
    
    @Override
    public final void run()
    {
        receiver.dialogShowing = false;
        MyBoxViewerActivity.requestSaveAnnotations(receiver.activity, true, false);
    }
}
