/*
 * Restores a backup on a worker thread in numbered steps. It extracts backup.andnt into
 * TempExtract, reads DOTnote.xml, asks the user through ConfirmCallback and waits, saves a copy of
 * the current database, moves the current folders into TempMoving, imports the backup database,
 * then moves the extracted folders into place. lastSuccess records how far the risky steps got, so
 * the catch block can undo them. keepGoing and requestStop share lock with run to end the wait.
 */
package com.minobex.android.dotnote;

import android.content.Context;

import com.minobex.android.R;
import com.minobex.android.dotnote.activity.ConfirmCallback;
import com.minobex.android.dotnote.database.DotNoteDatabase;
import com.minobex.archive.ZipUnpacker;
import com.minobex.document.BackupInfo;
import com.minobex.document.Dnt;
import com.minobex.serialize.StopFlag;
import com.minobex.util.AppLog;
import com.minobex.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class RestoreTask extends StoppableThread {
	
	private Context context;
	private ConfirmCallback activity;
	private RestoreListener listener;
	
	private final Object lock = new Object();
	/**
	 * Set only by keepGoing and never reset, so a task confirms at most once.
	 */
	private boolean confirmed = false;
	
	public RestoreTask(Context context, ConfirmCallback activity) {
		this.context = context;
		this.activity = activity;
	}
	
	@Override
	public final void requestStop() {
		AppLog.logErrorFormat("cancel");
		
		super.requestStop();
		
		// Wakes run if it is blocked waiting for confirmation, so a cancel does not leave the
		// thread hanging.
		if (lock != null) {
			synchronized(lock) {
				lock.notify();
			}
		}
	}
	
	public final void setListener(RestoreListener listener) {
		this.listener = listener;
	}
	
	public final void keepGoing() {
		AppLog.logErrorFormat("keepGoing");
		confirmed = true;
		
		if (lock != null) {
			synchronized(lock) {
				lock.notify();
			}
		}
	}
	
	@Override
	public final void run() {
		
		final File RESTORE_PARENTDIR_TEMP = new File(BackupInfo.BACKUP_DIR, "TempMoving");
		// Stays 0 until step 3; values 3 to 6 pick the undo path in the catch block.
		int lastSuccess = 0;
		
		try {
			if (isStopRequested()) {
				return;
			}
			
			File resultArchive = new File(BackupInfo.BACKUP_DIR, "backup.andnt");
			if (!resultArchive.exists()) {
				throw new IOException("No Backup File");
			}
			
			// 1. 압축풀기
			AppLog.logErrorFormat("1. 압축풀기");
			
			if (isStopRequested()) {
				return;
			}
			
			// Output from an earlier extract is removed so stale files cannot mix with this
			// backup.
			File destinationPath = new File(AppPaths.appDir, "TempExtract");
			if (destinationPath.exists()) {
				FileUtils.deleteRecursive(destinationPath);
			}
			
			ZipUnpacker unpacker = new ZipUnpacker(resultArchive.getAbsolutePath(), destinationPath.getAbsolutePath());
			unpacker.setPassword(Dnt.GetPassword());
			
			StopFlag flag = new StopFlag();
			flag.setStopped(false);
			
			if (!unpacker.extractToDestination(true, flag)) {
				throw new IOException("Failed Extract");
			}
			
			// 2. 압축 정보 확인 -> 사용자와 확인
			AppLog.logErrorFormat("2. 압축 정보 확인");
			
			BackupInfo info = new BackupInfo();
			
			if (isStopRequested()) {
				return;
			}
			
			// The date shown in the prompt and the DB version used by the import both come from
			// this file.
			info.read(new File(destinationPath, "DOTnote.xml"));
			
			// 팝업 띄우기
			if (activity != null) {
				// Only when a ConfirmCallback was given; without one the restore goes ahead
				// without asking.
				activity.showConfirm(
							context.getString(R.string.MSG_APP_RESTORE_TITLE),
							String.format(context.getString(R.string.MSG_APP_RESTORE_CHECK_FORMAT), info.getDate())
						);
				
				synchronized(lock) {
					// Blocks until keepGoing or requestStop, unless one has come already; the stop
					// check below decides which it was.
					while (!confirmed && !isStopRequested())
						lock.wait();
				}
			}
			
			// 3. 현재 데이터 저장할 임시폴더 생성
			AppLog.logErrorFormat("3. 현재 데이터 저장할 임시폴더 생성");
			
			if (isStopRequested()) {
				return;
			}
			
			// TempMoving is rebuilt empty to hold the current database copy and folders.
			if (RESTORE_PARENTDIR_TEMP.exists()) {
				FileUtils.deleteRecursive(RESTORE_PARENTDIR_TEMP);
			}
			
			if (!RESTORE_PARENTDIR_TEMP.mkdirs()) {
				throw new IOException("Failed Backup Moving Folder Creation");
			}
			
			lastSuccess = 3;
			
			// 4. 현재 DB 임시저장 * 복원 취소하는 상황에 대한 처리 
			AppLog.logErrorFormat("4. 현재 DB 임시저장 (복사)");
			
			if (isStopRequested()) {
				return;
			}
			
			File backupDb = new File(RESTORE_PARENTDIR_TEMP, "DOTnote.db");
			// A null result from the export counts as failure.
			if (DotNoteDatabase.exportDatabase(backupDb.getAbsolutePath()) == null) {
				throw new IOException("Failed Backup Original DB");
			}
			
			lastSuccess = 4;
			
			// 5. 현재 디렉토리를 임시 디렉토리로 이동
			AppLog.logErrorFormat("5. 현재 디렉토리를 임시 디렉토리로 이동");
			
			if (isStopRequested()) {
				return;
			}
			
			// Set before the moves, so that a failure part-way moves the folders already moved back.
			lastSuccess = 5;
			
			// Each row is the live path and the folder name used both under TempMoving and in the
			// extract; live folders that don't exist are skipped.
			for (int i = 0; i < BackupInfo.backupDirs.length; i++) {
				File fromDir = new File(BackupInfo.backupDirs[i][0]);
				if (fromDir.exists()) {
					if (!fromDir.renameTo(new File(RESTORE_PARENTDIR_TEMP, BackupInfo.backupDirs[i][1]))) {
						throw new IOException("Failed Moving Original Folder to Backup Folder");
					}
				}
			}
			
			// 6. 백업 DB 복원
			AppLog.logErrorFormat("6. 백업 DB 복원");
			
			File backupFile = new File(destinationPath, "DOTnote.db");
			// Set before the import, so that an import that fails part-way is undone with the saved
			// copy.
			lastSuccess = 6;
			DotNoteDatabase.importDatabase(new FileInputStream(backupFile), info.getDbVersion());
			
			// 7. 백업 파일 이동
			AppLog.logErrorFormat("7. 백업 Folder 복원");
			
			// Extracted folders are renamed into the live paths that step 5 emptied.
			for (int i = 0; i < BackupInfo.backupDirs.length; i++) {
				File fromDir = new File(destinationPath, BackupInfo.backupDirs[i][1]);
				File toDir = new File(BackupInfo.backupDirs[i][0]);
				
				if (fromDir.exists()) {
					if (!fromDir.renameTo(toDir)) {
						throw new IOException("Failed Moving Backup Folder to Original Folder");
					}
				}
			}
			
			if (listener != null) {
				listener.onRestoreDone();
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
			
			// There are no breaks, so cases fall through: with lastSuccess 6 the saved database is
			// re-imported, then the folders are moved back, then e is reported; 5 skips the
			// re-import; 3 and 4 only report, since nothing live has moved yet. onError can
			// therefore fire more than once.
			switch (lastSuccess) {
			case 6:
				try {
					File backupDb = new File(RESTORE_PARENTDIR_TEMP, "DOTnote.db");
					// The saved copy came from the current database, so its current version is
					// passed.
					DotNoteDatabase.importDatabase(new FileInputStream(backupDb), DotNoteDatabase.version());
				} catch (IOException e1) {
					if (listener != null) {
						listener.onError(e1);
					}
				}
			case 5:
				for (int i = 0; i < BackupInfo.backupDirs.length; i++) {
					File fromDir = new File(RESTORE_PARENTDIR_TEMP, BackupInfo.backupDirs[i][1]);
					if (fromDir.exists()) {
						if (!fromDir.renameTo(new File(BackupInfo.backupDirs[i][0]))) {
							if (listener != null) {
								listener.onError(new IOException("Failed Moving Original Folder to Backup Folder"));
							}
						}
					}
				}
			case 4:
			case 3:
			case 2:
			case 1:
			default:
				if (listener != null) {
					listener.onError(e);
				}
			}
		}
		finally {
			// Runs on success, failure and stop alike, deleting each listed path that exists.
			for (int i = 0; i < BackupInfo.backupSubDirs.length; i++) {
				File temp = new File(BackupInfo.backupSubDirs[i]);
				if (temp.exists()) {
					FileUtils.deleteRecursive(temp);
				}
			}
			
			// Only a stopped run reports onComplete.
			if (isStopRequested()) {
				if (listener != null) {
					listener.onComplete();
				}
			}
		}
	}
}
