/*
 * Writes and reads Persistable objects to and from files through Obex streams, turning failures
 * into a false result instead of an exception. Both methods are static and synchronized on the
 * class. The debug flag, false here, gates all logging.
 */
package com.minobex.serialize;

import com.minobex.obex.ObexInputStream;
import com.minobex.obex.ObexOutputStream;

public final class FileSerializer
{
	private static boolean debug = false;

	/**
	 * Creates parent directories and the file when absent. Returns true once the object's save
	 * succeeded and the stream closed; a failed save or any IOException, including a missing file,
	 * yields false. Synchronized on the class, so saves and loads never overlap.
	 */
	public static synchronized boolean save(final java.io.File file, final Persistable persistable)
	{
		boolean bResult = false;
		
		if (debug)
			android.util.Log.i("com.minobex.serialize.SerializeWriter", "Serialized Save start " + file.getName());

		try
		{
			if(!file.exists())
			{
				String sPath = file.getParent();
				java.io.File parentDir = new java.io.File(sPath);
				parentDir.mkdirs();

				file.createNewFile();
			}

			final java.io.FileOutputStream fos = new java.io.FileOutputStream(file);
			bResult = persistable.save(new ObexOutputStream(fos));

			fos.close();
		}
		catch(java.io.FileNotFoundException fe) {}
		catch(java.io.IOException ioe)
		{
			if (debug)
				android.util.Log.e("com.minobex.serialize.SerializeWriter", "Save(" + file + ") " + ioe.toString());
		}
		finally
		{
			if (debug)
				android.util.Log.i("com.minobex.serialize.SerializeWriter", "Serialized Save End " + file.getName());
		}

		return bResult;
	}

	/**
	 * Returns false at once for a missing file. The Persistable reads from the stream with the
	 * caller's stopFlag. When it returns false, the flag affects only logging: a set flag is
	 * reported as stopped rather than failed. The finally block closes the stream when an
	 * exception came before the normal close.
	 */
	public static synchronized boolean load(final java.io.File file, final StopFlag stopFlag, final Persistable persistable)
	{
		boolean bResult = false;
		
		if(!file.exists())
			return false;

		if (debug)
			android.util.Log.i("com.minobex.serialize.SerializeWriter", "Load Serialize Start " + file.getName());

		java.io.FileInputStream fis = null;
		try
		{
			fis = new java.io.FileInputStream(file);

			final boolean bLoaded = persistable.load(new ObexInputStream(fis), stopFlag);
			fis.close();

			if(bLoaded)
				bResult = true;
			else if (stopFlag.shouldStop())
			{
				if (debug)
					android.util.Log.w("com.minobex.serialize.SerializeWriter", "Load Serialize Stopped " + file.getName());
			}
		}
		catch(java.io.FileNotFoundException fe) {}
		catch(java.io.IOException ioe)
		{
			if (debug)
				android.util.Log.e("com.minobex.serialize.SerializeWriter", "Load (" + file.getName() + ") " + ioe.toString());
		}
		finally 
		{ 
			if(fis != null)
			{
				try { fis.close(); fis = null; } catch(java.io.IOException ioe) {}
			}
			if (debug)
				android.util.Log.i("com.minobex.serialize.SerializeWriter", "Load Serialize End " + file.getName());
		}

		return bResult;
	}
}
