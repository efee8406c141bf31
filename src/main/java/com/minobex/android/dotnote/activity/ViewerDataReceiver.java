/*
 * Listens for data-change broadcasts and refreshes the viewer only when the change concerns the
 * page it shows. The source type extra picks the rule. A TEMP broadcast matches by pen index, and
 * only while no document file is open. A DOCUMENT broadcast matches the current page's noteFileId.
 * A match sends MESSAGE_RUN_ON_UI_THREAD to the activity, and any other type is ignored.
 */
package com.minobex.android.dotnote.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.minobex.util.AppLog;

final class ViewerDataReceiver extends BroadcastReceiver
{
    final MyBoxViewerActivity activity;

    ViewerDataReceiver(MyBoxViewerActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        try
        {
            // getExtras returns null for an intent without extras, and the next line then throws
            // into the catch below.
            Bundle bundle = intent.getExtras();
            // A missing type value makes the switch throw, and a value of another class makes the
            // cast throw; both end in the catch.
            ViewerSourceType sourceType = (ViewerSourceType)bundle.get(MyBoxViewerActivity.EXTRA_BROADCAST_MYBOX_VIEW_TYPE);
            switch (sourceType) {
            default:
                break;

            case TEMP:
                // Temporary updates count only when no documentFile is open.
                if (activity.documentFile == null)
                {
                    // Bundle.getInt returns 0 when the key is absent, so a broadcast without this
                    // index matches only a page whose penId is 0.
                    int penInfoIdx = bundle.getInt(MyBoxViewerActivity.EXTRA_PEN_INFO_IDX);
                    AppLog.logErrorFormat("BroadcastReceiver, m_receiverObex, penInfoIdx : %d", new Object[] {
                        Integer.valueOf(penInfoIdx)
                    });
                    // The pen info index in the broadcast is compared with the current page's
                    // penId.
                    if (penInfoIdx == activity.currentPage2.penId)
                        activity.sendEmptyMessage(BaseActivity.MESSAGE_RUN_ON_UI_THREAD);
                }
                break;

            case DOCUMENT:
                // A missing document index also reads as 0 and is compared with noteFileId like
                // any other value.
                int documentDataIdx = bundle.getInt(MyBoxViewerActivity.EXTRA_DOCUMENT_DATA_IDX);
                AppLog.logErrorFormat("BroadcastReceiver, m_receiverObex, documentDataIdx : %d", new Object[] {
                    Integer.valueOf(documentDataIdx)
                });
                // This branch does not check documentFile, unlike the TEMP branch above.
                if (activity.currentPage2.noteFileId == documentDataIdx)
                    activity.sendEmptyMessage(BaseActivity.MESSAGE_RUN_ON_UI_THREAD);
                break;
            }
        }
        catch (Exception e)
        {
            // Any exception is printed and the broadcast is otherwise dropped, so the viewer is
            // not refreshed for it.
            e.printStackTrace();
        }
    }
}
