/*
 * Cancel action of the viewer's save dialog. It only resets the receiver's flag so that a later
 * broadcast can ask again, and it saves nothing.
 */
package com.minobex.android.dotnote.activity;

final class ViewerDismissRunnable
    implements Runnable
{
    final ViewerAnnotateReceiver receiver;

    ViewerDismissRunnable(ViewerAnnotateReceiver receiver)
    {
        this.receiver = receiver;
    }
    
    @Override
    public final void run()
    {
        receiver.dialogShowing = false;
    }
}
