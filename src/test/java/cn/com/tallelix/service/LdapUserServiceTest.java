/*
 * Tests the LDAP features end to end against an in-memory directory on a free port: the extended
 * settings page, saving it with LDAP on or off, the connection test, the sync step, directory
 * listing by OU path and the licence cap. ldapOptions writes encrypted LDAP settings into OPTIONS
 * and recaches them. After each test the directory is restored from a snapshot and every user with
 * one of the listed login names is deleted, whether a test created it or the directory import did.
 */
package cn.com.tallelix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;

import cn.com.tallelix.AppTestBase;
import cn.com.tallelix.po.Options;
import cn.com.tallelix.po.User;
import cn.com.tallelix.util.SpecialCrypter;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.annotation.Resource;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import stubs.ldap.LdapServer;

/**
 * The extended settings page, their save with the LDAP import, the connection test, the timed
 * directory sync's step and the directory list, against an in-memory directory loaded from stubs/ldap-users.ldif.
 */
public class LdapUserServiceTest extends AppTestBase {

	/**
	 * Lists every login name a test may create, so cleanup and the imported-user query cover them
	 * all.
	 */
	private static final String NAMES = "LoginName in (?, ?, ?, ?, ?, ?)";
	private static final Object[] NAMES_ARGS = { "demo", "zhaoliu", "张三", "李四", "王五", "周七" };
	private static final String KEY = "ldap-test";
	private static InMemoryDirectoryServer directory;
	/**
	 * Taken once after loading, and restored after each test, because the sync test deletes and
	 * adds entries.
	 */
	private static InMemoryDirectoryServerSnapshot snapshot;

	@Resource
	private LdapUserService ldapUserService;

	@BeforeClass
	public static void startDirectory() throws Exception {
		// Port 0 lets the server pick a free port. The options and the form read it back through
		// getListenPort.
		directory = LdapServer.start(0, "stubs/ldap-users.ldif");
		snapshot = directory.createSnapshot();
	}

	@AfterClass
	public static void stopDirectory() {
		LdapServer.stop(directory);
	}

	@After
	public void removeImport() throws Exception {
		directory.restoreSnapshot(snapshot);
		jt_cloud.update("delete from authorize where KeyID=?", KEY);
		// Clears the menu parent that an LDAP save sets, so the next test's null check starts
		// clean.
		jt_cloud.update("update menu set PARENT_NAME=null where NAME=?", "ldapUser");
		for (Integer id : jt_cloud.queryForList("select UserID from user where " + NAMES, Integer.class, NAMES_ARGS)) {
			userService.delUser(id + "", false, new ArrayList<String>());
		}
		// Users are deleted through the service and the cache is rebuilt, so cached users do not
		// outlive their rows.
		cacheService.cacheUser();
	}

	/** Options with LDAP on and the bind password stored encrypted; a licence of userLimit users. */
	private void ldapOptions(String ou, Integer userLimit) throws Exception {
		saveOptions();
		// The crypter is initialised before encrypt so the stored password can be decrypted later.
		SpecialCrypter.getInstance().init();
		jt_cloud.update("update options set IfLDAP=1, isOpenLdap=1, IP=?, port=?, DomainName=?, LdapAccounts=?,"
				+ " LdapPassword=?, OU=?", "127.0.0.1", directory.getListenPort(), "server.world", "cn=admin",
				SpecialCrypter.encrypt("secret", "utf-8"), ou);
		cacheService.cacheSysteOptions();
		// With no limit, no licence row is written, and saving with LDAP on answers "2".
		if (userLimit != null) {
			jt_cloud.update("insert into authorize (KeyID, UserLimit) values (?, ?)", KEY, userLimit);
		}
	}

	private Options plainOptions(String ou) {
		Options opt = new Options();
		opt.setIp("127.0.0.1");
		opt.setPort(directory.getListenPort());
		opt.setDomainName("server.world");
		opt.setLdapAccounts("cn=admin");
		opt.setLdapPassword("secret");
		opt.setIsOpenLdap(1);
		opt.setOu(ou);
		return opt;
	}

