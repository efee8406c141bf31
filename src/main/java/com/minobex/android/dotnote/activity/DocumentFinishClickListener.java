/*
 * Closes the document screen by finishing MyBoxDocumentActivity when the attached view is clicked.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

class DocumentFinishClickListener implements android.view.View.OnClickListener {
	
	final MyBoxDocumentActivity owner;

	DocumentFinishClickListener(MyBoxDocumentActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.finish();
	}

}
