/*
 * Drives the second recycle bin's endpoints through MockMvc against the movers_recycled table, the
 * manlog log table and files under the test root. Rows are inserted directly with add, and the
 * matching files are written beside them under RecycleBin/admin. The tests then check the
 * responses, the remaining rows, the files on disk and the log entries. For each action the
 * numeric answer text, "1", "2" or "3", is asserted case by case. The before and after hooks bound
 * cleanup to rows this class created: those with paths under /srecyT/, and log rows newer than the
 * highest ID seen at the start.
 */
package cn.com.tallelix.web.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;

import base.GlobalCache;
import base.Pagination;

import cn.com.tallelix.AppTestBase;
import cn.com.tallelix.po.MRecycled;
import cn.com.tallelix.service.SRecyService;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Resource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.util.StreamUtils;

import stubs.rfs.RfsServer;

/** The second recycle bin's list, restore, download, delete for good and emptying. */
@SuppressWarnings("unchecked")
public class SRecyControllerTest extends AppTestBase {

	/**
	 * Content for files that delete and clean must remove; only their existence is checked.
	 */
	private static final byte[] SIGNATURE = { 0x77, 0x55, 0x66, 0x55 };

	@Resource
	private SRecyService sRecyService;

	private int logsBefore;

	@Before
	public void rememberLogs() {
		// Storing the highest log ID lets removeRows and logs count or delete only rows written
		// during this test; coalesce gives 0 on an empty table.
		logsBefore = jt_log.queryForInt("select coalesce(max(ID), 0) from manlog");
	}

	@After
	public void removeRows() {
		jt_cloud.update("delete from movers_recycled where PATH like ?", "/srecyT/%");
		// Deletes only the new log rows of the two logged menus, looked up by URL in
		// GlobalCache.urlMenuMap.
		jt_log.update("delete from manlog where ID > ? and MenuID in (?, ?)", logsBefore,
				GlobalCache.urlMenuMap.get("/srecy/completelyDelete").getId(), GlobalCache.urlMenuMap.get("/srecy/clean").getId());
	}

	@Test
	public void listFiltersPagesAndPromptsWhenRecyclingOff() throws Exception {
		saveOptions();
		// Only a.txt passes every filter: b.txt's user does not contain "adm", c.txt falls after
		// endTm, and d.txt has position 0, which the list leaves out.
		add("admin", "a.txt", 500, "2020-01-05 10:00:00", 1);
		add("system", "b.txt", 2048, "2020-01-20 10:00:00", 1);
		add("admin", "c.txt", 10, "2020-02-01 10:00:00", 1);
		add("admin", "d.txt", 10, "2020-01-06 10:00:00", 0);

		MvcResult result = mvc.perform(get("/srecy/ajaxList").param("startTm", "2020-01-01").param("endTm", "2020-01-31")
				.param("userName", "adm").param("filePath", "srecyT")).andExpect(forwardedUrl("/srecy/ajaxList.jsp")).andReturn();
		List<MRecycled> rows = (List<MRecycled>) result.getRequest().getAttribute("SRModel");
		assertEquals(1, rows.size());
		assertEquals("/srecyT/a.txt", rows.get(0).getPath());
		// 500 bytes shows as "1KB", as 1023 does in sizeTextByMagnitude.
		assertEquals("1KB", rows.get(0).getSizeStr());
		assertNotNull(rows.get(0).getModifyTM());

		// Without the other filters, a, b and c are listed (3 records, so 2 pages of 2); the list
		// order leaves a.txt, the first inserted and the oldest, alone on page 2.
		result = mvc.perform(get("/srecy/ajaxList").param("filePath", "srecyT").param("currentPage", "2").param("pageSize", "2"))
				.andReturn();
		rows = (List<MRecycled>) result.getRequest().getAttribute("SRModel");
		Pagination pagination = (Pagination) result.getRequest().getAttribute("pagination");
		assertEquals(1, rows.size());
		assertEquals("/srecyT/a.txt", rows.get(0).getPath());
		assertEquals(3, pagination.getTotalRecord());
		assertEquals(2, pagination.getTotalPage());

		// Turning recycling off in options and reloading the cache makes the list forward to the
		// prompt page instead.
		jt_cloud.update("update options set IfRecycled = ?", 0);
		cacheService.cacheSysteOptions();
		mvc.perform(get("/srecy/ajaxList")).andExpect(forwardedUrl("/srecy/prompt.jsp"));
	}

	@Test
	public void restoreMovesToPositionZeroUnlessOwnerGone() throws Exception {
		String mine = add("admin", "a.txt", 1, null, 1);
		String gone = add("noSuchUser", "b.txt", 1, null, 1);
		// An owner that exists gets its row moved to position 0 with answer "1"; for an unknown
		// user the answer is "3" and the row stays at position 1.
		assertEquals("1", postIds("/srecy/restore", mine));
		assertEquals(0, position(mine));
		assertEquals("3", postIds("/srecy/restore", gone));
		assertEquals(1, position(gone));
	}

