/*
 * Drives form login through the Spring Security filter chain with MockMvc and reads where each
 * response redirects. It checks the password check for admin and for a new user stored with an MD5
 * password. It also checks the LoginStat option that shuts out other users. loginuser is removed
 * after the test.
 */
package cn.com.tallelix.service;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import base.util.MD5Encryption;

import cn.com.tallelix.AppTestBase;

import javax.servlet.Filter;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/** The form login through UserDetailService and the login-state rule. */
public class UserDetailServiceTest extends AppTestBase {

	@After
	public void removeUser() {
		jt_cloud.update("delete from user where LoginName=?", "loginuser");
	}

	@Test
	public void loginChecksPasswordAndLoginState() throws Exception {
		// The context is cleared so the first request is anonymous and gets sent to the login
		// page.
		SecurityContextHolder.clearContext();
		MockMvc secured = MockMvcBuilders.webAppContextSetup(wac)
				.addFilters(wac.getBean("springSecurityFilterChain", Filter.class)).build();
		String loginPage = secured.perform(get("/option/ajaxpage")).andReturn().getResponse().getRedirectedUrl();
		assertEquals("http://localhost/spring_security_login", loginPage);

		// A right password redirects to /option/ajaxpage, a wrong one to the login_error page.
		assertEquals("/option/ajaxpage", login(secured, "admin", "123456"));
		assertEquals("/spring_security_login?login_error", login(secured, "admin", "654321"));

		// Only the MD5 form of the password is stored, so the login must hash the typed one for it
		// to match.
		jt_cloud.update("insert into user (LoginName, UserName, PASSWORD, UserType) values (?, ?, ?, ?)", "loginuser",
				"loginuser", MD5Encryption.encryptMD5("secret"), 3);
		assertEquals("/option/ajaxpage", login(secured, "loginuser", "secret"));
		saveOptions();
		jt_cloud.update("update options set LoginStat=?", 0);
		// The changed row is reloaded into the cached options before the next login is tried.
		cacheService.cacheSysteOptions();
		// while LoginStat is not 1 only admin and system get in
		assertEquals("/spring_security_login?login_error", login(secured, "loginuser", "secret"));
		assertEquals("/option/ajaxpage", login(secured, "system", "123456"));
	}

	/**
	 * Posts the j_username and j_password fields to j_spring_security_check and returns the
	 * redirect URL.
	 */
	private String login(MockMvc secured, String user, String password) throws Exception {
		return secured.perform(post("/j_spring_security_check").param("j_username", user).param("j_password", password))
				.andReturn().getResponse().getRedirectedUrl();
	}
}
