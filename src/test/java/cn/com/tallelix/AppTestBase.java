/*
 * Base class for service and controller tests. It loads the application's Spring contexts against
 * the real databases, builds a MockMvc over them, caches user roles and logs admin in before each
 * test. Subclasses call saveOptions when a test needs an OPTIONS row that points at a per-test
 * temporary directory. Teardown removes that row, the cached options and the directory, and clears
 * the login.
 */
package cn.com.tallelix;

import base.GlobalCache;

import cn.com.tallelix.po.User;
import cn.com.tallelix.service.CacheService;
import cn.com.tallelix.service.UserService;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.annotation.Resource;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The application's own configuration (root context with security, the controllers' context) on
 * the MariaDB databases that scripts/db.sh loads, with admin logged in and a temporary resource
 * root; the rows a test adds are removed after it.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
		// The first context (application plus security) becomes the parent, and spring-mvc.xml's
		// controller context is its child, as in the deployed web application.
		@ContextConfiguration(locations = { "classpath:applicationContext.xml", "classpath:applicationContext-security.xml" }),
		@ContextConfiguration(locations = "classpath:spring-mvc.xml") })
public abstract class AppTestBase {

	@Resource
	protected WebApplicationContext wac;
	@Resource
	protected JdbcTemplate jt_cloud;
	@Resource
	protected JdbcTemplate jt_log;
	@Resource
	protected CacheService cacheService;
	@Resource
	protected UserService userService;

	protected MockMvc mvc;
	protected File root;

	@Before
	public void setUpApplication() throws Exception {
		// MockMvc is rebuilt for each test over the shared context.
		mvc = MockMvcBuilders.webAppContextSetup(wac).build();
		// Roles are cached before any request, since the request handling may consult the role
		// cache.
		cacheService.cacheUserRole();
		root = Files.createTempDirectory("resroot").toFile();
		User admin = userService.getUserByName("admin");
		// Admin's User object becomes the principal with no granted authorities, so services that
		// read the current user see admin.
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(admin,
				null, Collections.<GrantedAuthority> emptyList()));
	}

	/** Stores an OPTIONS row with the temporary root and recycling on, and caches it. */
	protected void saveOptions() throws Exception {
		// The resource path is this test's temporary directory, with IfRecycled and LoginStat set
		// to 1 and LogKeepBack to 2.
		jt_cloud.update("insert into options (DefaultResPath, IfRecycled, LoginStat, LogKeepBack) values (?, 1, 1, 2)",
				root.getPath());
		// Reloads the cached options so code reading GlobalCache.options sees the row just
		// inserted.
		cacheService.cacheSysteOptions();
	}

	@After
	public void tearDownApplication() {
		SecurityContextHolder.clearContext();
		// Deletes every OPTIONS row and nulls the cached copy, so the next test starts without
		// options whether or not it called saveOptions.
		jt_cloud.update("delete from options");
		GlobalCache.options = null;
		base.util.FileUtil.delDir(root);
	}
}
