/*
 * Tests DataBackupService's log listing, monthly export and purge against the backup MySQL
 * database, whose address is obtained over SOAP from BackupSoapServer or from
 * GlobalCache.backupServerIp. Each test reseeds two clients and six logs directly over JDBC, so
 * counts are exact. Other tests stop the SOAP server or set the cached address to show how each
 * source is used.
 */
package cn.com.tallelix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import base.GlobalCache;

import cn.com.tallelix.AppTestBase;
import cn.com.tallelix.po.DataBackupLog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.Resource;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

import stubs.soap.BackupSoapServer;

/**
 * DataBackupService, from the application's context, against the SOAP stand-in (started here on 18090) and the backup database
 * that stubs/backupdb.sh brings up on 127.0.0.1:32579.
 */
public class DataBackupServiceTest extends AppTestBase {

	private static final String URL = "jdbc:mysql://127.0.0.1:32579/richedb";
	private static final String CLIENT = "10.20.30.41";
	private static final String OTHER = "10.20.30.42";
	/** Two months back, "yyyy-MM": older than any purge cutoff below. */
	private static final String OLD = YearMonth.now().minusMonths(2).toString();
	/**
	 * A timestamp from class load that is newer than any purge cutoff, so the purge keeps it.
	 */
	private static final String NOW = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

	@Resource
	private DataBackupService service;

	@Before
	public void setUp() throws Exception {
		BackupSoapServer.start(18090, "127.0.0.1");
		GlobalCache.backupServerIp = "";
		try (Connection conn = db()) {
			// A purge from an earlier run may have left clients without logs; start from none.
			prepare(conn, "delete from tblog where ClientID in"
					+ " (select ClientID from tbclient where ClientIP in (?, ?))", CLIENT, OTHER).executeUpdate();
			prepare(conn, "delete from tbclient where ClientIP in (?, ?)", CLIENT, OTHER).executeUpdate();
			int client = addClient(conn, CLIENT, "pc-backup");
			int other = addClient(conn, OTHER, "pc-other");
			// CLIENT gets five logs, four of them backups. OTHER gets one old backup that only the
			// purge may remove.
			addLog(conn, client, OLD + "-03 08:00:00", 1, 1);
			addLog(conn, client, OLD + "-03 23:30:00", 2, 1);
			addLog(conn, client, OLD + "-04 00:00:00", 1, 1);
			addLog(conn, client, OLD + "-10 12:00:00", 1, 2); // not a backup log (LogSource 2)
			addLog(conn, client, NOW, 1, 1);
			addLog(conn, other, OLD + "-03 09:00:00", 1, 1);
		}
	}

	@After
	public void resetCache() {
		GlobalCache.backupServerIp = "";
	}

	@AfterClass
	public static void stopSoap() {
		BackupSoapServer.stop();
	}

