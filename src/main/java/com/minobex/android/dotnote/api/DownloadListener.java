package com.minobex.android.dotnote.api;

/**
 * Progress of ApiClient.downloadImage: onTotalSize first, then onProgress with the bytes read so
 * far. onTotalSize and onProgress are called on the worker thread; onError touches the UI and is
 * never called from it (failures are thrown as ApiException instead).
 */
public interface DownloadListener {

	/**
	 * size is the Content-Length and may be negative when the server sends none.
	 */
	void onTotalSize(long size);

	void onError(String message);

	void onProgress(long read);
}
