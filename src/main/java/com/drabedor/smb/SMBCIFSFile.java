package com.drabedor.smb;

import com.drabedor.util.DataPacker;

import java.io.IOException;

/**
 * SMB CIFS file class.
 */

public final class SMBCIFSFile extends SMBFile {

  //  Read/write block size
  private static final int READ_BLOCK_SIZE = 4000;
  /**
   * If the allocated buffer is exactly this size, readBlock requests 4064 - 64 = 4000 bytes per
   * block, the READ_BLOCK_SIZE.
   */
  private static final int PACKET_SIZE      = 4064;
  // Offset of the write data within the write packet buffer
  private static final int DATA_OFFSET     = 52;

  /**
   * com.drabedor.smb.SMBCIFSFile constructor
   */
  protected SMBCIFSFile(SMBSession sess, SMBFileInfo finfo, int fid) {
    super(sess, finfo, fid);
  }

  /**
   * Close the file.
   *
   * @exception IOException Error closing the file.
   */
  public final void Close()
          throws IOException {

    // Check if there is any buffered data
    if (m_txlen > 0)
      Flush();

    // Create a file close packet
    SMBPacket pkt = new SMBPacket();
    pkt.setUserId(m_sess.getUserId());
    pkt.setTreeId(m_sess.getTreeId());
    // Close flushes buffered write data first, so no pending bytes are lost when the handle is
    // released.
    pkt.setCommand(4);
    pkt.setParameterCount(3);
    pkt.setParameter(0, m_FID);
    pkt.setParameter(1, 0);
    pkt.setParameter(2, 0);
    //  Indicate that the file is closed
    setStateFlag(Closed, true);

    // Close the file on the remote server
    try {
      // The file is already marked closed, so an I/O failure here returns quietly and leaves the
      // packet buffers allocated.
      pkt.ExchangeSMB(m_sess, pkt);
    } catch (IOException ex) {
      return;
    }

    // Free the receive/transmit packet buffers
    m_rxpkt = null;
    m_txpkt = null;
  }

  /**
   * Flush the file.
   *
   * @exception IOException Error with the flush operation.
   */
  public final void Flush()
          throws IOException {

    // Flush any buffered data from the file; a failed write keeps it buffered
    if (m_txlen > 0 && flushWriteBuffer() == false)
      throw new IOException("Write failed");
  }

  /**
   * Read from the file.
   *
   * @param buf byte[]  Buffer to return data into
   * @param siz int     Size of data to read
   * @param off int     Buffer offset
   * @return int        Number of bytes read
   * @exception IOException      Error with read operation.
   */
  public final int Read(byte[] buf, int siz, int off)
          throws IOException {

    // Check if the file is closed
    if (isClosed())
      return 0;

    // Read the requested amount of data from the file
    int rdoff = off;
    int rdtot = 0;

    // readBlock sets the EndOfFile state flag when the server returns a zero-length block.
    while (rdtot < siz && atEndOfFile() == false) {

      // Check if there is more data available, read another block if not
      if (m_rxlen == 0) {
        // A failed block read returns -1, even if earlier passes already copied bytes into the
        // caller's buffer.
        if (readBlock() == false)
          return -1;
      }

      // Get the available data length, this may be trimmed if rdtot + m_rxlen > siz
      int rdlen = siz - rdtot;
      // Take only what is buffered; the rest of the block stays in m_rxoffset/m_rxlen for the next
      // call.
      if (rdlen > m_rxlen)
        rdlen = m_rxlen;

      // Copy the data into the callers buffer
      byte[] rxbuf = m_rxpkt.getBuffer();
      for (int i = 0; i < rdlen; i++)
        buf[rdoff + i] = rxbuf[m_rxoffset + i];

      // Update the read counts
      m_rxlen -= rdlen;        // count of data bytes left in the buffer
      m_rxoffset += rdlen;    // update the buffer offset for the next read

      rdoff += rdlen;          // update the callers buffer offset

      // Update the total read count
      rdtot += rdlen;
    }

    // Return the actual count of data bytes read
    return rdtot;
  }

