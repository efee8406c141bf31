/*
 * Callbacks for an export: the files it produced with their total byte size and type, a failure,
 * or completion.
 */
package com.minobex.android.dotnote;

import java.io.File;
import java.util.ArrayList;

public interface ExportCallback {
	public void onFailed(Exception e);
	public void onResult(ArrayList<File> tempFiles, Long totalSize, OutputType type);
	public void onFinished();
}
