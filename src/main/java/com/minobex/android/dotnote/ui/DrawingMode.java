/*
 * Enumerates four drawing modes: none, cache, redraw and overlay.
 */
package com.minobex.android.dotnote.ui;

public enum DrawingMode {

	None, CacheDrawing, ReDrawing, OverlayDrawing

}
