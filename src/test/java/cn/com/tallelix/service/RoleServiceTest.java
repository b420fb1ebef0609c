/*
 * Checks the role service together with GlobalCache: save, menu assignment, update, delete and an
 * admin's password reset. Each step is followed by a look at roleMap, roleCacheMap or the role
 * table. Roles built by newRole are removed with their role_menu rows by cleanUp in a finally
 * block. cleanUp also rebuilds the caches, so later tests start from what the database holds.
 */
package cn.com.tallelix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import base.GlobalCache;

import cn.com.tallelix.AppTestBase;
import cn.com.tallelix.po.Role;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.annotation.Resource;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/** Roles: every call refreshes the caches and returns (a JUnit timeout runs each test). */
public class RoleServiceTest extends AppTestBase {

	@Resource
	private RoleService roleService;

	@Test(timeout = 60000)
	public void savedRoleWithMenusIsCachedUpdatedAndDeleted() throws Exception {
		Role role = newRole("s4role");
		try {
			roleService.saveRole(role);
			String id = role.getId().toString();
			// roleMap is keyed by the id as a string.
			assertTrue(GlobalCache.roleMap.containsKey(id));

			// Menu ids 4 and 5 map to optionSet and extenSet, and the 0 adds nothing to the cached
			// menus.
			roleService.saveRoleMenu(id, "4,5,0");
			assertEquals(new HashSet<String>(Arrays.asList("optionSet", "extenSet")),
					GlobalCache.roleCacheMap.get(id).keySet());
			assertEquals(1, roleService.getRoleList(newRole("s4role"), 0, 10).get("count"));

			role.setRoleName("s4role2");
			// Status 2 takes the role's menus out of roleCacheMap, while roleMap keeps the role
			// under its new name.
			role.setStatus(2);
			roleService.updateRole(role);
			assertEquals("s4role2", GlobalCache.roleMap.get(id).getRoleName());
			assertFalse(GlobalCache.roleCacheMap.containsKey(id));

			roleService.delRole(id);
			assertFalse(GlobalCache.roleMap.containsKey(id));
			assertEquals(0, jt_cloud.queryForInt("select count(*) from role where id=?", role.getId()));
		} finally {
			cleanUp(role);
		}
	}

	@Test(timeout = 60000)
	public void deleteByRequestMarksRoleDeleted() throws Exception {
		Authentication admin = SecurityContextHolder.getContext().getAuthentication();
		Role role = newRole("s4del");
		try {
			roleService.saveRole(role);
			roleService.saveRoleMenu(role.getId().toString(), "4");
			// the timeout runs the test on a thread of its own
			SecurityContextHolder.getContext().setAuthentication(admin);
			MockHttpServletRequest request = new MockHttpServletRequest();
			// An empty id deletes nothing and returns 0.
			assertEquals(0, roleService.delRole(request, ""));
			assertEquals(1, roleService.delRole(request, role.getId().toString()));
			// The row stays, marked with status 3, instead of being removed, and its menus leave
			// the cache.
			assertEquals(Integer.valueOf(3), roleService.getRoleById(role.getId().toString()).getStatus());
			assertFalse(GlobalCache.roleCacheMap.containsKey(role.getId().toString()));
			for (Object listed : (List<?>) roleService.getRoleRes(null, 0, 0).get("result")) {
				assertFalse(((Role) listed).getId().equals(role.getId()));
			}
		} finally {
			cleanUp(role);
		}
	}

	@Test(timeout = 60000)
	public void resetPasswordFindsAdminByUserName() throws Exception {
		jt_cloud.update("insert into user (LoginName, UserName, PASSWORD, UserType) values (?, ?, ?, 1)", "s4admin",
				"四号管理员", "old");
		try {
			// The admin is found by UserName, not LoginName, and exactly one row changes.
			assertEquals(1, roleService.resetPwd("四号管理员", "new"));
			assertEquals("new", jt_cloud.queryForObject("select PASSWORD from user where LoginName=?", String.class,
					"s4admin"));
		} finally {
			jt_cloud.update("delete from user where LoginName=?", "s4admin");
		}
	}

	private Role newRole(String name) {
		Role role = new Role();
		role.setRoleName(name);
		role.setStatus(1);
		role.setCreater("admin");
		role.setCreateTm(new Date());
		return role;
	}

	private void cleanUp(Role role) {
		// The id is null when saveRole failed, and then there is nothing to remove. role_menu rows
		// go before their role.
		if (role.getId() != null) {
			jt_cloud.update("delete from role_menu where role_id=?", role.getId());
			jt_cloud.update("delete from role where id=?", role.getId());
			cacheService.cacheUserRole();
		}
	}
}
