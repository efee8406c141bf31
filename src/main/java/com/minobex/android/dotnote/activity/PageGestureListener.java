/*
 * Gesture callbacks for the touch page view that read and write zoom and pan state held on the
 * activity. Double tap toggles between scale 1 and 2. Scrolling at scale 1 feeds a velocity
 * tracker kept on the activity for swipe detection, scrolling while zoomed pans, and a
 * near-vertical landscape scroll moves the page list within bounds; pan and list moves are skipped
 * while annotating.
 */
package com.minobex.android.dotnote.activity;

import android.content.res.Configuration;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.minobex.android.dotnote.ui.ThumbnailRenderer;

final class PageGestureListener extends GestureDetector.SimpleOnGestureListener {
    final BaseTouchActivity activity;

    PageGestureListener(BaseTouchActivity activity) {
    	this.activity = activity;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        //The initial down event of the second tap of a double-tap sequence. 
        //This is where events are generated for non-scroll gestures.
        activity.prevScale = activity.scale;
        // prevScale is saved first. Any scale above 1 returns to 1 with both pans cleared, while a
        // scale of 1 or less jumps to 2; both branches then call onZoom and onScrollEnd.
        if( this.activity.scale > 1.0f ) {
            // zoom in 되었던 것은 복구 시킨다.
            activity.panX = activity.panY = 0;
            activity.scale = 1.0f;
            
            activity.onZoom(activity.panX, activity.panY, activity.scale);
            activity.onScrollEnd();
        } else {
            // 확대 시킨다.
            activity.scale = 2.0f;
            // onZoom reads panX and panY right after this, so centering on the first pointer must
            // come first.
            BaseTouchActivity.centerOn(activity, e.getX(0), e.getY(0));
            activity.onZoom(activity.panX, activity.panY, activity.scale);
            activity.onScrollEnd();
        }
        
        return true;
    }
    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean handled = false;
        // Velocity is sampled only at exactly scale 1 with the scaled flag clear and both events
        // present, under activity.lock.
        if( !activity.scaled && 1.0f == activity.scale && null != e1 && null != e2) {
            synchronized(activity.lock) {
                // stylus mode를 체크한다.
                if(activity.isAnnotating()) {
                    // This early return also skips the pan and list code below, so the method
                    // reports false.
                    return handled;
                }
                if(null == activity.velocityTracker )
                {
                    // The tracker lives on the activity between callbacks; on first use it is
                    // seeded with the down event e1 so the velocity covers the whole drag.
                    activity.velocityTracker = VelocityTracker.obtain();
                    // drag event 시작시 down motion event를 붙인다.
                    if(null != activity.velocityTracker ) activity.velocityTracker.addMovement(e1);
                }
                // velocity 를 구한다.
                if( null != activity.velocityTracker ) {
                    activity.velocityTracker.addMovement(e2);
                    // A unit of 1 makes the velocities passed to onSwipe pixels per millisecond.
                    activity.velocityTracker.computeCurrentVelocity(1);
                    activity.onSwipe(activity.velocityTracker.getXVelocity(), activity.velocityTracker.getYVelocity());
                }
            }
        }

        //move page left/right/top/bott or flip page
        if( activity.scale > 1.0f ) {
        //pan(scroll)
            if(!activity.isAnnotating()) {
                // distanceX is the previous minus the current position, so a 30 px drag to the
                // right gives -30 and panX grows by 30.
                activity.panX = activity.panX - distanceX;
                activity.panY = activity.panY - distanceY;
                activity.onMove(activity.panX, activity.panY);
            }
        } else if( 1.0f == activity.scale && Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation && Math.abs(distanceX) <= 20 ) {
        //page list scroll up/down
            float newPanY = activity.panY - distanceY;
            // page수를 페이지 높이 이하로는 갈수 없다. 
            if( newPanY < 0 && ThumbnailRenderer.computeSquareSize(activity.displayMetrics) + newPanY > 0 ) {
                // The list moves only when horizontal movement is at most 20 px and newPanY stays
                // strictly between minus the thumbnail square size and 0. With size 300 and panY
                // -100, distanceY 50 gives -150 (accepted) and distanceY -150 gives 50 (rejected).
                if(!activity.isAnnotating()) {
                    activity.panY = newPanY;
                    activity.onMove(activity.panX, activity.panY);
                }
            }
        } else {
            handled = super.onScroll(e1, e2, distanceX, distanceY);        	
        }
        
        return handled;    		
    }
    
    /**
     * Called only after the detector rules out a second tap, so the first tap of a double tap
     * never reaches onSingleTap.
     */
    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        // ACTION_DOWN에서 up/cancel 없이 singletap을 체크할때까지 기다린다음 결정한다. 
        activity.onSingleTap(event);
        return super.onSingleTapConfirmed(event);
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return super.onSingleTapUp(e);
    }
}
