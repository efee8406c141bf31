/*
 * Writes an XmlWritable to a file, creating the parent directories and the file when they are
 * absent.
 */
package com.minobex.xml;

import com.minobex.obex.ObexOutputStream;
import com.minobex.util.AppLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class XmlSaver extends XmlBase
{
	/**
	 * Returns the writer's result. A failed open returns false silently, and other IOExceptions
	 * are logged and return false.
	 */
	public static boolean save(File file, XmlWritable doc)
	{
		boolean bResult = false;
		
		try
		{
			if(!file.exists())
			{
				new File(file.getParent()).mkdirs();
				file.createNewFile();
			}
			
			final FileOutputStream fos = new FileOutputStream(file);
			bResult = doc.write(new ObexOutputStream(fos));
			
			fos.close();
		}
		catch(FileNotFoundException fe) {}
		catch(IOException ioe)
		{
			AppLog.logException(ioe);
		}
		
		return bResult;
	}
}
