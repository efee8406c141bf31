/*
 * Callbacks a loader uses to report a loaded DNT package, a single loaded document, or a load
 * failure.
 */
package com.minobex.android.dotnote;

import com.minobex.document.ink.Page;

import java.util.ArrayList;

public interface LoadListener {
    void onDntLoaded(ArrayList pages, ArrayList documents, ArrayList documentIndices);

    void onDocumentLoaded(Page document);

    void onLoadFailed(Exception e);
}
