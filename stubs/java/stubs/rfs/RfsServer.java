/*
 * Stand-in for the platform's RFS file server, which this machine lacks; written for this project
 * from its client, base.UdpReceive. It listens on UDP 127.0.0.1:<port> (7735 by default) and
 * answers requests whose 12-byte little-endian header holds the signature 1432769911 at offset 0
 * and the function at 4; other datagrams are ignored.
 *   1  the connected clients, in batches of at most setBatchSize() 156-byte records per datagram;
 *      the last batch has status 259, a list without clients is one header with count 0.
 *   4  this machine's figures from Linux /proc (CPU use over 100 ms, uptime, total and available
 *      memory in MB; elsewhere memory from the MXBean, CPU and uptime 0), its IPv4 addresses
 *      (the loopback ones when it has no other) and its host name.
 *   5  removes the clients whose user name (UTF-16LE at offset 12) matches, ignoring case; no answer.
 *   6  copies the file at the source path (UTF-16LE at 12) to the destination path (at 524); the
 *      real server decrypts it, the stand-in stores files as they are. The answer is a header with
 *      status 0, 2 when the source cannot be read, or 3 when the destination cannot be written.
 * The clients come from a clients file read once at start and from addClient. Its lines are
 * "address user seconds kRead kWritten", separated by whitespace or commas, where seconds is how
 * long the client has been connected; blank lines and lines starting with # are skipped.
 *
 * Start: java -cp <classes> stubs.rfs.RfsServer [port] [clients file]
 */
