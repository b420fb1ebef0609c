/*
 * Checks the admin-log and user-log services against the log database. Rows are written through
 * the service and straight through jt_log, then listed by date and name, exported by month and
 * purged by a keep-back code. Admin rows use the login s6 and user rows s6user, and deleteLogs
 * removes both after each test. monthsAgo is shared with TimedPurgeTest.
 */
package cn.com.tallelix.service;

import static org.junit.Assert.assertEquals;

import cn.com.tallelix.AppTestBase;
import cn.com.tallelix.po.ManLog;
import cn.com.tallelix.po.UserLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.After;
import org.junit.Test;

/** Admin and user logs in the log database, listed, exported and purged by month. */
public class LogServiceTest extends AppTestBase {

	@Resource
	private ManLogService manLogService;
	@Resource
	private UserLogService userLogService;
	@Resource
	private LogConfigService logConfigService;

	@Test
	public void logsListedByDateAndNameExportedAndPurgedByMonth() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		ManLog recent = new ManLog();
		recent.setLoginName("s6");
		recent.setTime(new Date());
		recent.setTargetName("s6recent");
		logConfigService.saveMainLog(recent);
		// Dated four months back, this row lies outside today's range and outside a three-month
		// keep.
		manLog(monthsAgo(4));
		userLog(new Date(), "/s6/a.txt");
		userLog(new Date(), "/s6/b.txt");
		userLog(monthsAgo(4), "/s6/old.txt");

		Map<String, Object> man = manLogService.getManLogList(today, today, "s6", null, 0, 10);
		assertEquals(1, man.get("count"));
		assertEquals("s6recent", ((ManLog) ((List<?>) man.get("result")).get(0)).getTargetName());
		assertEquals(0, manLogService.getManLogList(null, null, "s6's", "1,2", 0, 10).get("count"));
		// The b.txt filter narrows the two current user rows to one.
		Map<String, Object> user = userLogService.getUserLogList(null, today, today, "s6user", "b.txt", 0, 10);
		assertEquals(1, user.get("count"));
		assertEquals("/s6/b.txt", ((UserLog) ((List<?>) user.get("result")).get(0)).getFilePath());

		// The first seven characters of the yyyy-MM-dd text, the year and month, name the month to
		// export. The reported count must equal the number of rows returned.
		Map<String, Object> export = manLogService.downLoadManLogSql(today.substring(0, 7));
		assertEquals(((List<?>) export.get("result")).size(), export.get("count"));
		export = userLogService.downLoadManLogSql(today.substring(0, 7));
		assertEquals(((List<?>) export.get("result")).size(), export.get("count"));

		// 2: three months kept
		manLogService.deleteManLog("2");
		userLogService.deleteUserLog("2");
		// The admin row from four months back is gone, and the one saved today remains.
		assertEquals(1, jt_log.queryForInt("select count(*) from manlog where LoginName=?", "s6"));
		assertEquals(2, jt_log.queryForInt("select count(*) from userlog where LoginName=?", "s6user"));
	}

	@After
	public void deleteLogs() {
		jt_log.update("delete from manlog where LoginName=?", "s6");
		jt_log.update("delete from userlog where LoginName=?", "s6user");
	}

	private void manLog(Date time) {
		jt_log.update("insert into manlog (LoginName, Time, TargetName) values (?, ?, ?)", "s6", time, "s6old");
	}

	private void userLog(Date time, String path) {
		jt_log.update("insert into userlog (LoginName, Time, FilePath) values (?, ?, ?)", "s6user", time, path);
	}

	/**
	 * Calendar.add moves back whole months and clamps the day when the target month is shorter, so
	 * one month back from the 31st lands on the last day of a 30-day month.
	 */
	static Date monthsAgo(int months) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, -months);
		return calendar.getTime();
	}
}
