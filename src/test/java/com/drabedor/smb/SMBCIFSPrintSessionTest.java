package com.drabedor.smb;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Printing through the CIFS print session, behind the expiry check.
 */
public class SMBCIFSPrintSessionTest extends StandInTestCase {

	@Test
	public void printJobLandsOnTheServer() throws Exception {
		SMBPrintSession sess = connect(new SMBCIFSPrintSession(share("LASER"), Dialect));
		byte[] job = "Hello, printer\f".getBytes();
		try (OutputStream out = sess.OpenSpoolStream("job1.prn", SMBPrintSession.TextMode, 1)) {
			out.write(job);
		}
		assertArrayEquals(job, Files.readAllBytes(new File(shareDir, "job1.prn").toPath()));
		sess.CloseSession();
		assertFalse(sess.isActive());
	}
}
