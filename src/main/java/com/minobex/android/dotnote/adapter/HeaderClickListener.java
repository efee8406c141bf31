/*
 * Handles taps on the header's load button by sending the file-open-dialog message through
 * NoteListAdapter's static context, which must be a BaseActivity.
 */
package com.minobex.android.dotnote.adapter;

import android.view.View;

import com.minobex.android.dotnote.activity.BaseActivity;

// load button click listener
final class HeaderClickListener implements View.OnClickListener
{
	final NoteListAdapter adapter;

	HeaderClickListener(NoteListAdapter owner)
	{    	
		this.adapter = owner;
	}

	public final void onClick(View v)
	{
		((BaseActivity)NoteListAdapter.context).sendEmptyMessage(BaseActivity.MESSAGE_SHOW_FILE_OPEN_DIALOG);
	}
}
