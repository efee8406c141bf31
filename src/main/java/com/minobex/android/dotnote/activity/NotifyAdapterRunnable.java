package com.minobex.android.dotnote.activity;

/** Tell the adapter the data has changed */
class NotifyAdapterRunnable implements Runnable {
	
	final DataChangeListener owner;

	NotifyAdapterRunnable(DataChangeListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// The adapter may not exist yet; then nothing is refreshed.
		if(owner.owner.pageAdapter != null) {
			owner.owner.pageAdapter.notifyDataSetChanged();
		}
	}

}