package stubs.rfs;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RfsServer {

	public static final int DEFAULT_PORT = 7735;
	public static final int SIGNATURE = 1432769911;
	private static final int HEADER_SIZE = 12;
	private static final int RECORD_SIZE = 156;
	private static final int INFO_SIZE = 336;
	private static final short NO_MORE_ITEMS = 259;
	/** Records that fit the client's 8192-byte receive buffer after the header. */
	public static final int MAX_BATCH_SIZE = (8192 - HEADER_SIZE) / RECORD_SIZE;

	private static class Client {
		String address;
		String user;
		long connectedAt;
		int kRead;
		int kWritten;
	}

	private static final List<Client> clients = Collections.synchronizedList(new ArrayList<Client>());
	private static volatile int batchSize = 50;
	private static DatagramSocket socket;
	private static Thread thread;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		if (args.length > 1) {
			loadClients(Paths.get(args[1]));
		}
		start(port);
		System.out.println("RFS stand-in listening on UDP 127.0.0.1:" + port + " with " + clients.size() + " clients");
		thread.join();
	}

	public static synchronized void start(int port) throws IOException {
		if (socket != null) {
			throw new IllegalStateException("already started");
		}
		final DatagramSocket s = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
		socket = s;
		thread = new Thread(new Runnable() {
			public void run() {
				serve(s);
			}
		}, "rfs-stand-in");
		thread.start();
	}

	public static synchronized void stop() throws InterruptedException {
		if (socket != null) {
			socket.close();
			thread.join(2000);
			socket = null;
			thread = null;
		}
	}

	public static void addClient(String address, String user, int seconds, int kRead, int kWritten) {
		Client client = new Client();
		client.address = address;
		client.user = user;
		client.connectedAt = System.currentTimeMillis() - seconds * 1000L;
		client.kRead = kRead;
		client.kWritten = kWritten;
		clients.add(client);
	}

	public static void loadClients(Path file) throws IOException {
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("[\\s,]+");
			if (f.length != 5) {
				throw new IOException("expected address user seconds kRead kWritten: " + line);
			}
			addClient(f[0], f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]));
		}
	}

	public static void clearClients() {
		clients.clear();
	}

	public static void setBatchSize(int size) {
		if (size < 1 || size > MAX_BATCH_SIZE) {
			throw new IllegalArgumentException("batch size must be 1.." + MAX_BATCH_SIZE);
		}
		batchSize = size;
	}

	private static void serve(DatagramSocket s) {
		byte[] buffer = new byte[8192];
		while (!s.isClosed()) {
			DatagramPacket request = new DatagramPacket(buffer, buffer.length);
			try {
				s.receive(request);
				ByteBuffer in = ByteBuffer.wrap(buffer, 0, request.getLength()).order(ByteOrder.LITTLE_ENDIAN);
				if (request.getLength() < HEADER_SIZE || in.getInt(0) != SIGNATURE) {
					continue;
				}
				short function = in.getShort(4);
				SocketAddress to = request.getSocketAddress();
				if (function == 1) {
					listClients(s, to);
				} else if (function == 4) {
					send(s, to, header(4, (short) 0, 0, INFO_SIZE).put(systemInfo()));
				} else if (function == 5) {
					deleteUser(utf16(buffer, 12, Math.min(128, request.getLength() - 12)));
				} else if (function == 6 && request.getLength() >= 12 + 1024) {
					short status = copy(utf16(buffer, 12, 512), utf16(buffer, 524, 512));
					send(s, to, header(6, status, 0, 0));
				}
			} catch (IOException e) {
				if (!s.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void listClients(DatagramSocket s, SocketAddress to) throws IOException {
		List<Client> all;
		synchronized (clients) {
			all = new ArrayList<Client>(clients);
		}
		int size = batchSize;
		int from = 0;
		do {
			int count = Math.min(size, all.size() - from);
			boolean last = from + count >= all.size();
			ByteBuffer out = header(1, last ? NO_MORE_ITEMS : 0, count, count * RECORD_SIZE);
			for (Client client : all.subList(from, from + count)) {
				int at = out.position();
				out.putInt((int) ((System.currentTimeMillis() - client.connectedAt) / 1000));
				out.put(fixed(client.address.getBytes(StandardCharsets.US_ASCII), 16));
				out.put(fixed(client.user.getBytes(StandardCharsets.UTF_16LE), 64));
				out.position(at + 148);
				out.putInt(client.kRead).putInt(client.kWritten);
			}
			send(s, to, out);
			from += count;
		} while (from < all.size());
	}

	private static void deleteUser(String user) {
		synchronized (clients) {
			for (Iterator<Client> it = clients.iterator(); it.hasNext();) {
				if (it.next().user.equalsIgnoreCase(user)) {
					it.remove();
				}
			}
		}
	}

	private static short copy(String source, String destination) {
		byte[] content;
		try {
			content = Files.readAllBytes(Paths.get(source));
		} catch (Exception e) {
			return 2;
		}
		try {
			Files.write(Paths.get(destination), content);
			return 0;
		} catch (Exception e) {
			return 3;
		}
	}

	private static byte[] systemInfo() throws IOException {
		ByteBuffer info = ByteBuffer.allocate(INFO_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		long totalKb = meminfoKb("MemTotal");
		long availableKb = meminfoKb("MemAvailable");
		if (totalKb < 0 || availableKb < 0) {
			com.sun.management.OperatingSystemMXBean os =
					(com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
			totalKb = os.getTotalPhysicalMemorySize() / 1024;
			availableKb = os.getFreePhysicalMemorySize() / 1024;
		}
		info.putInt(cpuUsage());
		info.putInt((int) Double.parseDouble(readProc("/proc/uptime", "0").split("\\s+")[0]));
		info.putInt((int) (totalKb / 1024)).putInt((int) (availableKb / 1024));
		info.put(fixed(ipv4Addresses().getBytes(StandardCharsets.US_ASCII), 255));
		info.position(272);
		String name = readProc("/proc/sys/kernel/hostname", "");
		if (name.isEmpty()) {
			name = InetAddress.getLocalHost().getHostName();
		}
		info.put(fixed(name.getBytes(StandardCharsets.UTF_16LE), 64));
		return info.array();
	}

	/** Percent of CPU time not idle over 100 ms, from two samples of the cpu line of /proc/stat. */
	private static int cpuUsage() {
		long[] first = cpuTimes();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		long[] second = cpuTimes();
		long total = second[0] - first[0];
		return total <= 0 ? 0 : (int) Math.round(100.0 * (total - (second[1] - first[1])) / total);
	}

	/** Total and idle (idle plus iowait) jiffies, or zeros when /proc/stat cannot be read. */
	private static long[] cpuTimes() {
		String[] f = readProc("/proc/stat", "cpu 0 0 0 0").split("\n")[0].trim().split("\\s+");
		long total = 0;
		for (int i = 1; i < f.length; i++) {
			total += Long.parseLong(f[i]);
		}
		return new long[] { total, Long.parseLong(f[4]) + (f.length > 5 ? Long.parseLong(f[5]) : 0) };
	}

	private static long meminfoKb(String key) {
		for (String line : readProc("/proc/meminfo", "").split("\n")) {
			if (line.startsWith(key + ":")) {
				return Long.parseLong(line.substring(key.length() + 1).trim().split("\\s+")[0]);
			}
		}
		return -1;
	}

	/** The non-loopback IPv4 addresses comma-joined, or the loopback ones when there are none. */
	private static String ipv4Addresses() throws IOException {
		StringBuilder others = new StringBuilder();
		StringBuilder loopback = new StringBuilder();
		for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(nif.getInetAddresses())) {
				if (address instanceof Inet4Address) {
					StringBuilder to = address.isLoopbackAddress() ? loopback : others;
					to.append(to.length() > 0 ? "," : "").append(address.getHostAddress());
				}
			}
		}
		return others.length() > 0 ? others.toString() : loopback.toString();
	}

	private static String readProc(String file, String otherwise) {
		try {
			return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.US_ASCII).trim();
		} catch (Exception e) {
			return otherwise;
		}
	}

	private static ByteBuffer header(int function, short status, int count, int bodySize) {
		return ByteBuffer.allocate(HEADER_SIZE + bodySize).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(SIGNATURE).putShort((short) function).putShort(status).putInt(count);
	}

	private static void send(DatagramSocket s, SocketAddress to, ByteBuffer out) throws IOException {
		s.send(new DatagramPacket(out.array(), out.capacity(), to));
	}

	/** The bytes cut or zero-filled to the given length. */
	private static byte[] fixed(byte[] bytes, int length) {
		byte[] out = new byte[length];
		System.arraycopy(bytes, 0, out, 0, Math.min(bytes.length, length));
		return out;
	}

	/** UTF-16LE text up to its first NUL character. */
	private static String utf16(byte[] data, int offset, int length) {
		String text = new String(data, offset, Math.max(0, length) & ~1, StandardCharsets.UTF_16LE);
		int end = text.indexOf('\0');
		return end < 0 ? text : text.substring(0, end);
	}
}
