/*
 * Tests CacheService's start-up fill of GlobalCache and its timed refreshes. initCache runs on its
 * own thread because it never returns. The online-user refresh is driven three times against
 * RfsServer so that transfer rates can be computed from consecutive snapshots.
 */
package cn.com.tallelix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import base.GlobalCache;

import cn.com.tallelix.AppTestBase;
import cn.com.tallelix.po.User;
import cn.com.tallelix.vo.ClientState;
import cn.com.tallelix.vo.ServerSystemInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.rfs.RfsServer;

/** The start-up cache and the timed figures from the RFS server. */
public class CacheServiceTest extends AppTestBase {

	@Before
	public void addUser() {
		// A database user with UserType 2 and an empty password. It must appear in onlineUserMap
		// after initCache and is matched to RFS clients by name.
		jt_cloud.update("insert into user (LoginName, UserName, PASSWORD, UserType) values (?, ?, ?, ?)", "cacheuser",
				"cacheuser", "", 2);
	}

	@After
	public void removeUser() {
		jt_cloud.update("delete from user where LoginName=?", "cacheuser");
	}

	@Test
	public void initCacheFillsTheCachesOnItsOwnThread() throws Exception {
		saveOptions();
		// The caches are emptied first, so the assertions below prove that initCache filled them
		// again.
		GlobalCache.userNameCacheMap.clear();
		GlobalCache.roleMap.clear();
		GlobalCache.urlMenuMap.clear();
		GlobalCache.options = null;
		jt_cloud.update("insert into logconfig (Code, Url) values (?, ?)", "a1", "/a1/log");
		GlobalCache.logConfigMap.clear();
		Thread start = new Thread(new Runnable() {
			public void run() {
				cacheService.initCache();
			}
		});
		start.start();
		// Waits up to 100 × 100 ms = 10 s for the options to appear, which serves as the sign that
		// initCache has reached its later steps.
		for (int i = 0; i < 100 && GlobalCache.options == null; i++) {
			Thread.sleep(100);
		}
		// initCache does not return: it ends in the LDAP sync loop, which an interrupt stops
		assertTrue(start.isAlive());
		assertNotNull(GlobalCache.logConfigMap.get("/a1/log"));
		start.interrupt();
		start.join(10000);
		// The logconfig row is removed right after use, since the base teardown removes only
		// OPTIONS rows.
		jt_cloud.update("delete from logconfig where Url=?", "/a1/log");

		assertNotNull(GlobalCache.userNameCacheMap.get("admin"));
		assertTrue(GlobalCache.roleCacheMap.get("1").containsKey("ldapUser"));
		assertFalse(GlobalCache.groupTreeList.isEmpty());
		assertEquals("/srecy/clean", GlobalCache.urlMenuMap.get("/srecy/clean").getPermissionUrl());
		assertEquals(root.getPath(), GlobalCache.options.getDefaultResPath());
		assertEquals("", GlobalCache.systemVersion);
		assertNotNull(GlobalCache.onlineUserMap.get("cacheuser"));
	}

	@Test
	public void onlineUsersAndRatesBetweenTwoRefreshes() throws Exception {
		RfsServer.start(7735);
		try {
			// This first refresh only records a baseline. Rates need a previous snapshot.
			RfsServer.addClient("127.0.0.1", "cacheuser", 100, 1000, 100);
			RfsServer.addClient("127.0.0.2", "nobody", 100, 1000, 100);
			cacheService.cacheUserLineStat();
			RfsServer.clearClients();
			// Read grows by 20×1024 K to 21480 K, which shows as 21480/1024 = 20.98M. Write
			// becomes 100 + 2×1048576 K, which shows as 2.00G.
			RfsServer.addClient("127.0.0.1", "cacheuser", 110, 1000 + 20 * 1024, 100 + 2 * 1048576);
			cacheService.cacheUserLineStat();

			User user = GlobalCache.onlineUserMap.get("cacheuser");
			ClientState now = user.getClientState();
			// The elapsed seconds come from the difference in connect time, nominally 110-100 =
			// 10, so every rate is checked against the value actually observed.
			int seconds = now.getConnectTime() - user.getOldClientState().getConnectTime();
			assertEquals("127.0.0.1", now.getClientIp());
			assertEquals("20.98M", now.getReadDataKSizeStr());
			assertEquals("2.00G", now.getWriteDataKSizeStr());
			assertEquals(String.format("%.2fM/S", 20.0 / seconds), now.getReadDataSizeStr());
			assertEquals(String.format("%.2fG/S", 2.0 / seconds), now.getWriteDataSizeStr());
			// The numeric read rate is the integer K per second, 20480/seconds.
			assertEquals(20 * 1024 / seconds, now.getReadDataSize());
			// a client whose user is not in the database is left out
			assertNull(GlobalCache.onlineUserMap.get("nobody"));

			RfsServer.clearClients();
			// Read grows by only 500 K, so its rate drops to the K/S unit. Write did not change,
			// so it gets no rate string.
			RfsServer.addClient("127.0.0.1", "cacheuser", 120, 1000 + 20 * 1024 + 500, 100 + 2 * 1048576);
			cacheService.cacheUserLineStat();
			now = user.getClientState();
			seconds = now.getConnectTime() - user.getOldClientState().getConnectTime();
			assertEquals(String.format("%.2fK/S", 500.0 / seconds), now.getReadDataSizeStr());
			// no rate is given for a figure that did not grow
			assertNull(now.getWriteDataSizeStr());

			saveOptions();
			cacheService.cacheSystemInfoStat();
			ServerSystemInfo info = GlobalCache.serverSystemInfo;
			assertFalse(info.getComputerName().isEmpty());
			assertTrue(info.getTotalPhysMSize() > 0);
			// One user is online, because the "nobody" client has no database user and the counts
			// follow the cached online map.
			assertEquals(1, info.getUserOnlineCount());
			// Physical size shows as used/total, each figure with an optional K, M, G or T suffix.
			assertTrue(info.getPhysicalSize(), info.getPhysicalSize().matches("[0-9.,]+[KMGT]?/[0-9.,]+[KMGT]?"));
		} finally {
			RfsServer.clearClients();
			RfsServer.stop();
		}
	}
}
