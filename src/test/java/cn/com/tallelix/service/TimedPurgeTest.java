/*
 * Checks two timed clean-ups in CacheService: the log purge, driven by the LogKeepBack code in
 * GlobalCache.options, and the removal of old download zips under root. Log rows use the login
 * purgetest and are deleted after each test.
 */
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

/** The timed log purge by LogKeepBack and the clean-up of download zips. */
public class TimedPurgeTest extends AppTestBase {

	private static final String USER = "purgetest";

	@Test
	public void logKeepBackCodesKeepOneThreeSixTwelveMonthsOrAll() throws Exception {
		saveOptions();
		for (int months : new int[] { 2, 4, 7, 13 }) {
			logs(monthsAgo(months));
		}
		// Each pair holds a keep-back code and the rows expected to remain. The codes run from 5
		// down, so each purge works on what the previous one left. For example, code 3 keeps six
		// months, drops the rows at 7 and 13, and leaves 2.
		int[][] codeAndLeft = { { 5, 4 }, { 4, 3 }, { 3, 2 }, { 2, 1 }, { 1, 0 } };
		for (int[] c : codeAndLeft) {
			// Only the cached options change here; the options row is not touched.
			GlobalCache.options.setLogKeepBack(c[0]);
			cacheService.delLogQuartz();
			assertEquals(c[1], jt_log.queryForInt("select count(*) from manlog where LoginName=?", USER));
			assertEquals(c[1], jt_log.queryForInt("select count(*) from userlog where LoginName=?", USER));
		}
	}

	@Test
	public void onlyDownloadZipsOlderThanHalfAnHourArePurged() throws Exception {
		saveOptions();
		// A zip_ file older than thirty minutes goes, one 29 minutes old stays, and a name of
		// another form stays at any age.
		File old = zip("zip_20200101.zip", 31);
		File fresh = zip("zip_fresh.zip", 29);
		File other = zip("report.zip", 31);
		cacheService.executeDelZipByQuartz();
		assertFalse(old.exists());
		assertTrue(fresh.exists());
		assertTrue(other.exists());
	}

	@After
	public void deleteLogs() {
		jt_log.update("delete from manlog where LoginName=?", USER);
		jt_log.update("delete from userlog where LoginName=?", USER);
	}

	private void logs(Date time) {
		jt_log.update("insert into manlog (LoginName, Time) values (?, ?)", USER, time);
		jt_log.update("insert into userlog (LoginName, Time) values (?, ?)", USER, time);
	}

	private File zip(String name, int minutesOld) throws Exception {
		File zip = new File(root, name);
		// A file left over from an earlier run makes createNewFile return false, which fails the
		// test here.
		assertTrue(zip.createNewFile());
		zip.setLastModified(System.currentTimeMillis() - minutesOld * 60 * 1000L);
		return zip;
	}
}
