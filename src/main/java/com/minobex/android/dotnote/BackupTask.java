/*
 * Builds one password-protected zip backup on a worker thread. It exports the database to a temp
 * file, writes an XML info file with the date and DB version, then adds the InBox, Backup,
 * Annotate, Resource and OutBox folders. A stop request is checked between steps and ends the run
 * early. Success calls onBackupDone and any exception calls onError, while onComplete fires only
 * when a stop was requested.
 */
package com.minobex.android.dotnote;

import com.minobex.android.dotnote.database.DotNoteDatabase;
import com.minobex.archive.ZipArchiver;
import com.minobex.document.BackupInfo;
import com.minobex.document.Dnt;
import com.minobex.util.DateTimeUtils;
import com.minobex.xml.XmlSaver;

import java.io.File;
import java.io.IOException;

public final class BackupTask extends StoppableThread {

	private BackupListener listener;
	
	/**
	 * Each row pairs a source folder with the entry name it gets inside the archive.
	 */
	private String[][] folderPairs = {
			{ AppPaths.inBoxDir, "InBox" },
			{ AppPaths.backupDir, "Backup" },
			{ AppPaths.annotateDir, "Annotate" },
			{ AppPaths.resourceDir, "/Resource" },
			{ AppPaths.outBoxDir, "OutBox" }
	};
	
	@Override
	public final void requestStop() {
		super.requestStop();
	}
	
	public final void setListener(BackupListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		// The file name is fixed, so each backup replaces the previous one.
		File resultArchive = new File(BackupInfo.BACKUP_DIR, "backup.andnt");
		File dbFile = null;
		
		try {
			if (isStopRequested()) {
				return;
			}
			
			// 백업 파일 생성
			if (resultArchive.exists()) {
				resultArchive.delete();
			}
			
			ZipArchiver archive = new ZipArchiver();
			archive.setPassword(Dnt.GetPassword());
			archive.openArchive(resultArchive.getAbsolutePath());
			
			// 1. DB 내보내기
			if (isStopRequested()) {
				return;
			}
			
			// Any stale temp copy is removed before the export writes a new one.
			dbFile = new File(AppPaths.tempDir, "DOTnote.db");
			if (dbFile.exists()) {
				dbFile.delete();
			}
			
			dbFile = DotNoteDatabase.exportDatabase(dbFile.getAbsolutePath());
			archive.addFile(dbFile, "");
			
			// 2. 백업 파일에 대한 정보 (XML) 파일 생성하고 압축파일에 추가
			if (isStopRequested()) {
				return;
			}
			
			File infoFile = new File(AppPaths.tempDir, "DOTnote.xml");
			BackupInfo info = new BackupInfo();
			info.setDate(DateTimeUtils.formatWithPattern("yyyy.MM.dd HH:mm:ss"));
			info.setDbVersion(DotNoteDatabase.version());
			
			if (!XmlSaver.save(infoFile, info)) {
				throw new IOException("Failed Backup XML Info Creation");
			}
			
			archive.addFile(infoFile, "");
			
			// 3. 폴더 내용 모두 압축파일에 추가 
			for (int i = 0; i < folderPairs.length; i++) {
				if (isStopRequested()) {
					return;
				}
				
				String folderPath = folderPairs[i][0];
				String folderName = folderPairs[i][1];
				archive.addDirectory(new File(folderPath), folderName);
			}
			
			if (listener != null) {
				listener.onBackupDone();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			
			if (listener != null) {
				listener.onError(e);
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			
			if (listener != null) {
				listener.onError(e);
			}
		}
		finally {
			
			if (dbFile != null && dbFile.exists()) {
				dbFile.delete();
			}
			
			// onComplete is reported only for a stopped run; a run that finishes ends with
			// onBackupDone or onError.
			if (isStopRequested()) {
				if (listener != null) {
					listener.onComplete();
				}
			}
		}
	}
}
