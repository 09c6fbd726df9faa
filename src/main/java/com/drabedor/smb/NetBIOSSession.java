/*
 * Carries SMB traffic over a NetBIOS session on TCP port 139, and resolves NetBIOS names by a UDP
 * broadcast query to port 137. Call must come first: it resolves the name, connects, sets the
 * socket timeout and sends the session request. Only after a positive response may Send and
 * Receive be used; each frames a message with a 4 byte header at the start of the caller's buffer.
 * Hangup closes the socket and makes isConnected false. FindName and packName are static and share
 * only the subnet mask and the query counter, which are common to all sessions.
 */
package com.drabedor.smb;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * NetBIOS session over TCP/IP (RFC 1001/1002), and NetBIOS name lookup.
 */
public final class NetBIOSSession {

	//	NetBIOS session and name service ports
	private static final int SessionPort = 139;
	private static final int NamePort = 137;

	//	Session packet types
	private static final int SessionMessage = 0x00;
	private static final int SessionRequest = 0x81;
	private static final int PositiveResponse = 0x82;
	private static final int KeepAlive = 0x85;

	//	Subnet mask used to build the name lookup address
	private static String m_subnetMask = "255.255.255.0";

	//	Name query transaction id
	private static int m_tranId = 1;

	//	Timeout, in milliseconds
	private int m_tmo;

	//	Socket and its streams
	private Socket m_socket;
	private DataInputStream m_in;
	private OutputStream m_out;

	/**
	 * Class constructor.
	 *
	 * @param tmo int Timeout in milliseconds
	 */
	public NetBIOSSession(int tmo) {
		m_tmo = tmo;
	}

	/**
	 * Set the subnet mask used to build the name lookup address.
	 *
	 * @param mask String IP address in dotted format
	 */
	public static final void setSubnetMask(String mask) {
		m_subnetMask = mask;
	}

	/**
	 * Open a session to a remote name.
	 *
	 * @param remoteName  String Remote NetBIOS name, host name or dotted address
	 * @param callingName String Local NetBIOS name
	 * @exception IOException Network error, or the remote name refused the session
	 */
	public final void Call(String remoteName, String callingName) throws IOException {

		//	Find the remote address, from the resolver or by a NetBIOS name lookup
		InetAddress addr;
		// The resolver is tried first, so a host name or dotted address connects directly. Only an
		// unknown host falls back to the broadcast lookup, for name type 0x20.
		try {
			addr = InetAddress.getByName(remoteName);
		} catch (UnknownHostException ex) {
			String dotted = FindName(remoteName, (char) 0x20, m_tmo);
			if (dotted == null)
				throw new IOException("NetBIOS name not found, " + remoteName);
			addr = InetAddress.getByName(dotted);
		}

		//	Connect to the session service
		m_socket = new Socket();
		// The timeout bounds the connect and, through setSoTimeout, every later read, so a silent
		// server makes Receive throw SocketTimeoutException instead of blocking.
		m_socket.connect(new InetSocketAddress(addr, SessionPort), m_tmo);
		m_socket.setSoTimeout(m_tmo);
		m_in = new DataInputStream(m_socket.getInputStream());
		m_out = m_socket.getOutputStream();

		//	Send the session request with the called and calling names
		byte[] buf = new byte[4 + 68];
		// The request is a 4 byte header, type 0x81 with length 68 in its last byte, then two 34
		// byte encoded names: the called name at offset 4 and the calling name at 38.
		buf[0] = (byte) SessionRequest;
		buf[3] = 68;
		packName(remoteName, (char) 0x20, buf, 4);
		packName(callingName, (char) 0x20, buf, 38);
		m_out.write(buf);
		m_out.flush();

		//	Check for a positive session response
		m_in.readFully(buf, 0, 4);
		// Only the 4 byte response header is read. Any other response type closes the socket
		// before throwing, so a refused call leaves the session not connected.
		if ((buf[0] & 0xFF) != PositiveResponse) {
			Hangup();
			throw new IOException("NetBIOS session refused by " + remoteName);
		}
	}

	/**
	 * Send a session message, filling in its header in the first 4 bytes of the buffer.
	 *
	 * @param buf byte[]
	 * @param len int Length of the message after the header
	 * @exception IOException Network error
	 */
	public final void Send(byte[] buf, int len) throws IOException {
		// The length is 17 bits: bit 16 goes in the low bit of byte 1 and the rest in bytes 2 and
		// 3, so 70000 (0x11170) is sent as 0x01, 0x11, 0x70. The message must start at offset 4,
		// and the buffer must hold at least len + 4 bytes.
		buf[0] = (byte) SessionMessage;
		buf[1] = (byte) ((len >> 16) & 0x01);
		buf[2] = (byte) (len >> 8);
		buf[3] = (byte) len;
		m_out.write(buf, 0, len + 4);
		m_out.flush();
	}

	/**
	 * Receive a session message into the buffer, with its header, skipping keep-alives.
	 *
	 * @param buf byte[]
	 * @return int Length of the message after the header
	 * @exception IOException Network error
	 */
	public final int Receive(byte[] buf) throws IOException {
		int len;
		// Keep-alive packets are read and dropped, so the returned length and the buffer contents
		// belong to the first other packet. readFully throws if the connection closes in the
		// middle of a packet.
		do {
			m_in.readFully(buf, 0, 4);
			// The length is rebuilt from the same 17 bit layout. A length larger than the buffer
			// after its header is refused before any body bytes are read, so the body always fits.
			len = ((buf[1] & 0x01) << 16) + ((buf[2] & 0xFF) << 8) + (buf[3] & 0xFF);
			if (len > buf.length - 4)
				throw new IOException("NetBIOS message too large for the buffer");
			m_in.readFully(buf, 4, len);
		} while ((buf[0] & 0xFF) == KeepAlive);
		return len;
	}

