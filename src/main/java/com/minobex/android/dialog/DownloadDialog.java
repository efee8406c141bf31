/*
 * Builds a non-cancelable dialog that shows notebook download progress and holds the state shared
 * by the download worker and its Runnables. start resets the widgets and launches a
 * DownloadThread, and progress events reach DownloadDialogCallback. Title, size and progress
 * updates are posted through handler. The dialog must be built with create, because cancel and the
 * thread's final dismiss both go through the dialog field that create stores.
 */
package com.minobex.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minobex.android.R;
import com.minobex.android.dotnote.DotNoteManager;
import com.minobex.android.dotnote.api.DownloadListener;
import com.minobex.android.dotnote.model.Notebook;

public final class DownloadDialog extends AlertDialog.Builder {

	private static LayoutInflater layoutInflater = null;
	Context context;
	DotNoteManager dataManager;
	TextView titleText, ratioText, totalSizeText, currentSizeText;
	ProgressBar progressBar;
	/**
	 * Set by UpdateSizeRunnable from the total size and read by UpdateProgressRunnable, so both
	 * size texts use the same unit.
	 */
	boolean sizeInMb = false;
	AlertDialog dialog;
	/**
	 * Handler() binds to the constructing thread's Looper, so the dialog must be built on the UI
	 * thread for posted updates to touch views there.
	 */
	Handler handler = new Handler();
	private DownloadThread downloadThread;
	private DownloadListener progressCallback = new DownloadDialogCallback(this);
	DownloadResultCallback resultCallback;
	Notebook fileInfo;
	long fileId;
	long totalBytes;
	
	
	public DownloadDialog(Context _context) {
		super(_context);
		
		context = _context;
		dataManager = DotNoteManager.getInstance(_context);
		layoutInflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = layoutInflater.inflate(R.layout.dialog_file_download, null);

		titleText = (TextView) layout.findViewById(R.id.DIALOG_TITLE);
		ratioText = (TextView) layout.findViewById(R.id.DIALOG_DOWNLOAD_RATIO);
		totalSizeText = (TextView) layout.findViewById(R.id.DIALOG_DOWNLOAD_TOTAL_SIZE);
		currentSizeText = (TextView) layout.findViewById(R.id.DIALOG_DOWNLOAD_CURRENT_SIZE);
		progressBar = (ProgressBar) layout.findViewById(R.id.DIALOG_PROGRESSBAR);
		

		Button cancelBtn = (Button) layout.findViewById(R.id.DIALOG_DOWNLOAD_BTN_CANCEL);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				cancel();
			}
		});
		
		setView(layout);
		// Back cannot close the dialog; it closes when the download thread finishes, including
		// after the cancel button stops it.
		setCancelable(false);
	}
	
	/**
	 * Only asks the running thread to stop; the dismissal happens in the thread's finally block.
	 */
	public final void cancel() {
		if (dialog != null && dialog.isShowing() && downloadThread != null)
			downloadThread.cancel();
	}
	
	public final void start(Notebook fileInfo, long serverId, DownloadResultCallback callback) {
		this.resultCallback = callback;
		progressBar.setProgress(0);
		ratioText.setText("0%");
		currentSizeText.setText("0 KB");
		totalSizeText.setText("/ 0 KB");
		
		this.fileInfo 		= fileInfo;
		this.fileId			= serverId;
		downloadThread 		= new DownloadThread(this, context, progressCallback);
		downloadThread.start();
	}
	
	@Override
	public final AlertDialog create() {
		dialog = super.create(); 
		return dialog;
	}
}
