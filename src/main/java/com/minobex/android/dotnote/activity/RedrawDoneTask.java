package com.minobex.android.dotnote.activity;

	/**
	 * Resumes annotation only if a player exists and a seek left it waiting, then always ends the busy state.
	 */
	final class RedrawDoneTask implements Runnable {
    	final SurfaceLifecycleListener owner;
    	RedrawDoneTask(SurfaceLifecycleListener owner) {
    		this.owner = owner;
    	}
    	
		@Override
		public final void run() {
			if (null != owner.activity.playbackController && owner.activity.playbackController.isBusy())
				owner.activity.resumeAfterSeek();
			// This sits outside the if, so the busy state ends even with no player or no pending
			// seek.
			owner.activity.endBusy();
		}
	}
