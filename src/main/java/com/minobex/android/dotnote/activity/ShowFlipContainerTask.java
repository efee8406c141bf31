/*
 * Reveals the flip-icon container, hiding the page info overlay first so the two do not overlap;
 * an already visible container is left as is.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

	final class ShowFlipContainerTask implements Runnable {
		final GestureListener owner;
		ShowFlipContainerTask(GestureListener owner) {
			this.owner = owner;
			
		}

		@Override
		public final void run() {
			if (View.VISIBLE != owner.activity.flipContainer.getVisibility()) {
				if (View.VISIBLE == owner.activity.infoContainer.getVisibility()) 
					owner.activity.infoContainer.setVisibility(View.GONE);
				owner.activity.flipContainer.setVisibility(View.VISIBLE);
			}
		}
	}