  /**
   * Read a buffer block from the file
   *
   * @return boolean True if the request was successful, else false.
   */
  private final boolean readBlock() {

    // Create the read packet, if not already allocated
    if (m_rxpkt == null) {
      m_rxpkt = m_sess.allocatePacket(PACKET_SIZE);
      m_rxpkt.setUserId(m_sess.getUserId());
      m_rxpkt.setTreeId(m_sess.getTreeId());
    }
    m_rxpkt.setCommand(10);
    m_rxpkt.setParameterCount(5);

    // Setup the read parameters
    m_rxpkt.setParameter(0, m_FID);

    // Adjust the read length if the buffer is larger then the file size
    int bufsize = m_rxpkt.getBuffer().length - 64;

    // Clip the request at end of file, e.g. size 10000, position 8000, bufsize 4000 gives 2000.
    if (m_rxpos + bufsize > getFileSize()) {
      m_rxpkt.setParameter(1, getFileSize() - m_rxpos);
    } else
      m_rxpkt.setParameter(1, bufsize);

    // The 32-bit position goes out as low and high 16-bit words, e.g. 0x00012345 gives 0x2345 and
    // 0x0001.
    m_rxpkt.setParameter(2, m_rxpos & 0x0000FFFF);
    m_rxpkt.setParameter(3, (m_rxpos & 0xFFFF0000) >> 16);
    m_rxpkt.setParameter(4, 0);

    // Exchange the read packet with the remote server
    try {
      m_rxpkt.ExchangeSMB(m_sess, m_rxpkt);
    } catch (IOException ex) {
      return false;
    }

    // Check if the response status code is success
    if (m_rxpkt.isValidResponse()) {

      // Get the buffer offset of the data block
      m_rxoffset = m_rxpkt.getByteOffset();
      byte[] buf = m_rxpkt.getBuffer();
      // The data block must begin with a 1 byte; the post-increment skips past it.
      if (buf[m_rxoffset++] != 1)
        return false;

      // Get the data block length
      m_rxlen = DataPacker.getIntelShort(buf, m_rxoffset);
      // Step over the 2-byte little-endian length so m_rxoffset points at the first data byte.
      m_rxoffset += 2;

      //  Update the tracking position
      m_rxpos += m_rxlen;

      //  Check if the file is at end of file
      if (m_rxlen == 0)
        setStateFlag(EndOfFile, true);

      // Return the success status
      return true;
    }
    return false;
  }

  /**
   * Write to the file.
   *
   * @param buf byte[]
   * @param len int
   * @param off int
   * @return int
   * @exception IOException
   */
  public final int Write(byte[] buf, int len, int off)
          throws IOException {

    // Check if the file is closed
    if (isClosed())
      return 0;

    // Check if the write buffer packet needs to be allocated
    if (m_txpkt == null) {

      // Allocate the write buffer packet
      m_txpkt = m_sess.allocatePacket(PACKET_SIZE);

      // Initialize the write packet fields
      m_txpkt.setUserId(m_sess.getUserId());
      m_txpkt.setTreeId(m_sess.getTreeId());
      // The parameter count fixes where the byte area starts, so DATA_OFFSET must equal that byte
      // offset plus 3. Otherwise the marker and length written by flushWriteBuffer overwrite data.
      m_txpkt.setParameterCount(5);

      // Clear the write buffer length,  set the write buffer offset
      m_txlen = 0;
      m_txoffset = DATA_OFFSET;

    }

    // Write the data to the file, via the buffer
    int wrrem = len;
    int wroff = 0;

    // Each full buffer is sent at once; a partial buffer waits for Flush or Close.
    while (wrrem > 0) {

      // Get the current buffer
      byte[] txbuf = m_txpkt.getBuffer();

      // Get the count of bytes to write to the block
      int wrlen = txbuf.length - m_txoffset;
      if (wrlen > wrrem)
        wrlen = wrrem;

      // Copy data to the write buffer, keeping track of the buffer pointer/offset/length
      for (int i = 0; i < wrlen; i++)
        txbuf[m_txoffset++] = buf[off++];

      wroff += wrlen;            // update relative write data offset
      m_txlen += wrlen;          // update write block length
      wrrem -= wrlen;            // update remaining length to be written

      // Check if the write buffer is full, if so then write the buffer
      if (m_txoffset >= txbuf.length && flushWriteBuffer() == false)
        throw new IOException("Write failed");
    }

    // Return the actual write length
    return wroff;
  }

  /**
   * Flush the write buffer to the file
   *
   * @return boolean True if the flush was successful, else false.
   */
  private final boolean flushWriteBuffer() {

    // Flush the write packet data to the file
    m_txpkt.setCommand(11);
    m_txpkt.setFlags(0);
    m_txpkt.setParameterCount(5);
    m_txpkt.setParameter(0, m_FID);
    m_txpkt.setParameter(1, m_txlen);
    m_txpkt.setParameter(2, m_txpos & 0x0000FFFF);
    m_txpkt.setParameter(3, (m_txpos & 0xFFFF0000) >> 16);
    m_txpkt.setParameter(4, m_txlen);
    // The byte count is data plus a marker byte and 2 length bytes, e.g. 100 bytes gives 103.
    m_txpkt.setByteCount(m_txlen + 3);

    byte[] buf = m_txpkt.getBuffer();
    int boff = m_txpkt.getByteOffset();
    buf[boff++] = 1;
    DataPacker.putIntelShort((short) m_txlen, buf, boff);

    // Write the data to the file on the remote server
    try {
      m_txpkt.ExchangeSMB(m_sess, m_txpkt);
    } catch (IOException ex) {
      // On failure m_txlen and m_txoffset are kept, so the data stays buffered.
      return false;
    }

    // Check the response status code, update the file position by the actual write count
    if (m_txpkt.isValidResponse()) {

      // Update the file position using the actual count of bytes written
      int wrlen = m_txpkt.getParameter(0);
      // Advance by the count the server reports, which may be less than m_txlen.
      m_txpos += wrlen;

      // Clear the write buffer length
      m_txlen = 0;
      m_txoffset = DATA_OFFSET;

      // Return the success status
      return true;
    }

    // Error writing to the file
    return false;
  }
}
