/*
 * Runs one notebook download off the UI thread. It ensures an access token, fetches the server
 * document info, merges it into local data, fetches the image info and downloads the image, then
 * records the layer and reports to the result callback. The cancelled flag is checked between
 * steps. ApiException and other errors become toast messages posted to the owner's handler. The
 * finally block dismisses the dialog and turns tracing off on every exit path, early returns
 * included.
 */
package com.minobex.android.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.minobex.android.R;
import com.minobex.android.dotnote.DotNoteManager;
import com.minobex.android.dotnote.api.ApiClient;
import com.minobex.android.dotnote.api.ApiException;
import com.minobex.android.dotnote.api.DownloadListener;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.model.DocumentImage;

import java.net.SocketException;

public final class DownloadThread extends Thread {

	final DownloadDialog owner;
	
	private boolean cancelled = false;
	private ApiClient downloader;
	/**
	 * Key for the trace flag that is switched on at the start of run and off in finally.
	 */
	private String lockTag = "com.minobex.android.dialog.DownloadThread";

	public DownloadThread(DownloadDialog _owner, Context context, DownloadListener callback) {
		owner = _owner;
		downloader = new ApiClient(context);
		downloader.setListener(callback);
	}

	public final void cancel() {
		// The flag is read only between the steps of run; the client cancel and the interrupt act
		// on the step under way.
		cancelled = true;
		downloader.cancel();
		if (this.isAlive())
			this.interrupt(); // waiting worker
	}

	@Override
	public final void run() {
		try {

			DotNoteManager.setTraceEnabled(lockTag, true);
			owner.handler.post(new SetMessageRunnable(owner, owner.context.getString(R.string.NOTI_FILE_DOWNLOAD_01)));
			//1. 서버 access token 확인
			downloader.ensureAccessToken();
			if (cancelled)
				return;
			//2. 파일 정보 확인
			owner.handler.post(new SetMessageRunnable(owner, owner.context.getString(R.string.NOTI_FILE_DOWNLOAD_02)));
			Notebook notebook = downloader.getDocumentInfo(owner.fileInfo, owner.fileId);
			if (notebook == null) 
				throw new Exception(owner.context.getString(R.string.NOTI_FILE_DOWNLOAD_02_E01));
			if (cancelled)
				return;
			
			//2-1. 로컬 노트북 정보 반영
			owner.handler.post(new SetMessageRunnable(owner, owner.context.getString(R.string.NOTI_FILE_DOWNLOAD_06)));
			Notebook localNotebook = owner.dataManager.updateDocument(notebook, owner.fileId);
			//3. 레이어 정보 확인
			if (cancelled)
				return;
			owner.handler.post(new SetMessageRunnable(owner, owner.context.getString(R.string.NOTI_FILE_DOWNLOAD_03)));
			DocumentImage layer = downloader.getImageInfo(localNotebook, owner.fileId);
			if (layer == null) 
				throw new Exception(owner.context.getString(R.string.NOTI_FILE_DOWNLOAD_03_E01));

			//4. 레이어 데이터 다운로드
			if (cancelled)
				return;
			String imagePath = DocumentImage.buildImagePath(notebook, owner.fileId);
			downloader.downloadImage(localNotebook, owner.fileId, imagePath);
			
			// The layer path and the local layer record are updated only when a result callback is
			// set, and onDownloaded runs on this worker thread, not through the handler.
			if (owner.resultCallback != null) {
				layer.path = imagePath;
				owner.dataManager.updateLayer(localNotebook, layer);
				// True only when a notebook was passed to start and its fileGuid differs from the
				// merged local notebook's.
				boolean noteChanged = (owner.fileInfo != null) && !owner.fileInfo.fileGuid.equals(localNotebook.fileGuid);
				owner.resultCallback.onDownloaded(localNotebook, layer, noteChanged);
			}
		}
		catch (ApiException e) {
			String message = e.getMessage();
			
			//시간 초과 오류
			
			if (message.contains("timeout")) {
				// The timeout text wins over the code checks below, because the branches are
				// tested in order.
				message = owner.context.getString(R.string.MSG_ERROR_REQUEST_TIME_OUT);
			} else if(message.equals("ImageWorkingLock")) {
				message = owner.context.getString(R.string.NOTI_FILE_DOWNLOAD_03_E02);
			} else if(message.contains("Authentication token does not exist") || 9126==e.getCode()) {
										// After the cached token is cleared, the server message
										// itself is still toasted below.
										downloader.clearTokenCache();// 인증오류는 캐쉬토큰 다시 재호출 
			} else {
				switch(e.getCode()) {
					// Ends with no toast; the finally block still dismisses the dialog.
					case -101:
						return;
					case 64:
					case 65: message = owner.context.getString(R.string.NOTI_FILE_DOWNLOAD_03_E02); break;
													
					case 9160:
							message = owner.context.getString(R.string.NOTI_FILE_DOWNLOAD_02_E01);
					break;
					
					default : break;
				}
			}
			
			// An empty or missing message means nothing is shown.
			if(owner.context == null || owner.handler ==null || message ==null || TextUtils.isEmpty(message)) return;
			
			owner.handler.post(new ShowToastRunnable(owner, message));	
		}
		
		//서버 네트워크 오류 
		catch (SocketException e) {
		}
		catch (Exception e) {
			String message = e.getMessage();
			// Messages naming an abort or a shutdown end quietly, with no toast.
			if (message != null && 
					(message.contains("aborted") || message.contains("shutdown") || message.contains("shut down")))
				return;
			
			if(owner.context == null || owner.handler ==null || message ==null || TextUtils.isEmpty(message)) return;
			
			owner.handler.post(new ShowToastRunnable(owner, message));
		}
		finally { //dialog 제거 
			if (owner.dialog != null) {
				owner.dialog.dismiss();
			}
			DotNoteManager.setTraceEnabled(lockTag, false);
		}
	}
};