	/**
	 * The password is sent in clear. Leaving out options.ifLDAP saves with LDAP off.
	 */
	private String saveExten(String ifLdap, String password) throws Exception {
		MockHttpServletRequestBuilder req = post("/option/saveExtenSet").param("autoClearUser", "30")
				.param("autoClearRecycled", "30").param("logKeepBack", "2").param("options.isOpenLdap", "1")
				.param("options.ip", "127.0.0.1").param("options.port", directory.getListenPort() + "")
				.param("options.domainName", "server.world").param("options.ldapAccounts", "cn=admin")
				.param("options.ldapPassword", password).param("options.ou", "");
		if (ifLdap != null) {
			req.param("options.ifLDAP", ifLdap);
		}
		return mvc.perform(req).andReturn().getResponse().getContentAsString();
	}

	private TreeSet<String> ldapUsers() {
		// IsLDAP=2 marks users created by the import. The pre-existing local demo user keeps 1.
		return new TreeSet<String>(jt_cloud.queryForList("select LoginName from user where IsLDAP=2 and " + NAMES,
				String.class, NAMES_ARGS));
	}

	private String menuParent() {
		return jt_cloud.queryForObject("select PARENT_NAME from menu where NAME=?", String.class, "ldapUser");
	}

	@Test
	public void extenSetShowsDecryptedPasswordAndHttpDomain() throws Exception {
		mvc.perform(get("/option/extenSet")).andExpect(forwardedUrl("/optionset/extenSet.jsp"));
		ldapOptions("", null);
		jt_cloud.update("update options set ipOrDomain=?", "files.server.world");
		cacheService.cacheSysteOptions();
		Options shown = (Options) mvc.perform(get("/option/extenSet"))
				.andExpect(forwardedUrl("/optionset/extenSet.jsp")).andReturn().getRequest().getAttribute("options");
		assertEquals("secret", shown.getLdapPassword());
		assertEquals("http://files.server.world", shown.getIpOrDomain());
	}

	@Test
	public void saveWithLdapOnImportsThenOffDeletes() throws Exception {
		ldapOptions("", 1000);
		jt_cloud.update("insert into user (LoginName, UserName, nickname, IsLDAP, UserType) values (?, ?, ?, ?, ?)",
				"demo", "demo", "old", 1, 2);
		cacheService.cacheUser();

		assertEquals("1", saveExten("1", "secret"));
		SpecialCrypter.getInstance().init();
		assertEquals("secret", SpecialCrypter.decrypt(jt_cloud.queryForObject("select LdapPassword from options", String.class)));
		assertEquals("[zhaoliu, 张三, 李四, 王五]", ldapUsers().toString());
		Map<String, Object> zs = jt_cloud.queryForMap("select PinYin, user_dn, nickname from user where LoginName=?", "张三");
		// Chinese names get their pinyin initials in lower case ("zs"), while the Latin name
		// zhaoliu is stored upper-cased.
		assertEquals("zs", zs.get("PinYin"));
		assertEquals("uid=zhangsan,ou=East,ou=Sales,dc=server,dc=world", zs.get("user_dn"));
		assertEquals("张三", zs.get("nickname"));
		assertEquals("ZHAOLIU", jt_cloud.queryForObject("select PinYin from user where LoginName=?", String.class, "zhaoliu"));
		// the local account of the same name is updated, not created again
		Map<String, Object> demo = jt_cloud.queryForMap("select IsLDAP, user_dn, nickname from user where LoginName=?", "demo");
		assertEquals(1, demo.get("IsLDAP"));
		assertEquals("uid=demo,ou=People,dc=server,dc=world", demo.get("user_dn"));
		assertEquals("demo", demo.get("nickname"));
		assertEquals("userManageTop", menuParent());

		// Saving with LDAP off deletes every IsLDAP=2 user and clears the menu parent, but keeps
		// the local demo account.
		assertEquals("1", saveExten(null, ""));
		assertEquals(0, ldapUsers().size());
		assertEquals(1, jt_cloud.queryForInt("select count(*) from user where LoginName=?", "demo"));
		assertNull(menuParent());
	}

