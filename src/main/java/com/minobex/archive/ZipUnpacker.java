/*
 * Binds one archive and one destination folder to the extractor. If extraction returns false, as
 * when the StopCheck asks to stop, the whole destination folder is deleted again.
 */
package com.minobex.archive;

import java.io.File;
import java.io.IOException;

public final class ZipUnpacker extends ZipArchiver
{
	private String destinationPath;

	public ZipUnpacker(String archivePath, String destinationPath)
	{
		this.destinationPath = null;

		this.destinationPath = destinationPath;
		this.setZipPath(archivePath);		
	}

	public final void clearDestination()
	{
		if (this.destinationPath != null) {
			ZipArchiver.deleteFile(new File(this.destinationPath));
		}
	}

	public final boolean extractToDestination(boolean deleteFirst, StopCheck stopCheck) throws IOException
	{
		if (!extract(this.destinationPath, deleteFirst, stopCheck)) {
			this.clearDestination();
			return false;
		}

		return true;
	}
}
