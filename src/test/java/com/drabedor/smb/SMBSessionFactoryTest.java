/*
 * Runs each factory entry point for real and expects it to fail with the expiry SMBException after
 * the NetBIOS call and negotiate. Further tests cover the domain list with no browser answering,
 * the debug trace written to System.out, the effect of the subnet mask on name lookup, and the
 * reported version.
 */
package com.drabedor.smb;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The factory's jobs: each session makes the NetBIOS call and negotiate, then ends at the
 * toolkit's expiry check in session setup.
 */
public class SMBSessionFactoryTest extends StandInTestCase {

	private static final String Expired = "SMB toolkit version has expired";

	private interface FactoryCall {
		Object call() throws Exception;
	}

	/**
	 * Only an SMBException with exactly this message passes. Any other exception leaves the method
	 * and fails the test.
	 */
	private static void assertExpired(FactoryCall call) throws Exception {
		try {
			call.call();
			fail("expected the expiry check");
		} catch (SMBException ex) {
			assertEquals(Expired, ex.getMessage());
		}
	}

	@Test
	public void openDiskEndsAtExpiry() throws Exception {
		assertExpired(() -> SMBSessionFactory.OpenDisk(share("SHARE")));
	}

	@Test
	public void openPrinterEndsAtExpiry() throws Exception {
		assertExpired(() -> SMBSessionFactory.OpenPrinter(share("LASER")));
	}

	@Test
	public void openPipeEndsAtExpiry() throws Exception {
		assertExpired(() -> SMBSessionFactory.OpenPipe(share("IPC$")));
	}

	@Test
	public void openAdminSessionEndsAtExpiry() throws Exception {
		assertExpired(() -> SMBSessionFactory.OpenAdminSession(share("")));
	}

	@Test
	public void serverListFindsTheDomainBrowser() throws Exception {
		assertExpired(() -> SMBSessionFactory.getServerList(Workgroup));
		assertExpired(() -> SMBSessionFactory.getServerList(Workgroup, SMBServerInfo.PrintServer));
	}

	@Test
	public void domainListNeedsABrowser() throws Exception {
		assertExpired(() -> SMBSessionFactory.getDomainList());

		//	No browser answers the __MSBROWSE__ name
		server.stop();
		try {
			assertNull(SMBSessionFactory.getDomainList());
		} finally {
			// startStandIn makes a new share directory and server and resets the subnet mask, so
			// later tests in the class still have a server.
			startStandIn();
		}
	}

	@Test
	public void sessionDebugTracesTheExchange() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		SMBSessionFactory.setSessionDebug(true);
		try {
			assertTrue(SMBSessionFactory.hasSessionDebug());

			//	Packet names and the header dump
			SMBSession.setDebug(3);
			// An autoflush stream captures the trace. System.out is restored in finally, so a
			// failure does not leave output captured.
			System.setOut(new PrintStream(trace, true));
			assertExpired(() -> SMBSessionFactory.OpenDisk(share("SHARE")));
		} finally {
			System.setOut(stdout);
			SMBSessionFactory.setSessionDebug(false);
		}
		String out = trace.toString();
		assertTrue(out, out.contains("** SMB Packet Type: NEGOTIATE\n"));
		assertTrue(out, out.contains("** SMB Packet Type: NEGOTIATE [Response]"));
		assertTrue(out, out.contains("Negotiated SMB dialect LANMAN2.1"));
		assertTrue(out, out.contains("Error Class: SUCCESS\nError Text: Success\n"));
		// setSessionDebug(false) in the finally block must have cleared the flag.
		assertFalse(SMBSessionFactory.hasSessionDebug());
	}

	@Test
	public void subnetMaskPointsTheNameLookup() throws Exception {

		//	The default mask sends the lookup to the subnet broadcast address, where the stand-in
		//	doesn't listen
		SMBSessionFactory.setSubnetMask("255.255.255.0");
		try {
			// With this mask the lookup must get no answer. The mask is put back in finally before
			// the next check.
			assertNull(NetBIOSSession.FindName(Node, (char) 0x20, 500));
		} finally {
			SMBSessionFactory.setSubnetMask("255.255.255.255");
		}
		assertEquals("127.0.0.1", NetBIOSSession.FindName(Node, (char) 0x20, 2000));
	}

	@Test
	public void versionIsReported() {
		assertEquals("1.2 Pro", SMBSessionFactory.isVersion());
	}
}
