/*
 * Round-trips a small folder tree through a password-protected zip. ZipArchiver writes it with
 * addDirectory after setPassword and openArchive, then ZipUnpacker, given the same password,
 * extracts it into a new folder where the bytes of both files are compared with what was written.
 */
package com.minobex.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.serialize.StopFlag;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipArchiverTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void folderArchivedWithPasswordAndExtracted() throws Exception {
		File source = folder.newFolder("source");
		Files.write(new File(source, "top.txt").toPath(), "top".getBytes());
		File sub = new File(source, "sub");
		sub.mkdir();
		Files.write(new File(sub, "inner.bin").toPath(), new byte[] { 1, 2, 3 });
		String zip = new File(folder.getRoot(), "out.zip").getPath();

		ZipArchiver archiver = new ZipArchiver();
		archiver.setPassword("secret");
		archiver.openArchive(zip);
		// An empty prefix puts the entries at the archive's root, as the extracted paths top.txt
		// and sub/inner.bin show.
		assertTrue(archiver.addDirectory(source, ""));

		File dest = new File(folder.getRoot(), "dest");
		ZipUnpacker unpacker = new ZipUnpacker(zip, dest.getPath());
		unpacker.setPassword("secret");
		assertTrue(unpacker.extractToDestination(false, new StopFlag()));
		assertArrayEquals("top".getBytes(), Files.readAllBytes(new File(dest, "top.txt").toPath()));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(dest, "sub/inner.bin").toPath()));
	}
}
