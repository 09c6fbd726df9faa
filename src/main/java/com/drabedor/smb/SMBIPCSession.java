/*
 * Base for sessions on a node's IPC$ share, where subclasses carry request/response transactions
 * over named pipes.
 */
package com.drabedor.smb;

import java.io.IOException;

/**
 * Session to the IPC$ share of a remote node, carrying transactions on named pipes.
 */
public abstract class SMBIPCSession extends SMBSession {

	/**
	 * Class constructor.
	 *
	 * @param share   PCShare
	 * @param dialect int
	 */
	protected SMBIPCSession(PCShare share, int dialect) {
		// The SMBSession constructor records the share and the dialect and makes the reusable
		// request packet before the device type is set.
		super(share, dialect);

		//	Set the device type to pipe
		setDeviceType(3);
	}

	/**
	 * Send a transaction request and receive its response.
	 *
	 * @param tpkt SMBTransPacket Request packet
	 * @param rpkt SMBTransPacket Response packet
	 */
	protected abstract void SendTransaction(SMBTransPacket tpkt, SMBTransPacket rpkt)
		throws SMBException, IOException;
}
