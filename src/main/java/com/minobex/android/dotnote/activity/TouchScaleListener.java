/*
 * Pinch-zoom handler that keeps the zoom state in fields of BaseTouchActivity. onScaleBegin
 * records the focus point and, when already zoomed in, the offset from the pan origin to that
 * focus. onScale multiplies the scale, clamps it to 1–4, stretches the offset by the change ratio
 * and sets the pan so that pan plus offset equals the current focus, then reports the result
 * through onZoom. onScaleEnd reports the end of the gesture through onScrollEnd. A pinch is
 * refused while a drag is in progress.
 */
package com.minobex.android.dotnote.activity;

import android.view.ScaleGestureDetector;

final class TouchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final BaseTouchActivity activity;

    TouchScaleListener(BaseTouchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        this.activity.prevScale = this.activity.scale;
        // At scale 1 the offset fields may not have been set, so the offset is taken from the
        // begin-time focus minus the current pan.
        float offsetX = this.activity.prevScale > 1.0F ? activity.offsetX : activity.focusX - activity.panX;
        float offsetY = this.activity.prevScale > 1.0F ? activity.offsetY : activity.focusY - activity.panY;
        float focusX = detector.getFocusX();
        float focusY = detector.getFocusY();
        this.activity.scale = this.activity.scale * detector.getScaleFactor();
        // For example, scale 3.5 times factor 1.5 gives 5.25, which is clamped to 4. Scale 2 times
        // 1.5 gives 3, a ratio of 1.5, so an offset of 100 becomes 150, and a focus at 300 puts
        // the pan at 150.
        this.activity.scale = Math.max(1.0F, Math.min(activity.scale, 4.0F));
        // At a clamp limit the scale does not change, so onZoom is skipped, but true is still
        // returned so the detector treats the event as handled.
        if (this.activity.prevScale != this.activity.scale) {
            float ratio = this.activity.scale / this.activity.prevScale;
            offsetX *= ratio;
            offsetY *= ratio;
            activity.offsetX = offsetX;
            activity.offsetY = offsetY;
            activity.panX = focusX - offsetX;
            activity.panY = focusY - offsetY;
            activity.onZoom(activity.panX, activity.panY, activity.scale);
            return true;
        } else {
            return true;
        }
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning false declines the gesture, so the detector sends no onScale or onScaleEnd for
        // it.
        if (this.activity.dragging) {
            return false;
        } else {
            activity.focusX = detector.getFocusX();
            activity.focusY = detector.getFocusY();
            if (this.activity.scale > 1.0F) {
                activity.offsetX = activity.focusX - activity.panX;
                activity.offsetY = activity.focusY - activity.panY;
            }

            // onLongPress is called at the start of every accepted pinch.
            activity.onLongPress();
            return super.onScaleBegin(detector);
        }
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        activity.onScrollEnd();
        super.onScaleEnd(detector);
    }
}
