/*
 * Click handler that closes the annotate activity by finishing it, with no save or confirmation
 * step.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

final class OutBoxAnnotateCloseListener implements View.OnClickListener
{
	final OutBoxAnnotateActivity activity;
	
	OutBoxAnnotateCloseListener(OutBoxAnnotateActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
