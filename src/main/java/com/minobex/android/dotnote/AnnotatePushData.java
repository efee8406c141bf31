package com.minobex.android.dotnote;

import android.view.MotionEvent;

import com.minobex.util.AppLog;

/**
 * One touch sample converted from screen space into page space for annotation.
 */
public final class AnnotatePushData {
	
	final TouchEventDispatcher parent;
	float x;
	float y;
	int action;
	
	public AnnotatePushData(TouchEventDispatcher parent, MotionEvent e, float fMarginX, float fMarginY, float fScaleFactor) {
		this.parent = parent;
		AppLog.logErrorFormat("AnnotatePushData -> e.x : %f, e.y : %f, fMarginX : %f, fMarginY : %f, fScaleFactor : %f", e.getX(), e.getY(), fMarginX, fMarginY, fScaleFactor);
		// Screen coordinates back to unscaled page coordinates
		this.x = ((e.getX() - fMarginX)/fScaleFactor);
		// parent.topOffset is subtracted after the margin and before scaling, so it is in screen
		// pixels.
		this.y = ((( e.getY() - fMarginY) - (float)parent.topOffset)/fScaleFactor);
		this.action = e.getAction();
	}
	
}
