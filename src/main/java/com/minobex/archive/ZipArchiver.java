/*
 * Wraps zip4j to build and unpack one zip archive. Writing goes through openArchive, which creates
 * the shared ZipFile and ZipParameters that addFile and addDirectory then use. Reading goes
 * through setZipPath and extract, which open a fresh ZipFile on the stored path and walk its
 * headers in extractEntries. The password is kept in a field and applied to the parameters by both
 * setPassword and openArchive, so either call order enables encryption for added files.
 */
package com.minobex.archive;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class ZipArchiver
{
	private ZipFile zipFile;
	private String zipPath;
	private String password;
	private ZipParameters zipParameters;

	public ZipArchiver()
	{
		this.zipPath = null;
		this.password = null;
		this.zipFile = null;
		this.zipParameters = null;
	}

	/**
	 * Accepts only a path that already exists. Otherwise it returns false and leaves the previous
	 * zipPath in place.
	 */
	public final boolean setZipPath(String zipPath)
	{
		File zipFile = new File(zipPath);
		if (!zipFile.exists()) {
			return false;
		}

		this.zipPath = zipPath;

		return true;
	}

	public final void setPassword(String password)
	{
		this.password = password;
		configureParameters(this.zipParameters, this.password);
	}

	/**
	 * Does nothing until both the parameters exist and the password is non-empty, so a password
	 * set before openArchive is applied there instead. Encryption is only ever switched on:
	 * setting an empty password later leaves earlier settings as they were.
	 */
	private static void configureParameters(ZipParameters zipParameters, String password)
	{
		if (zipParameters == null || TextUtils.isEmpty(password)) {

			return;
		}

		zipParameters.setEncryptFiles(true);
		zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		zipParameters.setPassword(password);
	}

	public static final boolean deleteFile(File item)
	{
		return deleteTree(item, false);
	}

	/**
	 * Deletes children before their folder, since a folder only deletes once empty, and stops at
	 * the first failed delete. A missing item counts as success; with keepFolders the tree is
	 * emptied but its folders stay.
	 */
	private static boolean deleteTree(File item, boolean keepFolders)
	{
		if (item.exists()) {
			if (item.isFile()) {
				return item.delete();
			}

			File[] children = item.listFiles();
			for (int i = 0; i < children.length; i++) {
				if (!deleteTree(children[i], keepFolders))
					return false;
			}

			if (keepFolders)
				return true;
			else
				return item.delete();
		}

		return true;
	}

	/**
	 * Must be called before addFile or addDirectory, which return false while zipFile is null. A
	 * zip4j failure clears zipFile and is rethrown as an IOException.
	 */
	public final boolean openArchive(String zipPath) throws IOException
	{
		try {
			this.zipFile = new ZipFile(zipPath);
			this.zipParameters = new ZipParameters();
			this.zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
			configureParameters(this.zipParameters, this.password);
		}
		catch (ZipException ex) {

			this.zipFile = null;
			throw new IOException(ex.toString());
		}

		return true;
	}

	private boolean extractArchive(String destPath, boolean deleteFirst, String password, StopCheck stopCheck) throws IOException
	{
		try {

			ZipFile zipFile = new ZipFile(this.zipPath);
			if (password != null) {
				zipFile.setPassword(this.password);
			}

			File destFolder = new File(destPath);
			if (!destFolder.exists()) {
				destFolder.mkdirs();
			}

			if (!extractEntries(zipFile, destFolder.getAbsolutePath(), deleteFirst, stopCheck)) {

				return false;
			}

			return true;
		}
		catch (ZipException ex) {

			throw new IOException(ex.getMessage());
		}
	}

	public final boolean extract(String destPath, boolean deleteFirst, StopCheck stopCheck) throws IOException
	{
		// An empty password is treated like no password.
		if(this.password != null && this.password.length() > 0) {
			return this.extractArchive(destPath, deleteFirst, this.password, stopCheck);
		}
		else {
			return this.extractArchive(destPath, deleteFirst, null, stopCheck);
		}
	}

	public final boolean addDirectory(File dir, String destPath) throws IOException, CloneNotSupportedException
	{
		if (!dir.exists()) {
			return false;
		}

		if (!dir.isDirectory()) {
			throw new IOException(String.format("%s is not Directory, file is used by AddFile", dir.getAbsolutePath()));
		}

		try {
			if (zipFile != null) {

				String[] items = dir.list();
				for (int i = 0; i < items.length; i++) {

					// Set on every pass because the recursive call below changes the shared
					// parameters' root folder; resetting it here restores destPath for the
					// remaining items.
					zipParameters.setRootFolderInZip(destPath);

					File f = new File(dir, items[i]);
					if (f.isFile()) {
						zipFile.addFile(f, zipParameters);
					}
					else {
						String[] files = f.list();
						// Sub folders with no items are not added. Example: destPath "docs" and
						// sub folder "img" recurse with "docs/img", while an empty destPath gives
						// "/img".
						if (files.length > 0) {

							// recurse with the sub folder's path
							//
							StringBuilder builder = new StringBuilder();
							builder.append(TextUtils.isEmpty(destPath) ? "" : destPath);
							builder.append("/");
							builder.append(items[i]);

							addDirectory(f, builder.toString());
						}
					}
				}

				return true;
			}
		}
		catch (ZipException e) {

			throw new IOException(e.getMessage());
		}

		return false;
	}

	public final boolean addFile(File file, String destPath) throws IOException, CloneNotSupportedException
	{
		if (!file.exists())
			return false;

		try {

			if (zipFile != null) {

				zipParameters.setRootFolderInZip(destPath);

				zipFile.addFile(file, zipParameters);
				return true;
			}
		}
		catch (ZipException e) {

			throw new IOException(e.getMessage());
		}

		return false;
	}

	/**
	 * Extracts the entries whose files do not exist in dest yet; returns false when stopCheck asks to stop.
	 */
	private static boolean extractEntries(ZipFile zipFile, String dest, boolean deleteFirst, StopCheck stopCheck)
			throws IOException, ZipException
	{
		FileHeader entry;

		List FileHeaders = zipFile.getFileHeaders();
		for (int i = 0; i < FileHeaders.size(); i++) {

			// Checked before each entry, so a stop returns false and leaves the entries already
			// written on disk.
			if (stopCheck.shouldStop()) {
				return false;
			}

			entry = (FileHeader) FileHeaders.get(i);
			String entryName = entry.getFileName();

			try {
				File outFile = new File(dest, entryName);
				// Rejects entry names that resolve outside dest, such as ones containing "..",
				// before anything is written.
				if (!isWithinFolder(new File(dest), outFile)) {
					throw new IOException("entry is outside of the destination folder : " + entryName);
				}

				if (deleteFirst && outFile.exists()) {
					outFile.delete();
				}

				// Existing files are skipped, so without deleteFirst a repeated extract only fills
				// in missing entries.
				if (!outFile.exists()) {

					zipFile.extractFile(entry, dest);
				}
			}
			catch (ZipException e) {

				throw new IOException(e.toString() + " : " + entryName);
			}
		}

		return true;
	}

	private static boolean isWithinFolder(File folder, File target) throws IOException
	{
		String folderPath = folder.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The separator is appended so a sibling such as /data/out2 does not count as inside
		// /data/out; the folder itself still matches.
		String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
		return targetPath.equals(folderPath) || targetPath.startsWith(prefix);
	}
}
