package com.drabedor.smb;

import java.io.IOException;

/**
 * SMB CIFS pipe session class.
 */

public final class SMBCIFSPipeSession extends SMBIPCSession {

  /**
   * Class constructor.
   *
   * @param share PCShare
   * @param id    int
   */
  protected SMBCIFSPipeSession(PCShare share, int id) {
    // This session adds no state. Closing sends nothing, and each transaction is one exchange of
    // request into response packet.
    super(share, id);
  }

  /**
   * Close the session.
   *
   * @exception IOException Error closing the session
   */
  public void CloseSession()
          throws IOException {

  }

  /**
   * Send a transaction request to the remote server.
   *
   * @param tpkt com.drabedor.smb.SMBTransPacket Request packet
   * @param rpkt com.drabedor.smb.SMBTransPacket Response packet
   * @exception SMBException   Request returned an invalid response.
   * @exception IOException Error exchanging SMB packets.
   */
  protected void SendTransaction(SMBTransPacket tpkt, SMBTransPacket rpkt)
          throws SMBException, IOException {

    // Send the request to the remote server
    tpkt.ExchangeSMB(this, rpkt);
  }
}
