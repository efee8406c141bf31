/*
 * Receives a finished download: the local notebook, its image layer, and whether the notebook
 * identity changed.
 */
package com.minobex.android.dialog;

import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.model.DocumentImage;

public interface DownloadResultCallback {
	
	void onDownloaded(Notebook fileInfo, DocumentImage layer, boolean noteChanged);
}
