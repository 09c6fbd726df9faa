/*
 * Checks that a NetBIOS name query resolves the server's own node name to the loopback address and
 * returns null for a name that no one holds.
 */
package com.drabedor.smb;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * NetBIOS name lookup against the stand-in's name service.
 */
public class NetBIOSSessionTest extends StandInTestCase {

	@Test
	public void findNameAnswersOnlyHeldNames() throws Exception {
		assertEquals("127.0.0.1", NetBIOSSession.FindName(Node, (char) 0x20, 2000));
		assertNull(NetBIOSSession.FindName("NOBODY", (char) 0x20, 500));
	}
}
