/*
 * Load listener for the viewer. A loaded page is handed to the page collector as its strokes, and
 * the multi-page result is ignored. A failure is printed, shown as a long toast and then closes
 * the screen.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.dotnote.LoadListener;
import com.minobex.document.ink.Page;

import java.util.ArrayList;

final class StreamingLoadCallback implements LoadListener {
    final StreamingViewerActivity activity;

    StreamingLoadCallback(StreamingViewerActivity activity) {
        this.activity = activity;
    }

    public void onDocumentLoaded(Page page) {
        activity.pageCollector.setPageStroke(page);
    }

    public void onDntLoaded(ArrayList pages, ArrayList documents, ArrayList documentIndices) {
    }

    public void onLoadFailed(Exception e) {
        e.printStackTrace();
        activity.showLongToast(e.getMessage());
        activity.finish();
    }
}
