/*
 * Runnable passed to the pairing-success alert; running it sends a back press to the Bluetooth
 * setting activity.
 */
package com.minobex.android.dotnote.activity;

	final class BackAfterPairingTask implements Runnable {
		final BondStateReceiver owner;
		BackAfterPairingTask(BondStateReceiver owner) {
			this.owner = owner;
		}
		@Override
		public final void run() {
			owner.activity.onBackPressed();
		}
	}
