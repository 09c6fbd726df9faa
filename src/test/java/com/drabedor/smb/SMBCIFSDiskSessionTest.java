/*
 * Runs the directory, file information, disk information, search and file read/write calls of
 * SMBCIFSDiskSession against the temporary share directory. Each result is checked both through
 * the session and on the local file system. Every test gets a new session from openSession,
 * connected with fixed user and tree ids.
 */
package com.drabedor.smb;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/**
 * Disk share jobs of the CIFS session, behind the expiry check.
 */
public class SMBCIFSDiskSessionTest extends StandInTestCase {

	private SMBCIFSDiskSession sess;

	@Before
	public void openSession() throws IOException {
		sess = connect(new SMBCIFSDiskSession(share("SHARE"), Dialect));
	}

	@Test
	public void directoriesAreMadeSeenAndRemoved() throws IOException {
		assertTrue(sess.CreateDirectory("docs"));
		assertTrue(sess.isDirectory("\\docs"));
		// The change is checked on disk through shareDir, not only through the protocol.
		assertTrue(new File(shareDir, "docs").isDirectory());
		try {
			sess.CreateDirectory("docs");
			fail("made a directory twice");
		} catch (IOException ex) {
			// A second create of the same name must raise an IOException with exactly this text.
			assertEquals("File already exists", ex.getMessage());
		}
		assertTrue(sess.DeleteDirectory("docs"));
		// isDirectory takes the name with or without a leading backslash.
		assertFalse(sess.isDirectory("docs"));
	}

	@Test
	public void fileDetailsAreReadSetRenamedAndDeleted() throws IOException {
		Files.write(new File(shareDir, "info.txt").toPath(), new byte[1234]);
		SMBFileInfo info = sess.getFileInformation("info.txt");
		assertEquals(1234, info.getSize());
		assertEquals(0, info.getFileAttributes());

		//	Read-only, and a last write time in whole (even) seconds
		int utime = 1700000000;
		sess.setFileInformation("info.txt", new SMBFileInfo("info.txt", 0, 1, utime), 1);
		info = sess.getFileInformation("\\info.txt");
		assertEquals(1, info.getFileAttributes());
		// The multiply is done in long because 1700000000 * 1000 is 1.7e12, past the int range.
		assertEquals(utime * 1000L, info.getDateTime().getTime());

		assertTrue(sess.RenameFile("info.txt", "moved.txt", 0));
		try {
			sess.getFileInformation("info.txt");
			fail("renamed file still there");
		} catch (FileNotFoundException ex) {
			// A missing file is reported as a FileNotFoundException that carries the name that was
			// asked for.
			assertEquals("info.txt", ex.getMessage());
		}
		sess.DeleteFile("moved.txt", 0);
		assertFalse(new File(shareDir, "moved.txt").exists());
	}

	@Test
	public void diskInformationDescribesTheShare() throws IOException {
		SMBDiskInfo disk = sess.getDiskInformation();
		assertEquals(512, disk.getBytesPerSector());
		assertTrue(disk.getTotalUnits() > 0);
		assertTrue(disk.getFreeUnits() <= disk.getTotalUnits());
		long unit = (long) disk.getSectorsPerUnit() * disk.getBytesPerSector();
		// sectorsPerUnit is widened before the multiply, so both products are computed in long.
		// The reported total must fit within the space of the real disk.
		assertTrue(unit * disk.getTotalUnits() <= shareDir.getTotalSpace());
	}

	@Test
	public void listingRunsPastOneReply() throws IOException {
		File dir = new File(shareDir, "list");
		dir.mkdir();
		// Files F00 to F59 are written with sizes of 0 to 59 bytes, more entries than one search
		// reply holds.
		for (int i = 0; i < 60; i++)
			Files.write(new File(dir, String.format("F%02d.TXT", i)).toPath(), new byte[i]);

		SMBSearchContext srch = sess.StartSearch("\\list\\*.*", 0);
		for (int i = 0; i < 60; i++)
			assertEquals(String.format("F%02d.TXT", i), srch.nextFileName());
		assertNull(srch.nextFileName());

		//	The same context searches again, for other names
		srch.StartSearch("\\list\\F5?.TXT", 0);
		for (int i = 50; i < 60; i++) {
			SMBFileInfo info = srch.nextFileInfo();
			assertEquals(String.format("F%02d.TXT", i), info.getFileName());
			assertEquals(i, info.getSize());
		}
		assertNull(srch.nextFileInfo());

		//	No match is an empty listing, a missing directory a failed search
		assertNull(sess.StartSearch("\\list\\G*", 0).nextFileName());
		assertSearchFails(sess, "\\nodir\\*.*");
		// A 300-character directory name must fail the same way as a missing directory.
		assertSearchFails(sess, "\\" + "d".repeat(300) + "\\*.*");
	}

	/**
	 * The timeout ends the test if a read or write loop never finishes.
	 */
	@Test(timeout = 10000)
	public void fileIsWrittenAndReadBack() throws IOException {
		byte[] data = new byte[10000];
		// Seed 1 makes the 10000 bytes the same on every run.
		new Random(1).nextBytes(data);

		SMBFile file = sess.OpenFile("data.bin", 1);
		assertEquals(data.length, file.Write(data, data.length, 0));
		file.Flush();
		file.Close();
		assertArrayEquals(data, Files.readAllBytes(new File(shareDir, "data.bin").toPath()));

		//	Read back over more than one 4000 byte block
		file = sess.OpenFile("data.bin", 0);
		byte[] back = new byte[data.length];
		// One Read call must return all 10000 bytes, which at 4000 bytes a block takes blocks of
		// 4000, 4000 and 2000.
		assertEquals(data.length, file.Read(back, back.length, 0));
		assertArrayEquals(data, back);
		// A read at end of file returns 0 and sets the end-of-file flag.
		assertEquals(0, file.Read(back, back.length, 0));
		assertTrue(file.atEndOfFile());
		file.Close();

		// Opening a missing file for reading returns null instead of throwing.
		assertNull(sess.OpenFile("missing.bin", 0));

		//	Writes that the server refuses fail, buffered or not
		SMBFile readOnly = sess.OpenFile("data.bin", 0);
		// This 10-byte write must return without an error, so the refusal only shows when Flush
		// sends it. The 10000-byte write below fails at once.
		readOnly.Write(data, 10, 0);
		assertWriteFails(() -> readOnly.Flush());
		assertWriteFails(() -> readOnly.Write(data, data.length, 0));
	}

	/**
	 * Lets assertWriteFails take lambdas that throw IOException, which Runnable cannot do.
	 */
	private interface FileCall {
		void call() throws IOException;
	}

	private static void assertWriteFails(FileCall call) {
		try {
			call.call();
			fail("write to a read-only file");
		} catch (IOException ex) {
			assertEquals("Write failed", ex.getMessage());
		}
	}

	@Test
	public void closeSessionDisconnectsTheTree() throws IOException {
		sess.CloseSession();
		// CloseSession resets the tree id to -1 after the disconnect.
		assertEquals(-1, sess.getTreeId());
	}
}
