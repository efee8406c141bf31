/*
 * Loads serialized page files through FileSerializer, either into a caller's Page with the
 * caller's stop flag or into a new DocumentLoader, which is itself an XdsPage. On success the
 * static loads also record the file path and compute audio time. loadFile then marks the result
 * modified and returns null on failure.
 */
package com.minobex.document;

import com.minobex.document.ink.Page;
import com.minobex.serialize.FileSerializer;
import com.minobex.serialize.StopFlag;

public final class DocumentLoader extends XdsPage
{
	StopFlag stopFlag = new StopFlag();

	public static boolean load(final java.io.File file, final Page page, final StopFlag stopFlag)
	{
		if(FileSerializer.load(file, stopFlag, page))
		{
			page.setFilePath(file.getAbsolutePath());
			page.computeAudioTime();
			return true;
		}
		
		return false;		
	}
	
	public static boolean load(final String filename, final Page page, final StopFlag stopFlag)
	{
		return DocumentLoader.load(new java.io.File(filename), page, stopFlag);
	}

	/**
	 * Uses the instance stopFlag that stop sets; unlike the static form, it records the path but
	 * does not compute audio time.
	 */
	@Override
	public final boolean load(final String filename)
	{
		if(FileSerializer.load(new java.io.File(filename), stopFlag, this))
		{
			setFilePath(filename);
			return true;
		}
		
		return false;		
	}


	/**
	 * Returns null when loading fails; markModified runs only after a successful load.
	 */
	public static DocumentLoader loadFile(final String filename)
	{
		boolean bRet = false;
		java.io.File file = new java.io.File(filename);
		DocumentLoader temp = new DocumentLoader();
		if(DocumentLoader.load(file, temp, temp.stopFlag))
		{
			temp.markModified();
			bRet = true;
		}
		
		if(!bRet)
			temp = null;
		
		return temp;
	}

	public final void stop() { stopFlag.setStopped(true); }
}
