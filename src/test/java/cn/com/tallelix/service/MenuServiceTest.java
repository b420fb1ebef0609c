/*
 * Checks the menu service: which top and child menus a role's user sees, title and parent searches
 * with paging, and a full add, edit, save and delete cycle. The added menu s5menu is removed in a
 * finally block together with any role_menu row, so a failing assertion leaves nothing behind.
 * names() turns service results into ordered menu names for comparison.
 */
package cn.com.tallelix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.com.tallelix.AppTestBase;
import cn.com.tallelix.po.Menu;
import cn.com.tallelix.po.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** The menus a role sees, search with paging, add, edit and delete. */
public class MenuServiceTest extends AppTestBase {

	@Resource
	private MenuService menuService;

	@Test
	public void roleSeesItsMenus() throws Exception {
		User admin = userService.getUserByName("admin");
		assertEquals(Arrays.asList("userManageTop", "systemSetTop"), names(menuService.getTopMenuList(admin)));
		assertEquals(Arrays.asList("optionSet", "extenSet", "srecyManage"),
				names(menuService.getRoleMenuList(admin, "systemSetTop")));

		User manager = new User();
		// Role ids with a space and empty entries must still resolve to role 41 alone. That role
		// sees only userManageTop and nothing under systemSetTop.
		manager.setRoleIds(" 41,,");
		assertEquals(Arrays.asList("userManageTop"), names(menuService.getTopMenuList(manager)));
		assertEquals(0, menuService.getRoleMenuList(manager, "systemSetTop").size());
	}

	@Test
	public void menusSearchedAddedEditedAndDeleted() throws Exception {
		Menu search = new Menu();
		search.setTitle("设置");
		// The title search matches two of the three children of systemSetTop, and 0, 0 here lists
		// every match.
		assertEquals(Arrays.asList("optionSet", "extenSet"), names(menuService.getMenuByParentName("systemSetTop", search, 0, 0)));
		search = new Menu();
		search.setParentName("systemSetTop");
		search.setType(-1);
		// Paging with 2, 2 over the three children skips two and leaves only the third,
		// srecyManage. The count still reports all three.
		Map<String, Object> page = menuService.getMenuList(search, 2, 2);
		assertEquals(3, page.get("count"));
		assertEquals(Arrays.asList("srecyManage"), names((List<?>) page.get("result")));
		// with no parent the top menus are both listed and counted
		assertEquals(2, menuService.getMenuByParentName(null, null, 0, 0).size());
		assertEquals(2, menuService.getMenuByParentNameCount(null, null));

		Menu menu = new Menu();
		menu.setName("s5menu");
		menu.setParentName("systemSetTop");
		menu.setTitle("五号菜单");
		menu.setType(1);
		menu.setGradation(9);
		menu.setSaveLogger(0);
		try {
			menuService.addMenu(menu);
			assertEquals(menu.getId(), menuService.getMenuByName("s5menu").getId());
			// The three existing children plus the new one.
			assertEquals(4, menuService.getMenuByParentNameCount("systemSetTop", null));

			menu.setTitle("五号菜单改");
			assertEquals(1, menuService.editMenu(menu));
			assertEquals(menu.getId(), menuService.getMenuByTitle("五号菜单改").getId());
			// a request that carries its own log still saves the menu
			MockHttpServletRequest logged = new MockHttpServletRequest();
			logged.setAttribute("mustSaveLog", "1");
			menu.setTitle("五号菜单存");
			menuService.saveMenu(logged, menu);
			assertEquals(menu.getId(), menuService.getMenuByTitle("五号菜单存").getId());

			// a deleted menu that a role still holds leaves that role's other menus in place
			jt_cloud.update("insert into role_menu (ROLE_ID, MENU_ID) values (1, ?)", menu.getId());
			MockHttpServletRequest request = new MockHttpServletRequest();
			// The first delete reports one row and the second zero, because the menu is already
			// gone.
			assertEquals(1, menuService.deleteMenu(request, menu.getId().toString()));
			assertNull(menuService.getMenuById(menu.getId().toString()));
			assertEquals(0, menuService.deleteMenu(request, menu.getId().toString()));
			// The role cache is rebuilt so that admin's menus are read again after the delete.
			cacheService.cacheUserRole();
			assertEquals(Arrays.asList("userManageTop", "systemSetTop"),
					names(menuService.getTopMenuList(userService.getUserByName("admin"))));
		} finally {
			// If addMenu failed, the id is null and these deletes match no row.
			jt_cloud.update("delete from role_menu where menu_id=?", menu.getId());
			jt_cloud.update("delete from menu where id=?", menu.getId());
		}
	}

	private static List<String> names(List<?> menus) {
		List<String> names = new ArrayList<String>();
		for (Object menu : menus) {
			names.add(((Menu) menu).getName());
		}
		return names;
	}
}
