/*
 * Tests AuthorizeService's registration record for one server ID (save, count, update, read) and
 * its licence row lookups. Rows are inserted directly or through the service and removed in
 * finally blocks.
 */
package cn.com.tallelix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.tallelix.AppTestBase;
import cn.com.tallelix.po.RegInfo;

import javax.annotation.Resource;

import org.junit.Test;

/** The licence row and the registration info. */
public class AuthorizeServiceTest extends AppTestBase {

	@Resource
	private AuthorizeService authorizeService;

	@Test
	public void registrationSavedUpdatedAndRead() throws Exception {
		RegInfo reg = new RegInfo();
		reg.setServerID("s8server");
		reg.setComName("八号公司");
		reg.setMail("s8@example.com");
		try {
			// Checks that the registration row is absent before the save, so the count of 1 below
			// comes from this test alone.
			assertNull(authorizeService.GetModelByServerID("s8server"));
			authorizeService.SavaRegInfo(reg);
			assertEquals(Integer.valueOf(1), authorizeService.GetRegInfoByServerID("s8server"));
			reg.setComName("八号公司改");
			// Only the company name changes, and the mail set at save time must still read back
			// unchanged.
			authorizeService.UpdateRegInfo(reg);
			RegInfo read = authorizeService.GetModelByServerID("s8server");
			assertEquals("八号公司改", read.getComName());
			assertEquals("s8@example.com", read.getMail());
		} finally {
			jt_cloud.update("delete from reginfo where ServerID=?", "s8server");
		}
	}

	@Test
	public void licenceRowReadWhenPresentElseNull() throws Exception {
		// Assumes the authorize table starts empty. Both lookups then report no licence, as null
		// and false.
		assertNull(authorizeService.getAuthByKeyId());
		assertFalse(authorizeService.getAuthByServerId("s8server"));
		jt_cloud.update("insert into authorize (KeyID, ServerID, UserLimit, DayLeft) values (?, ?, ?, ?)", "s8key",
				"s8server", 5, 30);
		try {
			// The licence row just inserted is found without passing its key, and its user limit
			// of 5 reads back.
			assertEquals(Integer.valueOf(5), authorizeService.getAuthByKeyId().getUserLimit());
			assertTrue(authorizeService.getAuthByServerId("s8server"));
		} finally {
			jt_cloud.update("delete from authorize where KeyID=?", "s8key");
		}
	}
}
