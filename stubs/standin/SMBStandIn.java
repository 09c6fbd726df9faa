/*
 * STAND-IN, NOT A REAL FILE SERVER: a small SMB server written from the client library's own
 * packets, for the tests and the README's run. No served package can stand in for a LAN Manager
 * era server here, and the toolkit's expiry check stops every session before a real server would
 * see a logon or tree connect, so this one serves each tree id from one shared directory without
 * either. It listens on the loopback address only: NetBIOS session service (TCP 139) and name
 * service (UDP 137), both privileged ports.
 *
 * Run by itself: java stubs/standin/SMBStandIn.java DIR [NODE [WORKGROUP [NAME:TYPE:MAJOR.MINOR:COMMENT ...]]]
 */
package standin;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Serves NetBIOS name queries over UDP and SMB requests over TCP on the loopback address, mapping
 * SMB paths to files under one root directory. start opens both sockets and runs each service on a
 * daemon thread. The session thread starts one daemon thread per accepted socket; its Connection
 * takes a session request, then dispatches each SMB by its command byte and answers with a copy of
 * the request's header. Each Connection keeps its own open files and searches, numbered from one
 * counter, and closes those files when its socket ends. stop closes every socket and waits for the
 * service threads.
 */
public class SMBStandIn {

	//	Dialects it knows, in dialect type order; the first two are the core dialects
	private static final List<String> Dialects = Arrays.asList("PC NETWORK PROGRAM 1.0", "MICROSOFT NETWORKS 1.03",
		"MICROSOFT NETWORKS 3.0", "LANMAN1.0", "DOS LM1.2X002", "LM1.2X002", "LANMAN2.1", "NT LM 0.12");

	//	ERRDOS codes
	private static final int ErrDos = 1;
	private static final int BadFunc = 1;
	private static final int BadFile = 2;
	private static final int BadPath = 3;
	private static final int NoAccess = 5;
	private static final int BadFid = 6;
	private static final int NoMoreFiles = 18;
	private static final int FileExists = 80;

	//	Attributes
	private static final int ReadOnly = 0x01;
	private static final int Directory = 0x10;

	//	Browse domain enumeration flag
	private static final int DomainEnum = 0x80000000;

	//	Largest buffer it offers to the client
	private static final int MaxBuffer = 8192;

	//	Shared directory, names and browse entries
	private final Path m_root;
	private final String m_node;
	private final String m_workgroup;
	private final List<Server> m_servers = new ArrayList<>();

	//	A browse entry
	private record Server(String name, int major, int minor, int type, String comment) {
	}

	//	Listening sockets and open connections
	private ServerSocket m_listen;
	private DatagramSocket m_names;
	private final Set<Socket> m_conns = ConcurrentHashMap.newKeySet();
	private final List<Thread> m_services = new ArrayList<>();

	/**
	 * Create the stand-in for a shared directory, a node name and a workgroup.
	 */
	public SMBStandIn(File root, String node, String workgroup) throws IOException {
		m_root = root.getCanonicalFile().toPath();
		m_node = node.toUpperCase();
		m_workgroup = workgroup.toUpperCase();
	}

	/**
	 * Add a browse entry: a server with its version, type flags and comment.
	 */
	public void addServer(String name, int major, int minor, int type, String comment) {
		m_servers.add(new Server(name.toUpperCase(), major, minor, type, comment));
	}

