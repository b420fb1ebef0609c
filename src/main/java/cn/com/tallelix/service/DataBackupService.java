/*
 * Reads and prunes backup-server log rows in a MySQL database whose host comes either from
 * GlobalCache or from a SOAP web service. Each query method opens a fresh connection through
 * connDB, works on the shared conn, pst and rs fields, and calls close() before it returns a
 * result. The list and download methods both resolve the client's IP to a ClientID first. They
 * then run a row query and a count query that share one filter, and return a map with the rows
 * under "result" and the total under "count".
 */
package cn.com.tallelix.service;

import base.GlobalCache;
import base.util.DateTools;
import base.util.StringUtils;

import cn.com.tallelix.po.DataBackupLog;
import cn.com.tallelix.wsdl.SoapCommunicationLocator;
import cn.com.tallelix.wsdl.SoapCommunicationStub;
import cn.com.tallelix.wsdl.TagSoapMessageData;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Connection, statement and result set live in fields, so the methods that use them are
 * synchronized; connDB closes what an earlier call that failed left open.
 */
@Service
public class DataBackupService {

	/**
	 * JDBC driver that connDB loads; the user and password below are the fixed credentials for
	 * every connection.
	 */
	private String driverClassName = "com.mysql.jdbc.Driver";
	private String user = "root";
	private String password = "<db-password>";
	/**
	 * Reassigned on each connDB call and each query step; close() acts on whatever these fields
	 * hold at that moment.
	 */
	private Connection conn = null;
	private PreparedStatement pst = null;
	private ResultSet rs = null;

