/*
 * Base for the session tests. Once per class it starts an SMBStandIn server on a new temporary
 * directory with two extra browse entries. connect gives a session a live NetBIOS call plus fixed
 * ids, so a test can send requests at once. The static fields are shared by every test of the
 * class and are replaced whenever startStandIn runs again.
 */
package com.drabedor.smb;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.SMBStandIn;

/**
 * Starts the stand-in server (stubs/) on a new shared directory for a test class, and connects
 * sessions to it the way the factory would, behind the expiry check.
 */
public abstract class StandInTestCase {

	//	Names the stand-in holds, and the dialect it negotiates with the factory (LANMAN2.1)
	protected static final String Node = "STANDIN";
	protected static final String Workgroup = "WORKGROUP";
	protected static final int Dialect = 6;

	protected static File shareDir;
	protected static SMBStandIn server;

	@BeforeClass
	public static void startStandIn() throws IOException {
		shareDir = Files.createTempDirectory("share").toFile();
		server = new SMBStandIn(shareDir, Node, Workgroup);
		// These two entries are what the server lists in SMBAdminSessionTest expect to find.
		server.addServer("FILESRV", 4, 10, SMBServerInfo.Server | SMBServerInfo.WorkStation, "File server");
		server.addServer("PRINTSRV", 3, 51, SMBServerInfo.Server | SMBServerInfo.PrintServer, "Print server");
		server.start();

		//	Name lookups go to this machine's own address
		SMBSessionFactory.setSubnetMask("255.255.255.255");
	}

	@AfterClass
	public static void stopStandIn() {
		server.stop();
	}

	/**
	 * The share that the sessions connect to.
	 */
	protected static PCShare share(String name) {
		return new PCShare("localhost", name, "user", "secret");
	}

	/**
	 * Call the stand-in and hand the session its NetBIOS session, user id and tree id.
	 */
	protected static <T extends SMBSession> T connect(T sess) throws IOException {
		NetBIOSSession nb = new NetBIOSSession(5000);
		// Calls the server on localhost under the name TESTCLIENT; no negotiate or logon follows.
		nb.Call("localhost", "TESTCLIENT");
		sess.setSession(nb);
		sess.setUserId(1);
		// A tree id other than -1 makes CloseSession send the tree disconnect.
		sess.setTreeId(1);
		return sess;
	}

	/**
	 * A search of a missing directory fails, where no match is an empty listing.
	 */
	protected static void assertSearchFails(SMBDiskSession sess, String path) {
		try {
			sess.StartSearch(path, 0);
			fail("searched a missing directory");
		} catch (IOException ex) {
			// Only an IOException with this message passes; a search that returns a context fails
			// the test.
			assertEquals("Search failed", ex.getMessage());
		}
	}
}
