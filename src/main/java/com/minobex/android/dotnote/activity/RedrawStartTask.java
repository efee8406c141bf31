/*
 * Runnable posted when the surface pauses; it puts the viewer into its busy state with
 * beginBusy(true).
 */
package com.minobex.android.dotnote.activity;

	final class RedrawStartTask implements Runnable {
		final SurfaceLifecycleListener owner;
		
		RedrawStartTask(SurfaceLifecycleListener owner) {
			this.owner = owner;
		}
		@Override
		public final void run() {
			owner.activity.beginBusy(true);
		}
	}