	@Test
	public void downloadZipsFilesWithDecryptedCopiesAndXiazaiStaysInRoot() throws Exception {
		saveOptions();
		byte[] encrypted = { 0x77, 0x55, 0x66, 0x55, 's', 'e', 'c' };
		String plain = add("admin", "plain.txt", 5, null, 1);
		String enc = add("admin", "enc.txt", 7, null, 1);
		String missing = add("admin", "missing.txt", 5, null, 1);
		write("RecycleBin/admin/plain.txt", "hello".getBytes());
		write("RecycleBin/admin/enc.txt", encrypted);
		// When none of the requested files exist, the download answers "2".
		assertEquals("2", postIds("/srecy/download", missing));

		String body;
		RfsServer.start(7735);
		try {
			body = postIds("/srecy/download", plain + "," + enc + "," + missing);
		} finally {
			RfsServer.stop();
		}
		// A successful answer is "1," followed by the zip's path, which substring(2) strips; the
		// missing file is left out, so the zip has two entries.
		assertTrue(body, body.startsWith("1,"));
		File zip = new File(body.substring(2));
		assertTrue(new File(root, "wesTemp/admin/enc.txt").isFile());
		Map<String, byte[]> entries = new HashMap<String, byte[]>();
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				entries.put(e.getName(), StreamUtils.copyToByteArray(in));
			}
		}
		assertEquals(2, entries.size());
		assertArrayEquals("hello".getBytes(), entries.get("plain.txt"));
		assertArrayEquals(encrypted, entries.get("enc.txt"));

		// xiazai streams a zip inside the root byte for byte, but for a file outside the root it
		// sets no Content-Disposition.
		MvcResult result = mvc.perform(get("/srecy/xiazai").param("filePath", zip.getPath())).andReturn();
		assertArrayEquals(Files.readAllBytes(zip.toPath()), result.getResponse().getContentAsByteArray());
		File outside = File.createTempFile("outside", ".txt");
		try {
			result = mvc.perform(get("/srecy/xiazai").param("filePath", outside.getPath())).andReturn();
			assertNull(result.getResponse().getHeader("Content-Disposition"));
		} finally {
			outside.delete();
		}
	}

	@Test
	public void completelyDeleteRemovesFilesRowsAndLogsEachItem() throws Exception {
		saveOptions();
		String a = add("admin", "a.txt", 1, null, 1);
		String b = add("admin", "b.txt", 1, null, 1);
		File fa = write("RecycleBin/admin/a.txt", SIGNATURE);
		File fb = write("RecycleBin/admin/b.txt", SIGNATURE);
		// Each deleted item writes its own log row, so two ids give two rows.
		assertEquals("1", postIds("/srecy/completelyDelete", a + "," + b));
		assertFalse(fa.exists() || fb.exists());
		assertEquals(0, jt_cloud.queryForInt("select count(*) from movers_recycled where ID in (?, ?)", a, b));
		assertEquals(2, logs("/srecy/completelyDelete"));
	}

	@Test
	public void cleanEmptiesTableAndFolderThenReportsEmpty() throws Exception {
		saveOptions();
		add("admin", "a.txt", 1, null, 1);
		write("RecycleBin/admin/a.txt", SIGNATURE);
		assertEquals("1", mvc.perform(post("/srecy/clean")).andReturn().getResponse().getContentAsString());
		// Clean empties the whole table and the RecycleBin folder, and writes one log row; a
		// second clean on an empty bin answers "3".
		assertEquals(0, jt_cloud.queryForInt("select count(*) from movers_recycled"));
		assertEquals(0, new File(root, "RecycleBin").list().length);
		assertEquals(1, logs("/srecy/clean"));
		assertEquals("3", mvc.perform(post("/srecy/clean")).andReturn().getResponse().getContentAsString());
	}

	@Test
	public void sizeTextByMagnitude() throws Exception {
		// 0, 1023 and 1536 bytes, then 3 MB and 5 GB given as shifts; pageSize 0 is used here to
		// read all five rows.
		long[] sizes = { 0, 1023, 1536, 3L << 20, 5L << 30 };
		for (int i = 0; i < sizes.length; i++) {
			add("admin", "s" + i, sizes[i], null, 1);
		}
		List<MRecycled> rows = (List<MRecycled>) sRecyService.getSecondRecycled(null, null, null, "/srecyT/s", 0, 0)
				.get("result");
		// The expected texts run from the last inserted row to the first, in the order the service
		// returns them.
		String[] expected = { "5.00G", "3.00M", "1.50KB", "1KB", "0KB" };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], rows.get(i).getSizeStr());
		}
	}

	/**
	 * SPath always points under RecycleBin/admin, whatever the user, matching where write puts
	 * files. A null time leaves Modify_time empty. The id is the largest one for the path, so the
	 * newest row wins when a name repeats.
	 */
	private String add(String user, String name, long size, String time, int position) {
		jt_cloud.update("insert into movers_recycled (PATH, SIZE, POSITION, User_name, Modify_time, SPath) values (?, ?, ?, ?, ?, ?)",
				"/srecyT/" + name, size, position, user, time, "/RecycleBin/admin/" + name);
		return jt_cloud.queryForObject("select max(ID) from movers_recycled where PATH = ?", String.class, "/srecyT/" + name);
	}

	private File write(String path, byte[] content) throws Exception {
		File file = new File(root, path);
		// Creates RecycleBin/admin or wesTemp parents under the root when they are missing.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	private String postIds(String uri, String ids) throws Exception {
		return mvc.perform(post(uri).param("ids", ids)).andReturn().getResponse().getContentAsString();
	}

	private int position(String id) {
		return jt_cloud.queryForInt("select POSITION from movers_recycled where ID = ?", id);
	}

	private int logs(String uri) {
		// Counts only rows newer than logsBefore, for the menu of the given URL and the admin
		// login.
		return jt_log.queryForInt("select count(*) from manlog where ID > ? and MenuID = ? and LoginName = ?", logsBefore,
				GlobalCache.urlMenuMap.get(uri).getId(), "admin");
	}
}
