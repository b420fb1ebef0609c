package cn.com.tallelix.service;

import static cn.com.tallelix.service.LogServiceTest.monthsAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import base.GlobalCache;

import cn.com.tallelix.AppTestBase;

import java.io.File;
import java.util.Date;

import org.junit.After;
import org.junit.Test;

/** A2: the timed log purge by LogKeepBack and the clean-up of download zips. */
public class TimedPurgeTest extends AppTestBase {

	@Test
	public void oldLogsAndZipsArePurged() throws Exception {
		saveOptions();
		logs(new Date());
		logs(monthsAgo(4));
		File zip = zip("zip_20200101.zip", 31);
		cacheService.delLogQuartz();
		cacheService.executeDelZipByQuartz();
		assertEquals(1, jt_log.queryForInt("select count(*) from manlog where LoginName='a2'"));
		assertEquals(1, jt_log.queryForInt("select count(*) from userlog where LoginName='a2'"));
		assertFalse(zip.exists());
	}

	@Test
	public void logKeepBackCodesKeepOneThreeSixTwelveMonthsOrAll() throws Exception {
		saveOptions();
		for (int months : new int[] { 2, 4, 7, 13 }) {
			logs(monthsAgo(months));
		}
		int[][] codeAndLeft = { { 5, 4 }, { 4, 3 }, { 3, 2 }, { 2, 1 }, { 1, 0 } };
		for (int[] c : codeAndLeft) {
			GlobalCache.options.setLogKeepBack(c[0]);
			cacheService.delLogQuartz();
			assertEquals(c[1], jt_log.queryForInt("select count(*) from manlog where LoginName='a2'"));
			assertEquals(c[1], jt_log.queryForInt("select count(*) from userlog where LoginName='a2'"));
		}
	}

	@Test
	public void youngerOrOtherZipsStay() throws Exception {
		saveOptions();
		File fresh = zip("zip_fresh.zip", 29);
		File other = zip("report.zip", 31);
		cacheService.executeDelZipByQuartz();
		assertTrue(fresh.exists());
		assertTrue(other.exists());
	}

	@After
	public void deleteLogs() {
		jt_log.update("delete from manlog where LoginName='a2'");
		jt_log.update("delete from userlog where LoginName='a2'");
	}

	private void logs(Date time) {
		jt_log.update("insert into manlog (LoginName, Time) values ('a2', ?)", time);
		jt_log.update("insert into userlog (LoginName, Time) values ('a2', ?)", time);
	}

	private File zip(String name, int minutesOld) throws Exception {
		File zip = new File(root, name);
		assertTrue(zip.createNewFile());
		zip.setLastModified(System.currentTimeMillis() - minutesOld * 60 * 1000L);
		return zip;
	}
}
