/*
 * Lists servers or domains by sending a RAP NetServerEnum2 request as a transaction on the LANMAN
 * pipe, over a connected pipe session whose user and tree ids are copied into the packet. One
 * packet object carries both the request and the reply. The reply's parameter block gives the
 * status, converter and entry count, and its data block holds fixed 26 byte entries, with the
 * comment strings they point to.
 */
package com.drabedor.smb;

import com.drabedor.util.DataPacker;

import java.io.IOException;

/**
 * Administration session, sending remote API (RAP) requests over a pipe session to the
 * \PIPE\LANMAN named pipe.
 */
public class SMBAdminSession {

	//	RAP NetServerEnum2 request
	private static final int NetServerEnum2 = 104;
	private static final String ServerEnumParams = "WrLehDO";
	private static final String ServerInfo1 = "B16BBDz";

	//	Transaction packet size, and the length of a server information level 1 entry
	private static final int PacketSize = 8192;
	private static final int ServerInfo1Len = 26;

	//	Pipe session that carries the requests
	private SMBIPCSession m_sess;

	/**
	 * Class constructor.
	 *
	 * @param sess SMBIPCSession
	 */
	public SMBAdminSession(SMBIPCSession sess) {
		m_sess = sess;
	}

	/**
	 * Close the pipe session and hang up the NetBIOS session.
	 *
	 * @exception IOException Error closing the session
	 */
	public final void CloseSession() throws IOException {
		// The pipe session is closed before the NetBIOS session under it is hung up.
		m_sess.CloseSession();
		m_sess.getSession().Hangup();
	}

	/**
	 * Return the list of servers of the types in the flags, or the list of domains where the
	 * flags hold the SMBServerInfo.DomainEnum bit.
	 *
	 * @param flags int
	 * @return SMBServerList
	 * @exception SMBException SMB protocol error
	 * @exception IOException Network error
	 */
	public final SMBServerList getServerList(int flags) throws SMBException, IOException {

		//	Build the RAP parameter block: opcode, descriptors, level, receive buffer size and
		//	server types
		int rxsize = PacketSize - 80;
		// The receive size leaves 80 bytes of the 8192 byte packet for headers, giving 8112. The
		// block uses 26 of its 32 bytes: 2 for the opcode, 16 for the two null-ended descriptors,
		// then level 1, the receive size and the 4 byte type flags.
		byte[] prm = new byte[32];
		DataPacker.putIntelShort(NetServerEnum2, prm, 0);
		int pos = 2;
		byte[] desc = (ServerEnumParams + "\0" + ServerInfo1 + "\0").getBytes();
		System.arraycopy(desc, 0, prm, pos, desc.length);
		pos += desc.length;
		DataPacker.putIntelShort(1, prm, pos);
		DataPacker.putIntelShort(rxsize, prm, pos + 2);
		DataPacker.putIntelInt(flags, prm, pos + 4);
		pos += 8;

		//	Build the transaction on the LANMAN pipe
		SMBTransPacket pkt = new SMBTransPacket(PacketSize);
		pkt.setUserId(m_sess.getUserId());
		pkt.setTreeId(m_sess.getTreeId());
		pkt.setTransactionName("\\PIPE\\LANMAN\0");
		pkt.InitializeTransact(14, prm, pos, null, 0);
		// Parameter words 2 and 3 limit the reply to 8 parameter bytes, the four words unpacked
		// below, and to the receive size of data.
		pkt.setParameter(2, 8);
		pkt.setParameter(3, rxsize);

		//	Send the request
		m_sess.SendTransaction(pkt, pkt);
		if (!pkt.isValidResponse())
			throw new SMBException(pkt);

		//	Unpack the status, converter, entry count and entries available
		short[] rprm = new short[4];
		pkt.getParameterBlock(rprm);
		int converter = rprm[1] & 0xFFFF;
		int count = rprm[2];

		//	Unpack the server information entries
		SMBServerList list = new SMBServerList();
		byte[] buf = pkt.getBuffer();
		int dataOff = pkt.getDataOffset();
		int dataLen = pkt.getParameter(6);
		boolean isDomain = (flags & SMBServerInfo.DomainEnum) != 0;
		for (int i = 0; i < count; i++) {
			// Each level 1 entry is 26 bytes: a 16 byte name, major and minor version bytes, 4
			// type bytes and a 4 byte comment pointer, of which only the low 16 bits are read.
			int off = dataOff + i * ServerInfo1Len;
			SMBServerInfo info = new SMBServerInfo(DataPacker.getString(buf, off, 16), isDomain);
			info.setMajorVersion(buf[off + 16] & 0xFF);
			info.setMinorVersion(buf[off + 17] & 0xFF);
			info.setServerType(DataPacker.getIntelInt(buf, off + 18));

			//	The comment pointer, less the converter, is its offset in the data block
			int cmtOff = (DataPacker.getIntelShort(buf, off + 22) & 0xFFFF) - converter;
			// With converter 100 and pointer 180, the comment starts 80 bytes into the data block
			// and is read up to the block's end. A pointer outside the block leaves the comment
			// unset.
			if (cmtOff >= 0 && cmtOff < dataLen)
				info.setComment(DataPacker.getString(buf, dataOff + cmtOff, dataLen - cmtOff));
			list.addServerInfo(info);
		}
		return list;
	}
}
