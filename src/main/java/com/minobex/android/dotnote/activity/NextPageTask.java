package com.minobex.android.dotnote.activity;

import com.minobex.android.dotnote.ui.PlayState;

	/**
	 * Resumes annotation only if a player exists and was paused by the system, then always ends the busy state.
	 */
	final class NextPageTask implements Runnable {
    	final NavigationListener owner;
    	NextPageTask(NavigationListener owner) {
    		this.owner = owner;
    	}
    	
		@Override
		public final void run() {
			if (null != owner.activity.annotationPanel && PlayState.PauseBySystem == owner.activity.annotationPanel.getState())
				owner.activity.resumeAnnotation();
			owner.activity.endBusy();
		}
	}
