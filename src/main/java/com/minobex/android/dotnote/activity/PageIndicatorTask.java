/*
 * Shows the info overlay with a one-based page label, such as "3 / 10" for index 2 of 10 pages,
 * then hands it to fadeOutAndHide.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

import com.minobex.android.base.ViewAnimations;

final class PageIndicatorTask implements Runnable {
		private final int index;
		final BaseViewerActivity activity;

		PageIndicatorTask(BaseViewerActivity activity, int index) {
			this.activity = activity;
			this.index = index;
		}
		
		@Override
		public final void run() {
			activity.infoContainer.setVisibility(View.VISIBLE);
			activity.infoText.setText(String.format("%d / %d", index + 1, activity.pageCount));
			ViewAnimations.fadeOutAndHide(activity.infoContainer);
		}
	}