	@Test
	public void listsExportsAndPurgesOneClientsBackupLogs() throws Exception {
		assertEquals("127.0.0.1", service.getBackupServerIP());

		// Offset 0 and size 2 return 2 rows, while count still reports all 4 backup logs. Rows
		// come newest first, NOW and then the midnight log of the 4th.
		Map<String, Object> page = service.getLogList(CLIENT, 0, null, null, 0, 2);
		assertEquals(4, page.get("count"));
		List<DataBackupLog> rows = logs(page);
		assertEquals(2, rows.size());
		assertEquals(NOW, rows.get(0).getLogTime());
		assertEquals(OLD + "-04 00:00:00", rows.get(1).getLogTime());
		assertEquals("pc-backup", rows.get(1).getClientPCName());

		// The month OLD holds 3 of CLIENT's backup logs (the 3rd at 08:00 and 23:30, and the 4th
		// at 00:00). The LogSource 2 log on the 10th is excluded.
		Map<String, Object> month = service.downLoadDataBackupLogSql(CLIENT, OLD);
		assertEquals(3, month.get("count"));
		assertEquals(3, logs(month).size());

		// delType 1: everything before the first day of last month goes, for every client.
		service.deleteDataBackupLog("1");
		// Only the NOW log is left for CLIENT. The query below confirms that no old log survives
		// for either client.
		assertEquals(1, service.getLogList(CLIENT, 0, null, null, 0, 0).get("count"));
		try (Connection conn = db()) {
			ResultSet rs = prepare(conn, "select count(*) from tblog l, tbclient c where l.ClientID = c.ClientID"
					+ " and c.ClientIP in (?, ?) and l.LogTime < ?", CLIENT, OTHER, OLD + "-28").executeQuery();
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	@Test
	public void dateBoundsCoverWholeDaysAndLogTypeFilters() throws Exception {
		// An end date of the 3rd still takes the 23:30 log, so the end bound covers the whole day.
		assertEquals(2, service.getLogList(CLIENT, 0, OLD + "-03", OLD + "-03", 0, 0).get("count"));
		// From the 4th on, the midnight log of the 4th and NOW match, which gives 2.
		assertEquals(2, service.getLogList(CLIENT, 0, OLD + "-04", null, 0, 0).get("count"));
		// Log type 2 matches the 23:30 log alone. Type 1 matches the other three backup logs.
		assertEquals(1, service.getLogList(CLIENT, 2, null, null, 0, 0).get("count"));
		assertEquals(3, service.getLogList(CLIENT, 1, null, null, 0, 0).get("count"));
	}

	@Test
	public void unknownClientOrUnreachableServerGivesNull() throws Exception {
		// An unknown IP and an empty IP give null rather than an empty page.
		assertNull(service.getLogList("10.20.30.99", 0, null, null, 0, 10));
		assertNull(service.downLoadDataBackupLogSql("10.20.30.99", OLD));
		assertNull(service.getLogList("", 0, null, null, 0, 10));

		// With SOAP down and no cached address, the address comes back empty and listing gives
		// null.
		BackupSoapServer.stop();
		assertEquals("", service.getBackupServerIP());
		assertNull(service.getLogList(CLIENT, 0, null, null, 0, 10));

		// The address is there, but no database answers on it.
		GlobalCache.backupServerIp = "127.0.0.2";
		assertNull(service.getLogList(CLIENT, 0, null, null, 0, 10));
	}

	@Test
	public void cachedAddressIsUsedWithoutSoap() throws Exception {
		BackupSoapServer.stop();
		// A cached address is used as it is, so no SOAP server is needed.
		GlobalCache.backupServerIp = "127.0.0.1";
		assertEquals("127.0.0.1", service.getBackupServerIP());
		assertEquals(4, service.getLogList(CLIENT, 0, null, null, 0, 0).get("count"));
	}

	@Test
	public void callsAtTheSameTimeEachGetTheirWholeAnswer() throws Exception {
		GlobalCache.backupServerIp = "127.0.0.1";
		// Forty calls on four threads must each return the full count of 4.
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<Object>> counts = new ArrayList<Future<Object>>();
		for (int i = 0; i < 40; i++) {
			counts.add(pool.submit(() -> service.getLogList(CLIENT, 0, null, null, 0, 0).get("count")));
		}
		for (Future<Object> count : counts) {
			assertEquals(4, count.get());
		}
		pool.shutdown();
	}

	@SuppressWarnings("unchecked")
	private static List<DataBackupLog> logs(Map<String, Object> map) {
		return (List<DataBackupLog>) map.get("result");
	}

	private static Connection db() throws Exception {
		Class.forName("com.mysql.jdbc.Driver");
		return DriverManager.getConnection(URL, "root", "<db-password>");
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws Exception {
		// Every statement asks for generated keys so that addClient can read the new ClientID.
		PreparedStatement pst = conn.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
		for (int i = 0; i < params.length; i++) {
			pst.setObject(i + 1, params[i]);
		}
		return pst;
	}

	private static int addClient(Connection conn, String ip, String pcName) throws Exception {
		PreparedStatement pst = prepare(conn, "insert into tbclient (ClientIP, ClientPCName) values (?, ?)", ip, pcName);
		pst.executeUpdate();
		ResultSet keys = pst.getGeneratedKeys();
		keys.next();
		return keys.getInt(1);
	}

	private static void addLog(Connection conn, int clientId, String time, int logType, int logSource)
			throws Exception {
		prepare(conn, "insert into tblog (LogTime, LogDescription, LogType, LogSource, EventType, UserID,"
				+ " ClientID, IsRead) values (?, ?, ?, ?, 0, 1, ?, 0)", time, "backup at " + time, logType,
				logSource, clientId).executeUpdate();
	}
}
