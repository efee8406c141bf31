/*
 * Finishes the document activity, reached through the DeleteDocumentTask that created this
 * runnable.
 */
package com.minobex.android.dotnote.activity;

class FinishRunnable implements Runnable {
	
	final DeleteDocumentTask owner;

	FinishRunnable(DeleteDocumentTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.finish();		
	}

}