	/**
	 * Hang up the session.
	 *
	 * @exception IOException Error closing the socket
	 */
	public final void Hangup() throws IOException {
		// A second call finds no socket and only clears the field again.
		if (m_socket != null)
			m_socket.close();
		m_socket = null;
	}

	/**
	 * Check if the session is connected and not hung up.
	 */
	public final boolean isConnected() {
		return m_socket != null;
	}

	/**
	 * Find the address of a NetBIOS name, by a name query to the local subnet.
	 *
	 * @param name String
	 * @param type char NetBIOS name type
	 * @param tmo  int Timeout in milliseconds
	 * @return String Address of the first positive reply in dotted form, or null at the timeout
	 * @exception IOException Network error
	 */
	public static final String FindName(String name, char type, int tmo) throws IOException {

		//	Address of the local host, with the host bits of the subnet mask set
		byte[] addr = InetAddress.getLocalHost().getAddress();
		// The query goes to the subnet broadcast address: every host bit that the mask leaves
		// clear is set in the local address. With the default mask only the last byte changes, to
		// 255.
		byte[] mask = InetAddress.getByName(m_subnetMask).getAddress();
		for (int i = 0; i < addr.length; i++)
			addr[i] |= ~mask[i];

		//	Build the name query: header, question name, type NB and class IN
		int tranId = m_tranId++ & 0xFFFF;
		byte[] buf = new byte[576];
		// Each query takes the next value of the shared counter, cut to 16 bits. The value is
		// stored big endian in bytes 0 and 1 and matched against each reply.
		buf[0] = (byte) (tranId >> 8);
		buf[1] = (byte) tranId;
		// Flags word 0x0110 marks a broadcast query, and the question count is 1. The encoded name
		// fills bytes 12 to 45, then type 0x0020 and class 0x0001 end the 50 byte query.
		buf[2] = 0x01;
		buf[3] = 0x10;
		buf[5] = 1;
		packName(name, type, buf, 12);
		buf[47] = 0x20;
		buf[49] = 0x01;

		try (DatagramSocket sock = new DatagramSocket()) {
			sock.setBroadcast(true);
			sock.send(new DatagramPacket(buf, 50, InetAddress.getByAddress(addr), NamePort));

			//	Wait for a positive reply to this query
			long endTime = System.currentTimeMillis() + tmo;
			// Each receive waits only for the time left, and at least 1 ms, since a timeout of 0
			// would mean no timeout. A receive timeout ends the wait, and null is returned.
			while (System.currentTimeMillis() < endTime) {
				sock.setSoTimeout((int) Math.max(1, endTime - System.currentTimeMillis()));
				DatagramPacket rx = new DatagramPacket(new byte[576], 576);
				try {
					sock.receive(rx);
				} catch (SocketTimeoutException ex) {
					break;
				}

				//	Check the transaction id, response bit, return code and answer count
				byte[] rxbuf = rx.getData();
				int flags = ((rxbuf[2] & 0xFF) << 8) + (rxbuf[3] & 0xFF);
				// A reply is skipped unless it is at least 62 bytes long, carries this transaction
				// id, has the response bit set with a zero return code, and has a non-zero low
				// byte of the answer count.
				if (rx.getLength() < 62 || ((rxbuf[0] & 0xFF) << 8) + (rxbuf[1] & 0xFF) != tranId
					|| (flags & 0x800F) != 0x8000 || rxbuf[7] == 0)
					continue;

				//	The address follows the answer name, type, class, TTL, length and NB flags
				int pos = 12;
				// The answer name is walked label by label from offset 12 until a zero byte or a
				// compression pointer. The pointer takes 2 bytes, the zero 1. Type, class, TTL,
				// data length and NB flags then take 12 bytes, leaving the 4 address bytes.
				while (rxbuf[pos] != 0 && (rxbuf[pos] & 0xC0) == 0)
					pos += (rxbuf[pos] & 0xFF) + 1;
				pos += (rxbuf[pos] & 0xC0) != 0 ? 2 : 1;
				pos += 12;
				if (pos + 4 > rx.getLength())
					continue;
				byte[] ip = new byte[4];
				System.arraycopy(rxbuf, pos, ip, 0, 4);
				return InetAddress.getByAddress(ip).getHostAddress();
			}
		}
		return null;
	}

	/**
	 * Pack a NetBIOS name, first level encoded: upper case, space padded to 15 characters, the
	 * name type, each byte as two characters from 'A'. The 34 bytes are the length, the encoded
	 * name and a null.
	 */
	private static void packName(String name, char type, byte[] buf, int off) {
		// Longer names are cut to 15 characters, shorter ones are padded with spaces, and the type
		// becomes the 16th character. For "ab" with type 0x20, 'A' (0x41) becomes "EB", 'B'
		// becomes "EC", and each space and the type become "CA".
		StringBuffer str = new StringBuffer(name.toUpperCase());
		str.setLength(Math.min(str.length(), 15));
		while (str.length() < 15)
			str.append(' ');
		str.append(type);

		// The leading 32 is the length of the encoded name and the trailing null ends it, so each
		// packed name fills 34 bytes.
		buf[off++] = 32;
		for (int i = 0; i < 16; i++) {
			int ch = str.charAt(i) & 0xFF;
			buf[off++] = (byte) ('A' + (ch >> 4));
			buf[off++] = (byte) ('A' + (ch & 0x0F));
		}
		buf[off] = 0;
	}
}
