/*
 * Lists servers and domains through an SMBAdminSession built on a connected IPC$ pipe session. The
 * results are checked against the entries the SMBStandIn server was given in startStandIn.
 */
package com.drabedor.smb;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Server browsing over a pipe session, behind the expiry check.
 */
public class SMBAdminSessionTest extends StandInTestCase {

	@Test
	public void serversAndDomainsAreListed() throws Exception {
		SMBCIFSPipeSession pipe = connect(new SMBCIFSPipeSession(share("IPC$"), Dialect));
		SMBAdminSession admin = new SMBAdminSession(pipe);

		//	Servers of one type
		SMBServerList list = admin.getServerList(SMBServerInfo.PrintServer);
		assertEquals(1, list.NumberOfServers());
		SMBServerInfo srv = list.getServerInfo(0);
		// toString joins the name, the major.minor version and the comment, so version 3, 51 shows
		// as 3.51.
		assertEquals("[PRINTSRV - 3.51 - Print server]", srv.toString());
		assertEquals(SMBServerInfo.Server | SMBServerInfo.PrintServer, srv.getServerType());
		assertFalse(srv.isDomain());
		// Both FILESRV and PRINTSRV carry the Server bit, so this filter returns two entries.
		assertEquals(2, admin.getServerList(SMBServerInfo.Server).NumberOfServers());

		//	Domains, each with its browser name as comment
		list = admin.getServerList(SMBServerInfo.DomainEnum);
		assertEquals(1, list.NumberOfServers());
		assertEquals(Workgroup, list.getServerInfo(0).getServerName());
		assertEquals(Node, list.getServerInfo(0).getComment());
		assertTrue(list.getServerInfo(0).isDomain());

		// Closing the admin session also ends the pipe session it was built on.
		admin.CloseSession();
		assertFalse(pipe.isActive());
	}
}
