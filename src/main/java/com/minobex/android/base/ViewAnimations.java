/*
 * Plays the fade-out animation on a view and, through HideOnEndListener, sets the view to GONE
 * once the animation finishes.
 */
package com.minobex.android.base;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.minobex.android.R;

public final class ViewAnimations {

	public static void fadeOutAndHide(View view) {
		Animation out = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_out_v2);
		out.setAnimationListener(new HideOnEndListener(view));
		view.startAnimation(out);
	}
}
