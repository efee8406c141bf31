/*
 * Animation listener that sets its view to GONE when the animation ends, so a fade-out leaves the
 * view out of layout rather than merely transparent.
 */
package com.minobex.android.base;

import android.view.View;
import android.view.animation.Animation;

final class HideOnEndListener implements Animation.AnimationListener {
	private final View view;

	HideOnEndListener(View view) {
		this.view = view;
	}

	public final void onAnimationEnd(Animation animation) {
		view.setVisibility(View.GONE);
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
	}
}
