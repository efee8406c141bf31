/*
 * Deletes the viewer's current page through the session manager, then moves on. If the page list
 * held more than one page, it points storage at the page after the deleted one and refreshes the
 * viewer. Otherwise it sends MESSAGE_START_MY_BOX_ACTIVITY. If anything throws, it prints the
 * error and shows a fixed toast.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.dotnote.model.PageData;

final class ViewerDeletePageRunnable
    implements Runnable
{
    final MyBoxViewerActivity activity;

    ViewerDeletePageRunnable(MyBoxViewerActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
        try
        {
            activity.sessionManager.deletePages(new PageData[] {
                activity.currentPage2
            });
            // pageList is read after the delete and searched for the deleted page's id, so it is
            // expected to still contain that page; if the id is not found, no page is chosen and
            // no message is sent.
            if (activity.pageList.size() > 1)
            {
                // show the page after the deleted one, wrapping around to the first
                for (int i = 0; i < activity.pageList.size(); i++)
                    if (((PageData)activity.pageList.get(i)).id == activity.currentPage2.id)
                    {
                        // Example with pages [A, B, C]: deleting C gives next 3, which equals the
                        // size and wraps to index 0, so A is shown. Deleting A gives index 1, so B
                        // is shown.
                        int next = i + 1;
                        int nextIndex = next;
                        if (next >= activity.pageList.size())
                            nextIndex = 0;
                        PageData nextPage = (PageData)activity.pageList.get(nextIndex);
                        activity.storage.setPageDataIdx(nextPage.id);
                        activity.sendEmptyMessage(BaseActivity.MESSAGE_RUN_ON_UI_THREAD);
                        break;
                    }

            } else
            {
                // With one page or none in the list, no page is left to select, so the viewer
                // hands off through this message instead.
                activity.sendEmptyMessage(BaseActivity.MESSAGE_START_MY_BOX_ACTIVITY);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            activity.showLongToast("\uC0AD\uC81C\uC5D0 \uC2E4\uD328 \uD558\uC600\uC2B5\uB2C8\uB2E4.");
        }
    }
}