	/**
	 * 调取WebService接口获取备份SERVER IP地址
	 */
	public String getBackupServerIP() throws Exception{
		// Stays empty if the SOAP call throws, because the exception is printed and the finally
		// block returns this value; connDB treats an empty result as no server.
		String backupServerIP = "";
		try {
			// Uses the address held in GlobalCache when there is one; otherwise it asks the web
			// service on every call, because the reply is never stored back into GlobalCache.
			if (GlobalCache.backupServerIp == "") {
				TagSoapMessageData tagSoapMessageData = new TagSoapMessageData();
				tagSoapMessageData.setSzCommand("CommandType_GetEDBServerIP");
				tagSoapMessageData.setSzParameters("");
				SoapCommunicationLocator soapCommunicationLocator = new SoapCommunicationLocator();
				SoapCommunicationStub soapCommunicationStub = (SoapCommunicationStub) soapCommunicationLocator
						.getSoapCommunication();
				// The server address travels back in the reply's parameter string, just as the
				// request carries its command name and an empty parameter string.
				backupServerIP = soapCommunicationStub.sendRemoteMessage(tagSoapMessageData).getSzParameters();
			} else {
				backupServerIP = GlobalCache.backupServerIp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return backupServerIP;
		}
	}

	/**
	 * 连接alphaRichedb数据库
	 * @return 是否连接成功
	 */
	private boolean connDB() {
		try {
			// 获取备份Server的IP
			String backupServerIp = this.getBackupServerIP();
			// The driver is loaded before the address check, so a missing driver fails here even
			// when no server address is known.
			Class.forName(driverClassName);
			if(StringUtils.isEmpty(backupServerIp)) return false;
			String url = "jdbc:mysql://" + backupServerIp + ":" + 32579 + "/" + "richedb";
			// Releases whatever resources the fields still hold before conn is replaced with the
			// new connection.
			this.close();
			// 链接mysql
			conn = DriverManager.getConnection(url, user, password);
			
			return true;
		} catch (Exception e) {
			// 记录日志
			e.printStackTrace();
			
			// Any failure, including a refused connection, becomes false; callers then return null
			// or nothing without running SQL.
			return false;
		}
	}

	/**
	 * Closes in reverse order of creation. The fields are not reset to null afterwards.
	 */
	public synchronized void close() {
		try {
			if (rs != null) {
				rs.close();// 关闭结果集
			}
			if (pst != null) {
				pst.close();// 关闭执行语句
			}
			if (conn != null) {
				conn.close();// 关闭连接
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取备份server 日志列表
	 */
	public synchronized Map<String, Object> getLogList(String clientIP, Integer logType, String startTm, String endTm, int offset, int maxRow) throws Exception {
		// Returns null in three cases: empty clientIP, failed connection, or no tbclient row for
		// that IP. Otherwise it returns a map with one page of rows and the total count.
		Integer clientID = null;
		// 如果客户端IP为空，则不往下走
		if (StringUtils.isEmpty(clientIP)) return null;
		// 连接数据库
		if(!this.connDB()) return null;
		String getClientIDsql = "select ClientID from tbclient where ClientIP = ?";
		// 获取客户端ID
		pst = conn.prepareStatement(getClientIDsql);
		pst.setString(1, clientIP);
		rs = pst.executeQuery();
		// Only the first matching client row is used; its ID is concatenated into both queries
		// below, while the date bounds are bound as parameters.
		if (rs.next()) {
			clientID = rs.getInt(1);
			// 拼接sql
			StringBuffer where = new StringBuffer();
			List<String> params = new ArrayList<String>();
			if (!StringUtils.isEmpty(startTm)) {
				where.append(" and LogTime >= ?");
				// Whole-day bounds: a day string D becomes 'D 00:00:00' here and 'D 23:59:59' for
				// the end, so both end days are included.
				params.add(startTm + " 00:00:00");
			}
			if (!StringUtils.isEmpty(endTm)) {
				where.append(" and LogTime <= ?");
				params.add(endTm + " 23:59:59");
			}
			// logType 0 means all log types; any other value is appended as a literal condition.
			if (logType != 0) {
				where.append(" and LogType = " + logType);
			}
			String limit = "";
			// maxRow 0 turns paging off. Otherwise MySQL's 'limit offset,count' applies: offset 20
			// and maxRow 10 skip 20 rows and return the next 10, newest LogID first.
			if (maxRow != 0) {
				limit += "limit " + offset + "," + maxRow;
			}
			
			List<DataBackupLog> logList = new ArrayList<DataBackupLog>();
			Integer count = 0;
			// 根据客户端查找日志列表,第一步为数据备份日志
			String sql = "select l.LogID, l.LogTime, l.LogDescription, l.LogType, l.LogSource, l.EventType, l.UserID, l.ClientID, l.IsRead,c.clientPCName from tblog l, tbclient c where l.ClientID = c.ClientID and l.ClientID = "
					+ clientID + " and l.LogSource = 1" + where.toString() + " order by l.LogID desc " + limit;
			// 根据条件查询总条数
			String countSql = "select count(*) from tblog l, tbclient c where l.ClientID = c.ClientID and l.ClientID = "
					+ clientID + " and l.LogSource = 1" + where.toString();
			// 预备语句
			pst = conn.prepareStatement(sql);
			// Parameters were added in the same order as their placeholders in where, so list
			// index i binds placeholder i+1.
			for (int i = 0; i < params.size(); i++) {
				pst.setString(i + 1, params.get(i));
			}
			rs = pst.executeQuery();
			
			while (rs.next()) {
				DataBackupLog dataBackupLog = new DataBackupLog();
				dataBackupLog.setLogID(rs.getInt(1));
				// String.replace drops every '.0' in the timestamp text, which removes the
				// trailing fractional second the driver renders, e.g. '...:45.0' becomes '...:45'.
				dataBackupLog.setLogTime(rs.getString(2).replace(".0", ""));
				dataBackupLog.setLogDescription(rs.getString(3));
				dataBackupLog.setLogType(rs.getInt(4));
				dataBackupLog.setLogSource(rs.getInt(5));
				dataBackupLog.setEventType(rs.getInt(6));
				dataBackupLog.setUserID(rs.getInt(7));
				dataBackupLog.setClientID(rs.getInt(8));
				dataBackupLog.setIsRead(rs.getInt(9));
				dataBackupLog.setClientPCName(rs.getString(10));
				logList.add(dataBackupLog);
			}
			// Same filter without ordering or limit, so count is the total across all pages, not
			// the size of logList.
			pst = conn.prepareStatement(countSql);
			for (int i = 0; i < params.size(); i++) {
				pst.setString(i + 1, params.get(i));
			}
			rs = pst.executeQuery();
			if (rs.next()) {
				count = rs.getInt(1);
			}

			Map<String, Object> logMap = new HashMap<String, Object>();
			logMap.put("result", logList);
			logMap.put("count", count);
			this.close();
			return logMap;
		}
		// Reached when the IP matches no client; the lookup's statement and result set are closed
		// before null is returned.
		this.close();
		return null;
	}

	/**
	 * 删除数据备份日志
	 */
	public synchronized void deleteDataBackupLog(String delType) throws Exception {
		// 连接数据库
		if(!this.connDB()) return;
		
		// Maps delType codes to retention in months: 1 to 1, 2 to 3, 3 to 6, 4 to 12. Any other
		// number leaves 0, which is passed to DateTools.getLastMonth as is; a non-numeric delType
		// throws NumberFormatException after the connection is already open.
		int numMonth = 0;
		switch (Integer.parseInt(delType)) {
		case 1:
			numMonth = 1;
			break;
		case 2:
			numMonth = 3;
			break;
		case 3:
			numMonth = 6;
			break;
		case 4:
			numMonth = 12;
			break;
		default:
			break;
		}
		
		// 获取当前时间前numMonth个月的月份
		String month = DateTools.getLastMonth(new Date(), numMonth, "yyyy-MM-01");
		// 删除该月份之前的数据备份日志
		String delBackupLogSql = "delete from tblog where LogTime < '" + month + "'";
		// 预备语句
		pst = conn.prepareStatement(delBackupLogSql);
		// Unlike the list queries, this delete has no ClientID or LogSource filter. The cutoff is
		// the first day of that month, 00:00:00.
		pst.executeUpdate();
		this.close();
	}

	/**
	 * 下载备份数据日志，暂时只有sql导出
	 */
	public synchronized Map<String, Object> downLoadDataBackupLogSql(String clientIP, String startTm) throws Exception {
		// Returns the same map shape as getLogList, but with every matching row and no paging; it
		// also returns null for an empty IP, a failed connection or an unknown client.
		Integer clientID = null;
		// 如果客户端IP为空，则不往下走
		if (StringUtils.isEmpty(clientIP))
			return null;
		// 连接数据库
		if(!this.connDB()) return null;
		String getClientIDsql = "select ClientID from tbclient where ClientIP = ?";
		// 获取客户端ID
		pst = conn.prepareStatement(getClientIDsql);
		pst.setString(1, clientIP);
		rs = pst.executeQuery();
		if (rs.next()) {
			clientID = rs.getInt(1);
			// 拼接sql
			StringBuffer where = new StringBuffer();
			List<String> params = new ArrayList<String>();
			Map<String, Object> logMap = new HashMap<String, Object>();
			// With no month given, no time filter is added and every backup log row of the client
			// is returned.
			if (!StringUtils.isEmpty(startTm)) {
				where.append(" and LogTime >= ? and LogTime <= ?");
				// startTm is a month string M, and the bounds become 'M-01 00:00:00' and 'M-31
				// 23:59:59'; the upper bound always names day 31, whatever the length of the
				// month.
				params.add(startTm + "-01 00:00:00");
				params.add(startTm + "-31 23:59:59");
			}
			// 根据条件查询出所有
			String sql = "select l.LogID, l.LogTime, l.LogDescription, l.LogType, l.LogSource, l.EventType, l.UserID, l.ClientID, l.IsRead,c.clientPCName from tblog l, tbclient c where l.ClientID = c.ClientID and l.ClientID = "
					+ clientID + " and l.LogSource = 1" + where.toString() + " order by l.LogID desc ";
			// 根据条件查询总条数
			String countSql = "select count(*) from tblog l, tbclient c where l.ClientID = c.ClientID and l.ClientID = "
					+ clientID + " and l.LogSource = 1" + where.toString();
			// 预备语句
			pst = conn.prepareStatement(sql);
			for (int i = 0; i < params.size(); i++) {
				pst.setString(i + 1, params.get(i));
			}
			rs = pst.executeQuery();
			List<DataBackupLog> logList = new ArrayList<DataBackupLog>();
			Integer count = 0;
			while (rs.next()) {
				DataBackupLog dataBackupLog = new DataBackupLog();
				dataBackupLog.setLogID(rs.getInt(1));
				dataBackupLog.setLogTime(rs.getString(2).replace(".0", ""));
				dataBackupLog.setLogDescription(rs.getString(3));
				dataBackupLog.setLogType(rs.getInt(4));
				dataBackupLog.setLogSource(rs.getInt(5));
				dataBackupLog.setEventType(rs.getInt(6));
				dataBackupLog.setUserID(rs.getInt(7));
				dataBackupLog.setClientID(rs.getInt(8));
				dataBackupLog.setIsRead(rs.getInt(9));
				dataBackupLog.setClientPCName(rs.getString(10));
				logList.add(dataBackupLog);
			}
			// The count query reuses the month parameters, so in this unpaged export count matches
			// the size of logList.
			pst = conn.prepareStatement(countSql);
			for (int i = 0; i < params.size(); i++) {
				pst.setString(i + 1, params.get(i));
			}
			rs = pst.executeQuery();
			if (rs.next()) {
				count = rs.getInt(1);
			}
			logMap.put("result", logList);
			logMap.put("count", count);
			this.close();
			return logMap;
		}
		this.close();
		return null;
	}
}