	@Test
	public void saveFailsOnBadBindOrWithoutLicence() throws Exception {
		ldapOptions("", null);
		// A wrong bind password answers "0". The right password without a licence row answers "2",
		// and nothing is imported.
		assertEquals("0", saveExten("1", "wrong"));
		assertEquals("2", saveExten("1", "secret"));
		assertEquals(0, ldapUsers().size());
		assertNull(menuParent());
	}

	@Test
	public void linkTestAnswersOneZeroTwo() throws Exception {
		String[] fields = { "ip", "127.0.0.1", "port", directory.getListenPort() + "", "domainName", "server.world",
				"ldapAccounts", "cn=admin" };
		// The right password answers "1", a wrong one "0" and an empty one "2".
		for (String[] expect : new String[][] { { "secret", "1" }, { "wrong", "0" }, { "", "2" } }) {
			MockHttpServletRequestBuilder req = post("/option/linkTest").param("ldapPassword", expect[0]);
			for (int i = 0; i < fields.length; i += 2) {
				req.param(fields[i], fields[i + 1]);
			}
			assertEquals(expect[1], mvc.perform(req).andReturn().getResponse().getContentAsString());
		}
	}

	@Test
	public void syncStepDeletesGoneUsersAndAddsNewOnes() throws Exception {
		// OU "Sales" limits the import to the three Sales entries.
		ldapOptions("Sales", 1000);
		ldapUserService.delOrAddLdapUser();
		assertEquals("[张三, 李四, 王五]", ldapUsers().toString());

		directory.delete("uid=lisi,ou=East,ou=Sales,dc=server,dc=world");
		// Removing lisi and adding zhouqi shows that one sync step both deletes and adds. 周七 gets
		// initials "zq".
		directory.add("dn: uid=zhouqi,ou=West,ou=Sales,dc=server,dc=world", "objectClass: inetOrgPerson",
				"uid: zhouqi", "cn: 周七", "sn: 周");
		ldapUserService.delOrAddLdapUser();
		assertEquals("[周七, 张三, 王五]", ldapUsers().toString());
		assertEquals("zq", jt_cloud.queryForObject("select PinYin from user where LoginName=?", String.class, "周七"));
	}

	@Test
	public void directoryListFollowsDomainAndOuPaths() throws Exception {
		// "Sales|East" nests East under Sales. The base DN is built from domain server.world as
		// DC=server,DC=world.
		Options opt = plainOptions("Sales|East");
		List<User> east = ldapUserService.getLDAPList(opt);
		assertEquals("DC=server,DC=world", opt.getBaseDN());
		assertEquals(2, east.size());
		for (User u : east) {
			assertTrue(u.getUserDn(), u.getUserDn().endsWith(",ou=East,ou=Sales,dc=server,dc=world"));
		}
		TreeSet<String> all = new TreeSet<String>();
		// A comma separates OU paths, so People and Sales|West are both listed, which gives three
		// users.
		for (User u : ldapUserService.getLDAPList(plainOptions("People,Sales|West"))) {
			all.add(u.getLoginName() + "/" + u.getNickname());
		}
		assertEquals("[demo/demo, zhaoliu/zhaoliu, 王五/王五]", all.toString());
	}

	@Test
	public void importStopsAtLicenceLimitWithinOneRun() throws Exception {
		ldapOptions("", null);
		// The limit is the current user count plus 2, so the import stops after 2 users even
		// though the directory holds more.
		jt_cloud.update("insert into authorize (KeyID, UserLimit) values (?, ?)", KEY, userService.getAllUserCount() + 2);
		assertEquals(1, ldapUserService.saveLdap(plainOptions("")));
		assertEquals(2, ldapUsers().size());
	}

	@Test
	public void crypterRoundTrip() throws Exception {
		SpecialCrypter.getInstance().init();
		String sealed = SpecialCrypter.encrypt("密码 secret", "utf-8");
		assertEquals("密码 secret", SpecialCrypter.decrypt(sealed));
		// An empty plaintext encrypts to null, and text that is not a ciphertext decrypts to null.
		assertNull(SpecialCrypter.encrypt("", "utf-8"));
		assertNull(SpecialCrypter.decrypt("not-a-cipher"));
	}
}
