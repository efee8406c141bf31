/*
 * Runnable that hides the flip container if the current layout has one and it is visible;
 * INVISIBLE keeps its layout space, and a view that is already invisible or gone is left alone.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

import com.minobex.android.R;

final class HideFlipContainerTask implements Runnable {
    final BaseTouchActivity activity;
    HideFlipContainerTask(BaseTouchActivity activity) {
    	this.activity = activity;
    }
    
    @Override
    public final void run() {
        View flipContainer = activity.findViewById(R.id.VIEW_FLIP_CONTAINER);
        if( null != flipContainer && flipContainer.getVisibility() == View.VISIBLE) flipContainer.setVisibility(View.INVISIBLE);
    }
}
