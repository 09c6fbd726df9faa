/*
 * Print-queue searches keep the print session and a restart index. StartQueueSearch stores the
 * restart index, then passes the start index to ContinueQueueSearch, which returns false here;
 * nextEntry returns null.
 */
package com.drabedor.smb;

import java.io.IOException;

/**
 * SMB print queue class.
 */

class SMBCIFSPrintQueue implements SMBPrintQueue {

  private SMBPrintSession session;
  private SMBPacket packet;

  private int queueIndex;
  private int restartIndex;


  protected SMBCIFSPrintQueue(SMBPrintSession sess) {
    session = sess;
  }

  protected final boolean ContinueQueueSearch(int sindex)
          throws IOException {
    return false;
  }

  /**
   * Reads parameter word 0 of the stored packet as the count of queue elements; getRestartIndex
   * reads parameter word 1.
   */
  protected final int getNumberOfQueueElements() {
    return packet.getParameter(0);
  }

  protected final int getPrintEntryOffset(int offset) {
    return 0;
  }

  protected final int getRestartIndex() {
    return packet.getParameter(1);
  }

  public SMBPrintJob nextEntry() throws IOException {
    return null;
  }

  public void StartQueueSearch(int sindex, int rindex)
          throws IOException {
    restartIndex = rindex;
    ContinueQueueSearch(sindex);
  }
}
