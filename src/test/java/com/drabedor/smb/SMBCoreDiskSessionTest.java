/*
 * Checks the core-dialect disk session against the share directory. It creates and tests a
 * directory, writes a file with a write-only create and reads it back, and runs a listing larger
 * than one search reply. It also covers the empty and failed search cases and ends with the
 * session closed.
 */
package com.drabedor.smb;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * Disk session of the core dialects, behind the expiry check.
 */
public class SMBCoreDiskSessionTest extends StandInTestCase {

	//	MICROSOFT NETWORKS 1.03
	private static final int CoreDialect = 1;

	@Test
	public void coreDiskSessionOpensAndSearches() throws Exception {
		SMBCoreDiskSession sess = connect(new SMBCoreDiskSession(share("SHARE"), CoreDialect));
		assertTrue(sess.CreateDirectory("core"));
		assertTrue(sess.isDirectory("core"));

		//	A write-only open creates the file, a read open reads it back
		byte[] data = new byte[9000];
		Arrays.fill(data, (byte) 'c');
		SMBFile file = sess.OpenFile("\\core\\file.dat", 1);
		file.Write(data, data.length, 0);
		file.Close();
		file = sess.OpenFile("\\core\\file.dat", 0);
		// The size comes from the details taken at the read open, after the earlier write was
		// closed.
		assertEquals(data.length, file.getFileSize());
		byte[] back = new byte[data.length];
		assertEquals(data.length, file.Read(back, back.length, 0));
		assertArrayEquals(data, back);
		file.Close();
		assertNull(sess.OpenFile("\\core\\none.dat", 0));

		//	A listing that needs more than one search reply
		for (int i = 0; i < 54; i++)
			Files.write(new File(shareDir, String.format("core/N%02d.DAT", i)).toPath(), new byte[i]);
		SMBSearchContext srch = sess.StartSearch("\\core\\N*.*", 0);
		// Fifty-three names come from nextFileName, then the 54th from nextFileInfo, so one
		// context serves both calls in turn.
		for (int i = 0; i < 53; i++)
			assertEquals(String.format("N%02d.DAT", i), srch.nextFileName());
		SMBFileInfo info = srch.nextFileInfo();
		assertEquals("N53.DAT", info.getFileName());
		assertEquals(53, info.getSize());
		assertNull(srch.nextFileName());

		//	No match is an empty listing, a missing directory a failed search
		assertNull(sess.StartSearch("\\core\\G*", 0).nextFileName());
		assertSearchFails(sess, "\\missing\\*.*");

		sess.CloseSession();
		// CloseSession hangs up the NetBIOS session, so isActive turns false.
		assertFalse(sess.isActive());
	}
}
