/*
 * Exercises the link service and the file-map service against the cloud database. Each test
 * inserts links straight through jt_cloud with link(), which also gives every link two file rows.
 * The tests then check lookups, deletion and the timed purge. Every inserted name starts with s7
 * and every file path with /s7/, so deleteLinks can remove all of it after each test.
 */
package cn.com.tallelix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.com.tallelix.AppTestBase;
import cn.com.tallelix.po.ExternalLinkInfo;
import cn.com.tallelix.po.LinkFilesMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** External links and their file maps, and the timed purge of expired links. */
public class LinkManageServiceTest extends AppTestBase {

	/**
	 * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000. The trailing L makes the product
	 * long, so multiples such as 9 * DAY stay in long arithmetic.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@Resource
	private LinkManageService linkManageService;
	@Resource
	private LinkFilesMapService linkFilesMapService;

	@Test
	public void linksListedCheckedAndDeletedWithTheirFiles() throws Exception {
		int id = link("s7link", "http://host/s/s7abc", new Date(), new Date(System.currentTimeMillis() + 7 * DAY));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

		Map<String, Object> page = linkManageService.getList(today, today, "s7", 0, 10);
		assertEquals(1, page.get("count"));
		ExternalLinkInfo listed = (ExternalLinkInfo) ((List<?>) page.get("result")).get(0);
		assertEquals("admin", listed.getLoginName());
		// With the dates left null, a name holding a quote must still run and match nothing.
		assertEquals(0, linkManageService.getList(null, null, "s7's", 0, 10).get("count"));
		assertEquals("c7", linkManageService.getExternalLinkInfoById(id + "").getFetchCode());
		assertEquals(Integer.valueOf(id), linkManageService.getExtrLink("s7abc").getId());
		// Spaces around both the link key and the fetch code are expected to be ignored, while a
		// wrong code gives null.
		assertEquals(Integer.valueOf(id), linkManageService.checkRecordByFCode(" s7abc", "c7 ").getId());
		assertNull(linkManageService.checkRecordByFCode("s7abc", "bad"));
		assertEquals(Integer.valueOf(id), linkManageService.checkLinkByIDandUrl("s7abc", id + "").getId());
		List<LinkFilesMap> files = linkFilesMapService.getList(id);
		assertEquals("/s7/b.txt", files.get(0).getFilePath());
		assertEquals(2, files.size());

		// The link row and its file rows go in two separate calls, and the counts below are
		// checked only after both.
		linkManageService.deleteLink(new MockHttpServletRequest(), id + "");
		linkFilesMapService.delete(id + "");
		assertEquals(0, jt_cloud.queryForInt("select count(*) from external_link_info where id=?", id));
		assertEquals(0, linkFilesMapService.getList(id).size());
	}

	@Test
	public void expiredLinksArePurgedWithTheirFiles() throws Exception {
		// The live link ends one day ahead. The expired one ran from nine days ago until
		// yesterday, so only its End has passed.
		int live = link("s7live", "http://host/s/s7live", new Date(), new Date(System.currentTimeMillis() + DAY));
		int expired = link("s7old", "http://host/s/s7old", new Date(System.currentTimeMillis() - 9 * DAY),
				new Date(System.currentTimeMillis() - DAY));
		linkManageService.executeDelLinkByQuartz();
		assertEquals(1, jt_cloud.queryForInt("select count(*) from external_link_info where id in (?, ?)", live, expired));
		assertEquals(2, linkFilesMapService.getList(live).size());
		assertEquals(0, linkFilesMapService.getList(expired).size());
	}

	@After
	public void deleteLinks() {
		jt_cloud.update("delete from link_files_map where File_path like ?", "/s7/%");
		jt_cloud.update("delete from external_link_info where Name like ?", "s7%");
	}

	private int link(String name, String url, Date created, Date end) {
		jt_cloud.update("insert into external_link_info (Name, Url, Fetch_code, User_id, Create_tm, End) values (?, ?, ?, ?, ?, ?)",
				name, url, "c7", 2, created, end);
		// The insert hands back no key, so the highest ID under that name is taken as the new
		// link's id.
		int id = jt_cloud.queryForInt("select max(ID) from external_link_info where Name=?", name);
		jt_cloud.update("insert into link_files_map (Link_id, File_path) values (?, ?), (?, ?)", id, "/s7/a.txt", id,
				"/s7/b.txt");
		return id;
	}
}
