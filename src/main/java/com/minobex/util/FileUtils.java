/*
 * File copy, move and delete helpers. The copy and move helpers report failure through a null or
 * false result after printing the stack trace, instead of throwing. copyFile and copyFileToDir
 * feed a FileInputStream into copyStreamToFile after creating missing parent folders.
 */
package com.minobex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class FileUtils
{
	/**
	 * Leaves the input stream open; the caller closes it, as copyFile does. Returns dest on
	 * success and null on any exception, including a dest with no parent folder.
	 */
	public static File copyStreamToFile(InputStream in, File dest)
	{
		if (in == null || dest == null) {
			return null;
		}

		try {

			File newPath = dest.getParentFile();
			if (!newPath.exists()) {
				newPath.mkdirs();
			}

			FileOutputStream out = new FileOutputStream(dest);
			byte[] buf = new byte[1024];

			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			out.flush();
			out.close();
		}
		catch (Exception e) {

			e.printStackTrace();
			dest = null;
		}

		return dest;
	}

	public static File copyFileToDir(String srcPath, String dir, String destFile)
	{
		File srcFile = new File(srcPath);
		File dirFile = new File(dir);
		if (!dirFile.exists()) {

			dirFile.mkdirs();
		}

		return copyFile(srcFile, new File(dirFile, destFile));
	}

	public static void deleteRecursive(File fileOrDir)
	{
		if (fileOrDir.isDirectory()) {

			File[] files = fileOrDir.listFiles();
			if (files == null || files.length <= 0) {

				fileOrDir.delete();
			}
			else {

				File file;
				for (int i = 0; i < files.length; i++) {

					file = files[i];
					deleteRecursive(file);
					// The folder delete is retried after each child, so the folder is only removed
					// once its last child is gone.
					fileOrDir.delete();
				}
			}
		}
		else {

			fileOrDir.delete();
		}
	}

	public static boolean moveFile(File src, File dest)
	{
		boolean result = false;

		try {

			if (src == null || dest == null || (src != null && !src.exists())) {

				return false;
			}

			File newPath = dest.getParentFile();
			if (newPath != null && !newPath.exists()) {

				newPath.mkdirs();
			}

			// An existing target is removed first so renameTo can take its place.
			if (dest.exists()) {

				dest.delete();
			}

			result = src.renameTo(dest);
		}
		catch (Exception e) {

			e.printStackTrace();
		}

		return result;
	}

	public static File copyFile(File src, File dest)
	{
		if (src == null || !src.exists()) {

			return null;
		}

		File result = null;
		try {

			File newPath = dest.getParentFile();
			if (!newPath.exists()) {

				newPath.mkdirs();
			}

			InputStream in = new FileInputStream(src);
			result = copyStreamToFile(in, dest);
			in.close();
		}
		catch (Exception e) {

			e.printStackTrace();
		}

		return result;
	}
}