	/**
	 * Start the name and session services on the loopback address.
	 */
	public void start() throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		m_names = new DatagramSocket(new InetSocketAddress(lo, 137));
		m_listen = new ServerSocket();
		m_listen.setReuseAddress(true);
		m_listen.bind(new InetSocketAddress(lo, 139));
		m_services.add(thread(this::serveNames));
		m_services.add(thread(this::acceptSessions));
	}

	/**
	 * Stop the services and close every connection; the ports are free again on return.
	 */
	public void stop() {
		try {
			m_names.close();
			m_listen.close();
			for (Socket sock : m_conns)
				sock.close();

			//	A socket closes when the service thread blocked on it has left
			for (Thread thr : m_services)
				thr.join();
		} catch (IOException | InterruptedException ex) {
		}
		m_services.clear();
	}

	private static Thread thread(Runnable run) {
		Thread thr = new Thread(run);
		thr.setDaemon(true);
		thr.start();
		return thr;
	}

	//	---- Name service ----

	private void serveNames() {
		byte[] buf = new byte[576];
		while (!m_names.isClosed()) {
			try {
				DatagramPacket rx = new DatagramPacket(buf, buf.length);
				m_names.receive(rx);

				//	A name query, not a response, with one question
				if (rx.getLength() < 50 || (buf[2] & 0xF8) != 0 || buf[5] != 1 || buf[12] != 32)
					continue;
				StringBuilder name = new StringBuilder();
				for (int i = 0; i < 16; i++)
					name.append((char) (((buf[13 + 2 * i] - 'A') << 4) + (buf[14 + 2 * i] - 'A')));
				char type = name.charAt(15);
				String nbName = name.substring(0, 15).replaceAll(" +$", "");
				boolean held = (type == 0x20 && nbName.equalsIgnoreCase(m_node))
					|| (type == 0x1D && nbName.equalsIgnoreCase(m_workgroup))
					|| (type == 0x01 && nbName.equals("\001\002__MSBROWSE__\002"));
				if (!held)
					continue;

				//	Positive response: the question name, NB, IN, a TTL, and the loopback address
				byte[] reply = new byte[62];
				reply[0] = buf[0];
				reply[1] = buf[1];
				reply[2] = (byte) 0x85;
				reply[7] = 1;
				System.arraycopy(buf, 12, reply, 12, 34);
				reply[47] = 0x20;
				reply[49] = 0x01;
				reply[52] = 0x04;
				reply[55] = 6;
				System.arraycopy(InetAddress.getLoopbackAddress().getAddress(), 0, reply, 58, 4);
				m_names.send(new DatagramPacket(reply, reply.length, rx.getSocketAddress()));
			} catch (IOException ex) {
				//	Closed by stop
			}
		}
	}

	//	---- Session service ----

	private void acceptSessions() {
		while (!m_listen.isClosed()) {
			try {
				Socket sock = m_listen.accept();
				m_conns.add(sock);
				thread(() -> new Connection(sock).run());
			} catch (IOException ex) {
				//	Closed by stop
			}
		}
	}

	/**
	 * One client connection, with its open files and searches.
	 */
	private class Connection {

		private final Socket m_sock;
		private final Map<Integer, RandomAccessFile> m_files = new HashMap<>();
		private final Map<Integer, List<File>> m_searches = new HashMap<>();
		private int m_nextId = 1;

		Connection(Socket sock) {
			m_sock = sock;
		}

		void run() {
			try (Socket sock = m_sock) {
				DataInputStream in = new DataInputStream(sock.getInputStream());
				OutputStream out = sock.getOutputStream();
				boolean called = false;
				while (true) {
					byte[] hdr = new byte[4];
					in.readFully(hdr);
					int len = ((hdr[1] & 1) << 16) + ((hdr[2] & 0xFF) << 8) + (hdr[3] & 0xFF);
					byte[] req = new byte[4 + len];
					in.readFully(req, 4, len);
					int type = hdr[0] & 0xFF;

					//	Session request first, then SMBs in session messages
					if (!called) {
						if (type != 0x81)
							return;
						out.write(new byte[] { (byte) 0x82, 0, 0, 0 });
						called = true;
					} else if (type == 0 && len >= 33)
						out.write(handle(req));
				}
			} catch (IOException ex) {
				//	Connection closed
			} finally {
				m_conns.remove(m_sock);
				for (RandomAccessFile file : m_files.values())
					close(file);
			}
		}

		byte[] handle(byte[] req) {
			int cmd = req[8] & 0xFF;
			try {
				switch (cmd) {
					case 114:
						return negotiate(req);
					case 113:
						return done(req);
					case 0:
						return createDirectory(req);
					case 1:
						return deleteDirectory(req);
					case 6:
						return delete(req);
					case 7:
						return rename(req);
					case 8:
						return queryInformation(req);
					case 9:
						return setInformation(req);
					case 16:
						return pathFile(req).isDirectory() ? done(req) : error(req, BadPath);
					case 128:
						return diskInformation(req);
					case 45:
						return openAndX(req);
					case 2:
						return open(req);
					case 3:
					case 192:
						return create(req, pathFile(req));
					case 10:
						return read(req);
					case 11:
						return write(req);
					case 4:
						return closeFile(req);
					case 129:
						return coreSearch(req);
					case 50:
						return transaction2(req);
					case 37:
						return transaction(req);
				}
				return error(req, 2, 64);
			} catch (SecurityException | IOException ex) {
				return error(req, NoAccess);
			}
		}

		//	---- Negotiate ----

		byte[] negotiate(byte[] req) {

			//	The last dialect of the request that it knows
			int idx = -1;
			int known = -1;
			int pos = byteOffset(req);
			int end = pos + word(req, wordCount(req));
			for (int i = 0; pos < end; i++) {
				String dialect = string(req, pos + 1);
				pos += dialect.length() + 2;
				if (Dialects.contains(dialect)) {
					idx = i;
					known = Dialects.indexOf(dialect);
				}
			}
			if (known < 2)
				return reply(req, new int[] { idx & 0xFFFF }, new byte[0]);

			//	Security mode, buffer sizes, session key, date/time and the 8 byte challenge
			long now = System.currentTimeMillis();
			// The security mode and random challenge are sent, but no request is ever checked
			// against them, since no logon command is handled.
			int[] words = { idx, 3, MaxBuffer, 10, 1, 0, 0, 0, smbTime(now), smbDate(now), 0, 8, 0 };
			byte[] challenge = new byte[8];
			new Random().nextBytes(challenge);
			return reply(req, words, concat(challenge, (m_workgroup + "\0").getBytes()));
		}

		//	---- Directories and file details ----

		byte[] createDirectory(byte[] req) {
			File dir = pathFile(req);
			if (dir.exists())
				return error(req, FileExists);
			return dir.mkdir() ? done(req) : error(req, BadPath);
		}

		byte[] deleteDirectory(byte[] req) {
			File dir = pathFile(req);
			if (!dir.isDirectory())
				return error(req, BadPath);
			return dir.delete() ? done(req) : error(req, NoAccess);
		}

		byte[] delete(byte[] req) {
			File file = pathFile(req);
			if (!file.isFile())
				return error(req, file.exists() ? NoAccess : BadFile);
			return file.delete() ? done(req) : error(req, NoAccess);
		}

		byte[] rename(byte[] req) {
			String oldName = string(req, byteOffset(req) + 1);
			File oldFile = resolve(oldName);
			File newFile = resolve(string(req, byteOffset(req) + oldName.length() + 3));
			if (!oldFile.exists())
				return error(req, BadFile);
			if (newFile.exists())
				return error(req, FileExists);
			return oldFile.renameTo(newFile) ? done(req) : error(req, NoAccess);
		}

		byte[] queryInformation(byte[] req) throws IOException {
			File file = pathFile(req);
			if (!file.exists())
				return error(req, BadFile);
			int utime = (int) (file.lastModified() / 1000);
			int size = (int) file.length();
			int[] words = { attributes(file), utime & 0xFFFF, utime >>> 16, size & 0xFFFF, size >>> 16, 0, 0, 0, 0, 0 };
			return reply(req, words, new byte[0]);
		}

		byte[] setInformation(byte[] req) throws IOException {
			File file = pathFile(req);
			if (!file.exists())
				return error(req, BadFile);
			// Only the read-only bit of the requested attributes is applied; any other attribute
			// bits are ignored.
			file.setWritable((word(req, 0) & ReadOnly) == 0);
			int time = word(req, 1);
			int date = word(req, 2);
			if (date != 0 || time != 0) {
				LocalDateTime when = LocalDateTime.of((date >> 9) + 1980, (date >> 5) & 0x0F, date & 0x1F, time >> 11,
					(time >> 5) & 0x3F, (time & 0x1F) * 2);
				file.setLastModified(when.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
			}
			return done(req);
		}

		byte[] diskInformation(byte[] req) throws IOException {

			//	Units of 512 byte sectors, sized so that the unit counts fit in a word
			long total = Files.getFileStore(m_root).getTotalSpace();
			long free = Files.getFileStore(m_root).getUsableSpace();
			int sectors = 1;
			while (total / (512L * sectors) > 0xFFFF && sectors < 0x8000)
				sectors *= 2;
			long unit = 512L * sectors;
			// Unit counts are capped at 0xFFFF, so a disk too large for that reports less total
			// and free space than it has.
			int[] words = { (int) Math.min(total / unit, 0xFFFF), (int) Math.min(free / unit, 0xFFFF), sectors, 512, 0 };
			return reply(req, words, new byte[0]);
		}

		//	---- Files ----

		byte[] openAndX(byte[] req) throws IOException {
			File file = resolve(string(req, byteOffset(req)));
			int access = word(req, 3) & 0x07;
			int function = word(req, 8);
			int action = 1;
			if (file.isDirectory())
				return error(req, NoAccess);
			if (!file.exists()) {
				if ((function & 0x10) == 0)
					return error(req, BadFile);
				action = 2;
			} else if ((function & 0x03) == 0)
				return error(req, FileExists);
			RandomAccessFile raf = new RandomAccessFile(file, access == 0 ? "r" : "rw");
			if (action == 1 && (function & 0x03) == 2) {
				raf.setLength(0);
				action = 3;
			}
			int fid = addFile(raf);
			int utime = (int) (file.lastModified() / 1000);
			int size = (int) raf.length();
			int[] words = { 0xFF, 0, fid, attributes(file), utime & 0xFFFF, utime >>> 16, size & 0xFFFF, size >>> 16,
				access, 0, 0, action, 0, 0, 0 };
			return reply(req, words, new byte[0]);
		}

		byte[] open(byte[] req) throws IOException {

			File file = pathFile(req);
			int access = word(req, 0) & 0x07;
			if (file.isDirectory() || !file.exists())
				return error(req, file.exists() ? NoAccess : BadFile);
			RandomAccessFile raf = new RandomAccessFile(file, access == 0 ? "r" : "rw");
			int utime = (int) (file.lastModified() / 1000);
			int size = (int) raf.length();
			int[] words = { addFile(raf), attributes(file), utime & 0xFFFF, utime >>> 16, size & 0xFFFF, size >>> 16,
				access };
			return reply(req, words, new byte[0]);
		}

		byte[] create(byte[] req, File file) throws IOException {
			if (file.isDirectory())
				return error(req, NoAccess);
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.setLength(0);
			return reply(req, new int[] { addFile(raf) }, new byte[0]);
		}

		byte[] read(byte[] req) throws IOException {
			RandomAccessFile raf = m_files.get(word(req, 0));
			if (raf == null)
				return error(req, BadFid);
			// A read is cut to MaxBuffer - 64 bytes, whatever count the client asks for.
			byte[] data = new byte[Math.min(word(req, 1), MaxBuffer - 64)];
			raf.seek(word(req, 2) + ((long) word(req, 3) << 16));
			int len = Math.max(raf.read(data), 0);
			byte[] bytes = new byte[3 + len];
			bytes[0] = 1;
			putShort(len, bytes, 1);
			System.arraycopy(data, 0, bytes, 3, len);
			return reply(req, new int[] { len, 0, 0, 0, 0 }, bytes);
		}

		byte[] write(byte[] req) throws IOException {
			RandomAccessFile raf = m_files.get(word(req, 0));
			if (raf == null)
				return error(req, BadFid);
			long pos = word(req, 2) + ((long) word(req, 3) << 16);
			int len = word(req, 1);
			if (len == 0)
				raf.setLength(pos);
			else {
				raf.seek(pos);
				raf.write(req, byteOffset(req) + 3, len);
			}
			return reply(req, new int[] { len }, new byte[0]);
		}

		byte[] closeFile(byte[] req) {
			RandomAccessFile raf = m_files.remove(word(req, 0));
			if (raf == null)
				return error(req, BadFid);
			close(raf);
			return done(req);
		}

		int addFile(RandomAccessFile raf) {
			int fid = m_nextId++;
			m_files.put(fid, raf);
			return fid;
		}

		//	---- Searches ----

		byte[] coreSearch(byte[] req) throws IOException {

			//	Path, then the resume key: its server state holds the index of the next entry
			int pos = byteOffset(req);
			String path = string(req, pos + 1);
			pos += path.length() + 3;
			int start = word(req, wordCount(req)) > path.length() + 5 ? getInt(req, pos + 2 + 12) : 0;
			List<File> files = list(path, word(req, 1));
			if (files == null)
				return error(req, BadPath);
			int count = Math.min(word(req, 0), Math.max(files.size() - start, 0));
			if (count == 0)
				return error(req, NoMoreFiles);

			//	43 byte entries: resume key, attribute, time, date, size and name
			byte[] bytes = new byte[3 + 43 * count];
			bytes[0] = 5;
			putShort(43 * count, bytes, 1);
			for (int i = 0; i < count; i++) {
				File file = files.get(start + i);
				int off = 3 + 43 * i;
				byte[] name = file.getName().getBytes();
				int nameLen = Math.min(name.length, 12);
				Arrays.fill(bytes, off + 1, off + 12, (byte) ' ');
				System.arraycopy(name, 0, bytes, off + 1, Math.min(nameLen, 11));
				putInt(start + i + 1, bytes, off + 12);
				bytes[off + 21] = (byte) attributes(file);
				putShort(smbTime(file.lastModified()), bytes, off + 22);
				putShort(smbDate(file.lastModified()), bytes, off + 24);
				putInt((int) file.length(), bytes, off + 26);
				System.arraycopy(name, 0, bytes, off + 30, nameLen);
			}
			return reply(req, new int[] { count }, bytes);
		}

		byte[] transaction2(byte[] req) throws IOException {
			byte[] prm = Arrays.copyOfRange(req, word(req, 10) + 4, word(req, 10) + 4 + word(req, 9));
			int maxData = word(req, 3);
			int sid;
			int count;
			List<File> files;
			switch (word(req, 14)) {
				case 1:

					//	Find first: attributes, count, flags, level, storage type and path
					if (getShort(prm, 6) != 1)
						return error(req, BadFunc);
					// Only information level 1 is served, for find first and find next alike; any
					// other level gets BadFunc.
					files = list(new String(prm, 12, prm.length - 12).replace("\0", ""), getShort(prm, 0));
					if (files == null)
						return error(req, BadPath);
					sid = m_nextId++;
					m_searches.put(sid, files);
					count = getShort(prm, 2);
					break;
				case 2:

					//	Find next: search id, count, level, resume key, flags and name; it goes on from
					//	its own position for the search id
					sid = getShort(prm, 0);
					files = m_searches.get(sid);
					if (files == null)
						return error(req, BadFid);
					if (getShort(prm, 4) != 1)
						return error(req, BadFunc);
					count = getShort(prm, 2);
					break;
				default:
					return error(req, BadFunc);
			}

			//	Standard level entries, each name followed by a null, up to the count and the data size
			byte[] data = new byte[maxData];
			int len = 0;
			int lastName = 0;
			int done = 0;
			while (done < count && !files.isEmpty()) {
				File file = files.get(0);
				byte[] name = file.getName().getBytes();
				if (len + 28 + name.length > maxData)
					break;
				long mtime = file.lastModified();
				// All three date and time pairs of an entry carry the modification time, because
				// that is the only time this code reads from the file.
				for (int i = 0; i < 3; i++) {
					putShort(smbDate(mtime), data, len + 4 + 4 * i);
					putShort(smbTime(mtime), data, len + 6 + 4 * i);
				}
				putInt((int) file.length(), data, len + 16);
				putInt((int) file.length(), data, len + 20);
				putShort(attributes(file), data, len + 24);
				data[len + 26] = (byte) name.length;
				System.arraycopy(name, 0, data, len + 27, name.length);
				lastName = len + 27;
				len += 28 + name.length;
				files.remove(0);
				done++;
			}
			boolean end = files.isEmpty();
			if (end)
				m_searches.remove(sid);

			//	Find first answers the search id before the count, end of search, EA error and last name
			byte[] params = new byte[word(req, 14) == 1 ? 10 : 8];
			int off = 0;
			if (word(req, 14) == 1) {
				putShort(sid, params, 0);
				off = 2;
			}
			putShort(done, params, off);
			putShort(end ? 1 : 0, params, off + 2);
			putShort(lastName, params, off + 6);
			return transReply(req, params, Arrays.copyOf(data, len));
		}

		/**
		 * Files of the directory of a path that match its last part, sorted by name, or null if
		 * the directory is not there.
		 */
		List<File> list(String path, int attr) {
			int sep = path.lastIndexOf('\\');
			File dir = resolve(path.substring(0, sep + 1));
			String[] names = dir.list();
			if (names == null)
				return null;
			String pattern = path.substring(sep + 1);
			if (pattern.equals("*.*"))
				pattern = "*";
			Pattern match = Pattern.compile(pattern.replace(".", "\\.").replace("?", ".").replace("*", ".*"),
				Pattern.CASE_INSENSITIVE);
			List<File> files = new ArrayList<>();
			Arrays.sort(names);
			for (String name : names) {
				File file = new File(dir, name);
				if (match.matcher(name).matches() && ((attr & Directory) != 0 || !file.isDirectory()))
					files.add(file);
			}
			return files;
		}

		//	---- Browsing ----

		byte[] transaction(byte[] req) {
			// Only the LANMAN pipe is answered here, and of its calls only NetServerEnum2; any
			// other pipe or call gets an error.
			if (!string(req, byteOffset(req)).equalsIgnoreCase("\\PIPE\\LANMAN"))
				return error(req, BadFile);
			byte[] prm = Arrays.copyOfRange(req, word(req, 10) + 4, word(req, 10) + 4 + word(req, 9));
			if (getShort(prm, 0) != 104)
				return error(req, BadFunc);

			//	NetServerEnum2: opcode, descriptors, then level, receive buffer size and type flags
			int pos = 2;
			while (prm[pos++] != 0)
				;
			while (prm[pos++] != 0)
				;
			int bufSize = getShort(prm, pos + 2);
			int flags = getShort(prm, pos + 4) + (getShort(prm, pos + 6) << 16);
			List<Server> entries = new ArrayList<>();
			if ((flags & DomainEnum) != 0)
				entries.add(new Server(m_workgroup, 0, 0, DomainEnum, m_node));
			else {
				for (Server server : m_servers)
					if ((server.type() & flags) != 0)
						entries.add(server);
			}

			//	26 byte entries, then the comments; a comment pointer is the converter plus its offset
			int converter = 0x1000;
			int count = 0;
			byte[] data = new byte[0];
			byte[] comments = new byte[0];
			for (Server entry : entries) {
				byte[] comment = (entry.comment() + "\0").getBytes();
				if (26 * (count + 1) + comments.length + comment.length > bufSize)
					break;
				byte[] info = new byte[26];
				byte[] name = entry.name().getBytes();
				System.arraycopy(name, 0, info, 0, Math.min(name.length, 15));
				info[16] = (byte) entry.major();
				info[17] = (byte) entry.minor();
				putInt(entry.type(), info, 18);
				putInt(comments.length, info, 22);
				data = concat(data, info);
				comments = concat(comments, comment);
				count++;
			}
			for (int i = 0; i < count; i++)
				putInt(getInt(data, 26 * i + 22) + 26 * count + converter, data, 26 * i + 22);
			byte[] params = new byte[8];
			putShort(count < entries.size() ? 234 : 0, params, 0);
			putShort(converter, params, 2);
			putShort(count, params, 4);
			putShort(entries.size(), params, 6);
			return transReply(req, params, concat(data, comments));
		}

		//	---- Packets ----

		/**
		 * Transaction response: the parameter and data blocks, word aligned, with their offsets
		 * from the SMB header.
		 */
		byte[] transReply(byte[] req, byte[] params, byte[] data) {
			int base = 32 + 1 + 20 + 2;
			int prmOff = (base + 3) & ~3;
			int dataOff = (prmOff + params.length + 3) & ~3;
			byte[] bytes = new byte[dataOff + data.length - base];
			System.arraycopy(params, 0, bytes, prmOff - base, params.length);
			System.arraycopy(data, 0, bytes, dataOff - base, data.length);
			int[] words = { params.length, data.length, 0, params.length, prmOff, 0, data.length, dataOff, 0, 0 };
			return reply(req, words, bytes);
		}

		/**
		 * Response with the request's header (its ids) and the response flag.
		 */
		byte[] reply(byte[] req, int[] words, byte[] bytes) {
			byte[] rsp = new byte[4 + 32 + 1 + 2 * words.length + 2 + bytes.length];
			System.arraycopy(req, 4, rsp, 4, 32);
			Arrays.fill(rsp, 9, 13, (byte) 0);
			rsp[13] |= (byte) 0x80;
			rsp[36] = (byte) words.length;
			for (int i = 0; i < words.length; i++)
				putShort(words[i], rsp, 37 + 2 * i);
			putShort(bytes.length, rsp, 37 + 2 * words.length);
			System.arraycopy(bytes, 0, rsp, 39 + 2 * words.length, bytes.length);
			int len = rsp.length - 4;
			rsp[1] = (byte) (len >> 16);
			rsp[2] = (byte) (len >> 8);
			rsp[3] = (byte) len;
			return rsp;
		}

		/**
		 * Response with no words and no bytes: the request was done.
		 */
		byte[] done(byte[] req) {
			return reply(req, new int[0], new byte[0]);
		}

		byte[] error(byte[] req, int code) {
			return error(req, ErrDos, code);
		}

		byte[] error(byte[] req, int errclass, int code) {
			byte[] rsp = done(req);
			rsp[9] = (byte) errclass;
			putShort(code, rsp, 11);
			return rsp;
		}
	}

	//	---- Paths and file details ----

	/**
	 * The file for an SMB path, inside the shared directory.
	 */
	private File resolve(String smbPath) {
		Path path = m_root.resolve(smbPath.replace('\\', '/').replaceAll("^/+", "")).normalize();
		if (!path.startsWith(m_root))
			throw new SecurityException("Outside the share: " + smbPath);
		return path.toFile();
	}

	/**
	 * The file for the first path of a request, after its 4 byte.
	 */
	private File pathFile(byte[] req) {
		return resolve(string(req, byteOffset(req) + 1));
	}

	/**
	 * Only the directory and read-only bits are ever reported; hidden, system and archive are
	 * never set, as a real server can report them.
	 */
	private static int attributes(File file) {
		if (file.isDirectory())
			return Directory;
		try {
			return Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OWNER_WRITE) ? 0 : ReadOnly;
		} catch (IOException ex) {
			return 0;
		}
	}

	private static int smbDate(long millis) {
		LocalDateTime when = LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
		return ((when.getYear() - 1980) << 9) + (when.getMonthValue() << 5) + when.getDayOfMonth();
	}

	private static int smbTime(long millis) {
		LocalDateTime when = LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
		return (when.getHour() << 11) + (when.getMinute() << 5) + when.getSecond() / 2;
	}

	private static void close(RandomAccessFile file) {
		try {
			file.close();
		} catch (IOException ex) {
		}
	}

	//	---- Packet fields ----

	private static int wordCount(byte[] req) {
		return req[36] & 0xFF;
	}

	private static int word(byte[] req, int idx) {
		return getShort(req, 37 + 2 * idx);
	}

	private static int byteOffset(byte[] req) {
		return 39 + 2 * wordCount(req);
	}

	private static String string(byte[] buf, int off) {
		int end = off;
		while (end < buf.length && buf[end] != 0)
			end++;
		return new String(buf, off, end - off);
	}

	private static int getShort(byte[] buf, int off) {
		return (buf[off] & 0xFF) + ((buf[off + 1] & 0xFF) << 8);
	}

	private static int getInt(byte[] buf, int off) {
		return getShort(buf, off) + (getShort(buf, off + 2) << 16);
	}

	private static void putShort(int val, byte[] buf, int off) {
		buf[off] = (byte) val;
		buf[off + 1] = (byte) (val >> 8);
	}

	private static void putInt(int val, byte[] buf, int off) {
		putShort(val, buf, off);
		putShort(val >> 16, buf, off + 2);
	}

	private static byte[] concat(byte[] first, byte[] second) {
		byte[] all = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}

	/**
	 * Run the stand-in until it is stopped: DIR [NODE [WORKGROUP [NAME:TYPE:MAJOR.MINOR:COMMENT ...]]]
	 */
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("Usage: SMBStandIn DIR [NODE [WORKGROUP [NAME:TYPE:MAJOR.MINOR:COMMENT ...]]]");
			System.exit(1);
		}
		SMBStandIn server = new SMBStandIn(new File(args[0]), args.length > 1 ? args[1] : "STANDIN",
			args.length > 2 ? args[2] : "WORKGROUP");
		for (int i = 3; i < args.length; i++) {
			String[] part = args[i].split(":", 4);
			String[] version = part[2].split("\\.");
			server.addServer(part[0], Integer.parseInt(version[0]), Integer.parseInt(version[1]),
				Integer.decode(part[1]), part.length > 3 ? part[3] : "");
		}
		server.start();
		System.out.println("Stand-in SMB server for " + server.m_root + " as " + server.m_node + " in "
			+ server.m_workgroup + ", on the loopback address, ports 139 and 137");
		Thread.currentThread().join();
	}
}
