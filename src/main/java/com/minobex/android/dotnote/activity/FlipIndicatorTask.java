/*
 * Turns a horizontal fling offset into alphas for the previous and next flip icons, and sets or
 * clears the activity's flipState, which GestureListener.onTouchUp turns into a page key press.
 */
package com.minobex.android.dotnote.activity;

import android.view.KeyEvent;

	/**
	 * Sets the flip icon alphas from the horizontal fling distance and arms flipState once the
	 * fling is strong enough.
	 */
	final class FlipIndicatorTask implements Runnable {
		private final float offset;
		final GestureListener owner;
		
		FlipIndicatorTask(GestureListener owner, float offset) {
			this.owner = owner;
			this.offset = offset;
		}
		
		@Override
		public final void run() {
			float temp = offset * 100; // percentage
			// Example: offset 0.2 gives temp 20 and value (int)(20 / 40 * 256) = 128; any |temp|
			// of 40 or more saturates to 255, which arms flipState.
			int value = (40 <= Math.abs(temp)) ? 255 : (int) Math.abs(temp / 40.f * 256); 

			if (0 < offset) {
				owner.activity.flipIconPrev.setAlpha(50);
				// An armed state is kept, shown at 255, while value stays above 75, and cleared at
				// 75 or below; unarmed values under 50 are floored to 50.
				if (255 == value)
					owner.activity.flipState = KeyEvent.KEYCODE_DPAD_RIGHT;
				else if (KeyEvent.KEYCODE_DPAD_RIGHT == owner.activity.flipState && 75 < value)
					value = 255;
				else if (KeyEvent.KEYCODE_DPAD_RIGHT == owner.activity.flipState && 75 >= value)
					owner.activity.flipState = 0;
				else if (50 > value) {
					owner.activity.flipState = 0;
					value = 50;
				}
				owner.activity.flipIconNext.setAlpha(value);
			} else {
				if (255 == value)
					owner.activity.flipState = KeyEvent.KEYCODE_DPAD_LEFT;
				else if (KeyEvent.KEYCODE_DPAD_LEFT == owner.activity.flipState && 75 < value)
					value = 255;
				else if (KeyEvent.KEYCODE_DPAD_LEFT == owner.activity.flipState && 75 >= value)
					owner.activity.flipState = 0;
				else if (50 > value) {
					owner.activity.flipState = 0;
					value = 50;
				}
				owner.activity.flipIconPrev.setAlpha(value);
				owner.activity.flipIconNext.setAlpha(50);
			}
		}
	}
