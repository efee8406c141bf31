/*
 * Runs after the user confirms the save-complete dialog. It clears the selected items, then
 * finishes the viewer if finishAfterSave is set; otherwise it points storage at the current page
 * and refreshes the viewer.
 */
package com.minobex.android.dotnote.activity;

final class ViewerSaveFollowUpRunnable
    implements Runnable
{
    final ViewerSaveResultListener saveListener;

    ViewerSaveFollowUpRunnable(ViewerSaveResultListener saveListener)
    {
        this.saveListener = saveListener;
    }
    
    @Override
    public final void run()
    {
        saveListener.activity.clearSelectedItems();
        if (saveListener.activity.finishAfterSave)
        {
            saveListener.activity.finish();
        } else
        {
            saveListener.activity.storage.setPageDataIdx(saveListener.activity.currentPage2.id);
            saveListener.activity.sendEmptyMessage(BaseActivity.MESSAGE_RUN_ON_UI_THREAD);
        }
    }
}
