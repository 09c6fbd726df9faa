/*
 * Sends a small job through the spool stream of a CIFS print session and of a core print session.
 * It then checks that the job's bytes appear as a file of the same name in the share directory.
 */
package com.drabedor.smb;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Printing through the CIFS and the core print sessions, behind the expiry check.
 */
public class SMBPrintSessionTest extends StandInTestCase {

	/**
	 * Send a job through a spool stream, and check that it lands on the server.
	 */
	private static void assertJobLands(SMBPrintSession sess, String jobName) throws IOException {
		byte[] job = ("Print job " + jobName + "\f").getBytes();
		// Try-with-resources closes the stream, and so the spool file, before the bytes are read
		// back from disk.
		try (OutputStream out = sess.OpenSpoolStream(jobName, SMBPrintSession.TextMode, 1)) {
			out.write(job);
		}
		assertArrayEquals(job, Files.readAllBytes(new File(shareDir, jobName).toPath()));
	}

	@Test
	public void printJobLandsOnTheServer() throws Exception {
		SMBPrintSession sess = connect(new SMBCIFSPrintSession(share("LASER"), Dialect));
		assertJobLands(sess, "job1.prn");
		sess.CloseSession();
		assertFalse(sess.isActive());
	}

	@Test
	public void corePrintJobLandsOnTheServer() throws Exception {
		// The 1 here matches CoreDialect in SMBCoreDiskSessionTest.
		assertJobLands(connect(new SMBCorePrintSession(share("LASER"), 1)), "core.prn");
	}
}
