package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.tallelix.vo.ClientState;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.rfs.RfsServer;

/**
 * UdpReceive against the RFS stand-in on UDP 127.0.0.1:7735 (the port UdpReceive uses), and
 * against a raw fake server for the replies the stand-in never sends.
 */
public class UdpReceiveTest {

	private static final int PORT = 7735;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void startServer() throws Exception {
		RfsServer.clearClients();
		// A batch of 3 makes the 7 clients in the first test arrive as 3+3+1 records, so the
		// reassembly across datagrams is exercised.
		RfsServer.setBatchSize(3);
		RfsServer.start(PORT);
	}

	@After
	public void stopServer() throws Exception {
		RfsServer.stop();
		RfsServer.setBatchSize(50);
		RfsServer.clearClients();
	}

	@Test
	public void clientListSpansSeveralDatagrams() throws Exception {
		for (int i = 0; i < 7; i++) {
			RfsServer.addClient("192.168.1." + (10 + i), "User" + i, 3725 + i, 100 + i, 200 + i);
		}
		List<ClientState> list = UdpReceive.getClientStateList();
		assertEquals(7, list.size());
		for (int i = 0; i < 7; i++) {
			// Users are added as "User0" and read back as "user0", so the list reports names in
			// lower case.
			assertEquals("user" + i, list.get(i).getUserName());
		}
		ClientState last = list.get(6);
		assertEquals("192.168.1.16", last.getClientIp());
		// Client 6 was added with connect time 3725+6 = 3731. The check allows a larger value,
		// since the figure may have grown by the time it is read.
		assertTrue(last.getConnectTime() >= 3731);
		assertEquals(106, last.getReadDataKSize());
		assertEquals(206, last.getWriteDataKSize());
	}

	@Test
	public void deletedUserLeavesTheList() throws Exception {
		RfsServer.addClient("10.0.0.1", "alice", 5, 1, 1);
		RfsServer.addClient("10.0.0.2", "bob", 5, 1, 1);
		// Deletes by "Bob" although the stored name is "bob". The loop below polls up to 20 times,
		// 100 ms apart, because the removal may take effect after this call returns.
		UdpReceive.deleteUser("Bob");
		List<String> users = null;
		for (int tries = 0; tries < 20; tries++) {
			users = new ArrayList<String>();
			for (ClientState client : UdpReceive.getClientStateList()) {
				users.add(client.getUserName());
			}
			if (!users.contains("bob")) {
				break;
			}
			Thread.sleep(100);
		}
		assertEquals("[alice]", users.toString());
	}

	@Test
	public void decryptWritesTheDestination() throws Exception {
		File source = folder.newFile("编辑5.TXT");
		Files.write(source.toPath(), "内容 content".getBytes(StandardCharsets.UTF_8));
		File destination = new File(folder.getRoot(), "123武汉.txt");
		// A status of 0 means success, and the destination then holds the source bytes unchanged.
		// The Chinese file names check that non-ASCII paths survive the trip.
		assertEquals(0, new UdpReceive().isEnteyFileByUdp(source.getPath(), destination.getPath()));
		assertEquals("内容 content", new String(Files.readAllBytes(destination.toPath()), StandardCharsets.UTF_8));

		File missing = new File(folder.getRoot(), "missing.txt");
		// status 2: the source cannot be read
		assertEquals(2, new UdpReceive().isEnteyFileByUdp(missing.getPath(), destination.getPath() + ".2"));
	}

	@Test
	public void wrongSignatureGivesAnEmptyList() throws Exception {
		// This signature differs from 1432769911, which the next test uses for replies that are
		// read. A reply with this signature yields no clients at all.
		List<ClientState> list = againstFake(reply(1432769910, (short) 259, 1, record("10.0.0.1", "alice")));
		assertTrue(list.isEmpty());
	}

	@Test
	public void wrongBatchLengthKeepsTheClientsSoFar() throws Exception {
		// The second datagram claims 2 records but carries only one. The client already read from
		// the first datagram is still returned.
		List<ClientState> list = againstFake(reply(1432769911, (short) 0, 1, record("10.0.0.1", "alice")),
				reply(1432769911, (short) 259, 2, record("10.0.0.2", "bob")));
		assertEquals(1, list.size());
		assertEquals("alice", list.get(0).getUserName());
	}

	/** Replaces the stand-in by a fake server that answers one request with the given datagrams. */
	private static List<ClientState> againstFake(final byte[]... replies) throws Exception {
		RfsServer.stop();
		final DatagramSocket fake = new DatagramSocket(new InetSocketAddress("127.0.0.1", PORT));
		try {
			Thread answer = new Thread(new Runnable() {
				public void run() {
					try {
						// Waits for UdpReceive's single request and sends every reply back to the
						// sender's address in order.
						DatagramPacket request = new DatagramPacket(new byte[8192], 8192);
						fake.receive(request);
						for (byte[] reply : replies) {
							fake.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			answer.start();
			List<ClientState> list = UdpReceive.getClientStateList();
			// The join is capped at 2 seconds so that a fake thread stuck in receive cannot hang
			// the test. The finally block closes the socket either way.
			answer.join(2000);
			return list;
		} finally {
			fake.close();
		}
	}

	/**
	 * The header is a signature int, the short 1, a status short and a record-count int, all
	 * little-endian, 12 bytes in total, followed by the records.
	 */
	private static byte[] reply(int signature, short status, int count, byte[] records) {
		return ByteBuffer.allocate(12 + records.length).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(signature).putShort((short) 1).putShort(status).putInt(count).put(records).array();
	}

	private static byte[] record(String ip, String user) {
		// A record is 156 bytes: an int 60, the ASCII IP from offset 4, and the UTF-16LE user name
		// from offset 20. Two ints, 1 and 2, follow at offsets 148 and 152. The bytes left
		// unwritten stay zero, because allocate zero-fills the buffer.
		ByteBuffer record = ByteBuffer.allocate(156).order(ByteOrder.LITTLE_ENDIAN).putInt(60);
		record.put(ip.getBytes(StandardCharsets.US_ASCII));
		record.position(20);
		record.put(user.getBytes(StandardCharsets.UTF_16LE));
		record.position(148);
		return record.putInt(1).putInt(2).array();
	}
}
