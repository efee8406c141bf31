package com.minobex.android.dotnote.activity;

	/**
	 * Only enters busy mode; ending it is done elsewhere.
	 */
	final class ReloadTask implements Runnable {
		final NavigationListener owner;
		
		ReloadTask(NavigationListener owner) {
			this.owner = owner;
		}
		@Override
		public final void run() {
			owner.activity.beginBusy(true);
		}
	}
