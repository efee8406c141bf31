package com.minobex.document.export;

import com.minobex.archive.ZipUnpacker;
import com.minobex.serialize.StopFlag;
import com.minobex.document.ArchiveTypes;
import com.minobex.document.PenDocument;
import com.minobex.document.DocumentLoader;
import com.minobex.document.ink.Page;
import com.minobex.document.ink.StrokeGroup;
import com.minobex.util.DateTimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class DocumentArchive extends PenDocument {
	private String dataDir = null;
	private boolean cleanOnOpen = false;
	private String documentName2 = null;
	StopFlag cancelToken = new StopFlag();
	public final void setCancelToken(StopFlag aToken) {
		cancelToken = aToken;
	}
	@Override
	public final Page getPageByAddress(long pageAddress64) throws IOException {
		Page page64 = super.getPageByAddress(pageAddress64);
		if (page64 != null) {
			// Only empty, unmodified pages are filled, so a page that already has strokes is
			// returned as is on later calls.
			if (page64.getStrokeCount() == 0 && !page64.isModified() && dataDir != null) {
				boolean bValid = false;
				ArrayList pageAudios = page64.getAudios();
				if (page64.getDeviceId() == null || page64.getDeviceId().length() <= 0) {
					page64.setDeviceId(documentName2);
				}
				// A serial of 0 counts as unset and takes the document's serial.
				if (page64.getPenSerial() == 0) {
					page64.setPenSerial(getPenSerial());
				}
				if (page64.getSessionId().length() <= 0) {
					page64.setSessionId(DateTimeUtils.randomUuid());
				}
				// The cache file sits in the data folder under the page's address text plus
				// ".bds".
				String fileName = dataDir + "/data/" + page64.getPageAddressText() + ".bds";
				File pageFile = new File(fileName);
				if (pageFile.exists()) {
					// A failed or missing cache falls through to rebuilding from the shape files.
					bValid = DocumentLoader.load(pageFile, page64, cancelToken);
				}
				if (!bValid) {
					String dirname = dataDir + "/data/" + page64.getPageAddressText() + "/";
					File pageDir = new File(dirname);
					// Kept because setPenSerialFromText changes the serial for each subfolder; it
					// is restored once parsing ends or fails.
					long penSerial = page64.getPenSerial();
					String[] pageDirs = pageDir.list();
					if (pageDirs != null) {
						for (int index=0;index<pageDirs.length;index++) {
							File strokeDir = new File(pageDir, pageDirs[index]);
							int color = 0xFF000000; // opaque black
							// These two folder names give blue strokes; every other folder gives
							// black.
							if (pageDirs[index].equalsIgnoreCase("AAA-AAA-AAB-AB") || pageDirs[index].equalsIgnoreCase("AAA-AAA-AAC-AC")) {
								color = 0xFF0000FF; // opaque blue
							}
							String[] children = strokeDir.list();
							// Entries that are not directories list as null and are skipped.
							if (children == null) {
								continue;
							}
							for (int child=0;child<children.length;child++) {
								if (children[child].indexOf(".xtf")>0) {
									ShapeParser aParser = new ShapeParser();
									// An empty audio list is not passed, so the parser keeps its
									// audio colour off.
									if (pageAudios.size() != 0) {
										aParser.setAudioInfos(pageAudios);
									}
									aParser.setColor(color);
									page64.setPenSerialFromText(pageDirs[index]);
									boolean parsed = false;
									try {
										parsed = aParser.parseFile(new File(strokeDir, children[child]), page64, cancelToken);
									} finally {
										if (!parsed) {
											// Any failed shape file abandons the whole page: its
											// serial is restored and the strokes read so far are
											// dropped, so the next open reads the page again.
											page64.setPenSerial(penSerial);
											page64.strokeLists.clear();
										}
									}
									if (!parsed) {
										// Null tells the caller the page could not be built.
										return null;
									}
								}
							}
						}
						page64.setPenSerial(penSerial);
						page64.sortStrokes();
					}
					// After cancellation nothing is saved and the caller gets null.
					if (cancelToken.shouldStop()) {
						return null;
					}
					String deviceId = page64.getDeviceId();
					// Each group takes the page's device id and its own index as session number:
					// 0, 1, 2 and so on.
					for (int index=0;index<page64.getStrokeCount();index++) {
						StrokeGroup aList = page64.getStroke(index);
						aList.setDeviceId(deviceId);
						aList.setSessionNo(index);
					}
					// Saving makes the next request for this page take the .bds path above.
					page64.saveTo(pageFile);
				}
				String bgImage = page64.getBackground();
				// Only a bare file name is prefixed, so "bg.png" becomes dataDir +
				// "/backgrounds/bg.png" and a value that already holds a "/" is left alone.
				if (bgImage != null && (!bgImage.equalsIgnoreCase("")) && bgImage.indexOf("/") < 0) {
					//Amend background image path
					bgImage = dataDir + "/backgrounds/" + bgImage;
					page64.setBackground(bgImage);
				}
			}
		}
		return page64;
	}
	public final void setDocumentName(String documentName) {
		documentName2 = documentName;
	}
	/**
	 * Sets dataDir next to the file; for example, "/a/doc.x" unpacks into "/a/doc.x.DIR". Returns
	 * the extraction result, and throws IOException when the file is missing.
	 */
	public final boolean updateTimeRange() throws IOException {
		String docFileName = getFilePath();
		File docFile = new File(docFileName);
		if (docFile.exists()) {
			String fileName = docFile.getName();
			String folderName = docFile.getParent();
			dataDir = new File(folderName, fileName + ".DIR").getAbsolutePath();
			ZipUnpacker unzipper = new ZipUnpacker(docFileName, dataDir);
			if (cleanOnOpen) {
				unzipper.clearDestination();
			}
			return unzipper.extractToDestination(true, cancelToken);
		}
		throw new IOException("File Not Found : " + docFileName);
	}
	public DocumentArchive() {
		super();
		// New archives take the first entry of ArchiveTypes.types as their file type.
		setFileType(ArchiveTypes.types[0]);
	}
}
