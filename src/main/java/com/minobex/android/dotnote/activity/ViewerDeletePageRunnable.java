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
            // With only one page, which was just deleted, message 17 is sent instead of moving to
            // another page.
            if (activity.pageList.size() > 1)
            {
                // show the page after the deleted one, wrapping around to the first
                for (int i = 0; i < activity.pageList.size(); i++)
                    if (((PageData)activity.pageList.get(i)).id == activity.currentPage2.id)
                    {
                        // Moves to the next page; after the last page it wraps to the first, so
                        // with 3 pages index 2 goes to 0.
                        int i0 = i + 1;
                        int j = i0;
                        if (i0 >= activity.pageList.size())
                            j = 0;
                        PageData pagethumbnail2 = (PageData)activity.pageList.get(j);
                        activity.storage.setPageDataIdx(pagethumbnail2.id);
                        activity.sendEmptyMessage(8);
                        break;
                    }

            } else
            {
                activity.sendEmptyMessage(17);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            activity.showLongToast("\uC0AD\uC81C\uC5D0 \uC2E4\uD328 \uD558\uC600\uC2B5\uB2C8\uB2E4.");
        }
    }
}
