/*
 * Loads the document activity's page list according to the storage's view mode, then signals the
 * activity with message 0x102. Temporary pages are listed by pen index. The four document modes
 * first read the document record for its label, then list pages by document id. Both paths pass
 * PAGE_ADDRESS64 as the last argument. Any other mode finishes the activity instead.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.R;
import com.minobex.android.dotnote.database.DocumentDataDao;
import com.minobex.android.dotnote.database.PageDb;
import com.minobex.android.dotnote.model.PageType;

final class DocumentPagesLoadTask
    implements Runnable
{
    final MyBoxDocumentActivity activity;

    DocumentPagesLoadTask(MyBoxDocumentActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
        try
        {
            PageDb pageDb = new PageDb(activity.getApplicationContext());
            switch (activity.storage.getViewMode()) {
            // Any view mode not listed below closes the activity without loading pages or sending
            // 0x102.
            default:
                activity.finish();
                break;

            case TempPages:
                activity.storage.setLabel(activity.getString(R.string.MSG_TEMPORARY_NOTE));
                // The label is set before the pages are listed, so it is already in place when
                // 0x102 arrives.
                activity.pages = pageDb.listPagesByPen(activity.storage.getPenInfoIdx(), PageType.Temporary, "PAGE_ADDRESS64");
                activity.sendEmptyMessage(0x102);
                break;

            case Document:
            case DocumentBackup:
            case DocumentAnnotate:
            case DocumentAnnotateBackup:
                DocumentDataDao dao = new DocumentDataDao(activity.getApplicationContext());
                // If this lookup throws or returns null, the next line fails, the catch below
                // handles it, and 0x102 is never sent.
                activity.document = dao.queryById(activity.storage.getDocumentDataIdx());
                activity.storage.setLabel(activity.document.fileName);
                // The document's id from storage is used again, with null passed for the page type
                // where the temporary branch passes PageType.Temporary.
                activity.pages = pageDb.listPagesByDocument(activity.storage.getDocumentDataIdx(), null, "PAGE_ADDRESS64");
                activity.sendEmptyMessage(0x102);
                break;
            }
        }
        catch (Exception e)
        {
            // Every failure here is only printed; the activity keeps whatever pages it had and
            // gets no 0x102 message.
            e.printStackTrace();
        }
    }
}
