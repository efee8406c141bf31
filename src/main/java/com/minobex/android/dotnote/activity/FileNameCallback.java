/*
 * Handles a file chosen in the document-open dialog: the dialog is removed in every case, and only
 * a non-empty name resets storage, stores the full path and dispatches the out-box viewer message.
 */
package com.minobex.android.dotnote.activity;

import android.text.TextUtils;

import com.minobex.android.dialog.FileSelectListener;

final class FileNameCallback implements FileSelectListener {
	final BaseActivity activity;
	FileNameCallback(BaseActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onFileSelected(String path, String name) {
        activity.removeDialog(BaseActivity.DOCUMENT_FILE_OPEN_DIALOG_ID);
        if (!TextUtils.isEmpty(name)) {
            activity.storage.reset();
            // Path and name are joined with a slash, so "dir" and "a.dnt" give "dir/a.dnt".
            activity.storage.setOutBoxOpenFilePath(path + "/" + name);
            activity.dispatchEmptyMessage(BaseActivity.MESSAGE_START_OUT_BOX_VIEWER_ACTIVITY);
        }
    }

}
