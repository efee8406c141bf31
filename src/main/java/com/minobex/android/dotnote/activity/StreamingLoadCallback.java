package com.minobex.android.dotnote.activity;

import com.minobex.android.dotnote.DocumentLoadListener;
import com.minobex.document.ink.Page;

import java.util.ArrayList;

/**
 * Loads each page into the page collector; a failure shows its message and closes the screen.
 */
final class StreamingLoadCallback implements DocumentLoadListener {
    final StreamingViewerActivity activity;

    StreamingLoadCallback(StreamingViewerActivity v) {
        activity = v;
    }

    public void onDocumentLoaded(Page page) {
        activity.pageCollector.loadPage(page);
    }

    public void onDntLoaded(ArrayList documents, ArrayList pages, ArrayList audioInfoList) {
    }

    public void onLoadFailed(Exception e) {
        e.printStackTrace();
        activity.showLongToast(e.getMessage());
        activity.finish();
    }
}
