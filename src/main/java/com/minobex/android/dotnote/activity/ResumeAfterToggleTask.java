/*
 * Runs after a size-change pause: it resets the viewer transform and, if playback was playing,
 * resumes the controller when one exists and sends message 84 even when none does.
 */
package com.minobex.android.dotnote.activity;

	final class ResumeAfterToggleTask implements Runnable {
		private final boolean wasPlaying;
		final PlayToggleListener owner;
		
		ResumeAfterToggleTask(PlayToggleListener owner, boolean wasPlaying) {
			this.owner = owner;
			this.wasPlaying = wasPlaying;
		}
		
		@Override
		public final void run() {
			owner.activity.resetTransform();

			if (wasPlaying) {
				if (null != owner.activity.playbackController)
					owner.activity.playbackController.resume();
	    		owner.activity.sendEmptyMessage(84);
			}
		}
	}
