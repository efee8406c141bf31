package com.minobex.android.dotnote.activity;

/**
 * Reports the page size in pixels for the given file.
 */
public interface ViewportListener {
    public void onViewportChanged(String path, String fileName, int width, int height);
}
