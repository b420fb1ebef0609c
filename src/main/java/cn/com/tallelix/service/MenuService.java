/*
 * Reads and writes menu records, mixing Hibernate criteria queries built by HibernateUtils with
 * raw SQL run through the jt_cloud JdbcTemplate. Listing methods fill a map whose keys pair a
 * field with an operator (such as "parentName,eq") and hand it to getMenuList, which orders by id
 * ascending. The two role-aware methods then keep only menus whose name is a key in the merged
 * GlobalCache.roleCacheMap entries of the user's roles, and sort them by gradation. Because the
 * class is @Transactional, each public method runs in a transaction, which the getCurrentSession
 * calls rely on.
 */
package cn.com.tallelix.service;

import base.GlobalCache;
import base.util.HibernateUtils;
import base.util.JdbcTemplateUtil;
import base.util.ParamMapUtil;

import cn.com.tallelix.po.Menu;
import cn.com.tallelix.po.User;

import com.individual.common.utils.ParamUtils;
import com.individual.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.hibernate.SessionFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class MenuService {
	/**
	 * Every entity read, merge, save and delete goes through this factory's current session.
	 */
	@Resource
	private SessionFactory sessionFactory;
	/**
	 * Runs the hand-written SQL in editMenu, the id-list deleteMenu and findMenuType.
	 */
	@Resource
	private JdbcTemplate jt_cloud;
	/**
	 * 获取顶级目录菜单
	 * @return List<Menu> 整个顶级目录的菜单集合，包括角色判断
	 * @throws Exception
	 */
	public List<Menu> getTopMenuList(User user) throws Exception {
		// Probe menu with type 0, passed as the search template; with a null parent name the query
		// is already limited to type 0.
		Menu tmpMenu = new Menu();
		tmpMenu.setType(0);
		
		List<Menu> menuList = this.getMenuByParentName(null, tmpMenu, 0, 0);

		//用户角色判断
		String roleIds = user.getRoleIds();		
		// A user without roles gets an exception rather than an empty list.
		if (StringUtils.isEmpty(roleIds)) {
			throw new Exception("用户角色为空！");
		}
		// Role ids are comma-separated and trimmed before lookup, so "1, 2" finds roles "1" and
		// "2"; blank or uncached ids are skipped.
		String[] roleIdArr = roleIds.split(",");

		// Union of the menu-name keys over all the user's roles; a name granted by two roles
		// appears once.
		Map<String, Menu> roleMap = new HashMap<String, Menu>();
		for (int i = 0; i < roleIdArr.length; i++) {
			if (!StringUtils.isEmpty(roleIdArr[i])  && GlobalCache.roleCacheMap.containsKey(roleIdArr[i].trim())) {
				Map<String, Menu> map = GlobalCache.roleCacheMap.get(roleIdArr[i].trim());
				for (String key : map.keySet()) {
					roleMap.put(key, map.get(key));
				}
			}
		}

		List<Menu> roleMenuList = new ArrayList<Menu>();
		for (Menu menu : menuList) {
			// Access is matched on the menu name, not the id.
			if (roleMap.containsKey(menu.getName())) {
				roleMenuList.add(menu);
			}
		}

		//roleMenuList按照menu.gradation升序排列
		Collections.sort(roleMenuList, new Comparator<Menu>(){			
			// Ascending by gradation: 3 sorts before 5 because 3 - 5 is negative.
			public int compare(Menu m1, Menu m2) {
				return (m1.getGradation() - m2.getGradation());
			}			
		});
		return roleMenuList;
	}
	
	/**
	 * 得到包含角色判断的某个顶级菜单的子目录
	 * @param user
	 * @param parentName
	 * @return
	 * @throws Exception
	 */
	public List<Menu> getRoleMenuList(User user, String parentName) throws Exception{
		
		// Same role filtering as getTopMenuList but over the children of parentName; an empty
		// parentName falls back to the type-0 menus.
		List<Menu> menuList = this.getMenuByParentName(parentName, null, 0, 0);
		
		//用户角色判断
		String roleIds = user.getRoleIds();		
		if (StringUtils.isEmpty(roleIds)) {
			throw new Exception("用户角色为空！");
		}
		String[] roleIdArr = roleIds.split(",");

		Map<String, Menu> roleMap = new HashMap<String, Menu>();
		for (int i = 0; i < roleIdArr.length; i++) {
			if (!StringUtils.isEmpty(roleIdArr[i])  && GlobalCache.roleCacheMap.containsKey(roleIdArr[i].trim())) {
				Map<String, Menu> map = GlobalCache.roleCacheMap.get(roleIdArr[i].trim());
				for (String key : map.keySet()) {
					roleMap.put(key, map.get(key));
				}
			}
		}

		List<Menu> roleMenuList = new ArrayList<Menu>();
		for (Menu menu : menuList) {
			if (roleMap.containsKey(menu.getName())) {
				roleMenuList.add(menu);
			}
		}

		//roleMenuList按照menu.gradation升序排列
		Collections.sort(roleMenuList, new Comparator<Menu>(){			
			public int compare(Menu m1, Menu m2) {
				return (m1.getGradation() - m2.getGradation());
			}			
		});
		return roleMenuList;
	}
	
	/**
	 * 根据父菜单名获取其子菜单集合。如果不指定父菜单名，
	 * 将获取所有的顶级菜单。
	 * @param parentName
	 * @return
	 * @throws Exception
	 */
	public List<Menu> getMenuByParentName(String parentName, Menu menu,
			int offset, int maxRow) throws Exception {
		List<Menu> list = new ArrayList<Menu>();
		Map<String, Object> param = new HashMap<String, Object>();
		// No parent name means top-level menus (type 0); otherwise an exact match on parentName.
		if (StringUtils.isEmpty(parentName)) {
			param.put("type,eq", 0);
		} else {
			param.put("parentName,eq", parentName);
		}
		//菜单名称搜索条件
		ParamMapUtil<Menu> mapUtil = new ParamMapUtil<Menu>();
		// Adds conditions taken from menu to the same map, so they narrow the parent condition.
		mapUtil.getParamMap(menu, Menu.class, param);
		list = getMenuList(param, offset, maxRow);
		return list;
	}
	
	/**
	 * 根据一个父级菜单获取子菜单的数量
	 * @param parentName
	 * @param menu
	 * @return
	 * @throws Exception
	 */
	public int getMenuByParentNameCount(String parentName, Menu menu)
			throws Exception {
		Map<String, Object> param = new HashMap<String, Object>();
		// With no parent name this counts menus of type 0, the ones getMenuByParentName lists.
		if (StringUtils.isEmpty(parentName)) {
			param.put("type,eq", 0);
		} else {
			param.put("parentName,eq", parentName);
		}
		//菜单名称搜索条件
		ParamMapUtil<Menu> mapUtil = new ParamMapUtil<Menu>();
		mapUtil.getParamMap(menu, Menu.class, param);
		return getMenuListCount(param);
	}

	/**
	 * 获取所有菜单数据
	 * @return 所有菜单集合
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List<Menu> getMenuList() throws Exception {
		// Every menu row, with no filter and no ordering.
		List<Menu> list = (List<Menu>) this.sessionFactory.getCurrentSession()
				.createCriteria(Menu.class).list();
		return list;
	}

	/**
	 * |getMenuByParentName()|
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public List<Menu> getMenuList(Map<String, Object> param, int offset, int maxRow) throws Exception {
		// Ordering by id keeps results in a fixed order for paging with offset and maxRow.
		Map<String, String> orderMap = new HashMap<String, String>();
		orderMap.put("id", "asc");
		HibernateUtils<Menu> hibernateUtils = new HibernateUtils<Menu>();
		return hibernateUtils.getList(this.sessionFactory,
				param, null, orderMap, offset, maxRow, Menu.class);
	}

	/**
	 * @param menu
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> getMenuList(Menu menu, int offset, int maxRow)
			throws Exception {
		Map<String, String> orderMap = new HashMap<String, String>();
		orderMap.put("id", "asc");
		Map<String, Object> param = new HashMap<String, Object>();
		// A null menu adds no conditions; a type of -1 means any type, so no type condition is
		// added.
		if (menu != null){
			if(!StringUtils.isEmpty(menu.getParentName())){
				param.put("parentName,eq", menu.getParentName());			
			}
			if(!StringUtils.isEmpty(menu.getName())){
				param.put("name,eq", menu.getName());			
			}
			if((menu.getType() != -1)){
				param.put("type,eq", menu.getType());			
			}
		}
		HibernateUtils<Menu> hibernateUtils = new HibernateUtils<Menu>();
		return hibernateUtils.getSearchResult(
				this.sessionFactory, param, null, orderMap, offset, maxRow,
				Menu.class);
	}
	
	/**
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public int getMenuListCount(Map<String, Object> param) throws Exception {
		HibernateUtils<Menu> hibernateUtils = new HibernateUtils<Menu>();
		// Counts with the same condition keys getMenuList accepts, narrowed to int.
		return hibernateUtils.getListCount(this.sessionFactory, param,
				null, Menu.class).intValue();
	}
	
	/**
	 * 根据ID获取菜单对象
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public Menu getMenuById(String id) throws Exception{
		// The id is parsed as an Integer, so a non-numeric id throws NumberFormatException; an
		// empty id returns null without querying.
		if(!StringUtils.isEmpty(id)){
			return (Menu)this.sessionFactory.getCurrentSession().get(Menu.class, new Integer(id));
		}
		return null;
	}
	/**
	 * @param request
	 * @param menu
	 * @throws Exception
	 */
	public void saveMenu(HttpServletRequest request,Menu menu) throws Exception {
		// Requires an authenticated context whose principal is a User, otherwise the cast fails.
		User u = (User) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		
		String mustSaveLog= ParamUtils.getAttribute(request,"mustSaveLog");		
		
		// The menu is merged whatever mustSaveLog holds.
		this.sessionFactory.getCurrentSession().merge(menu);
	}
	
	/**
	 * @param menu
	 * @throws Exception
	 */
	public void addMenu(Menu menu) throws Exception{
		// Inserts a new row, unlike saveMenu, which merges.
		this.sessionFactory.getCurrentSession().save(menu);
	}
	
	/**
	 * 修改菜单
	 * @param menu
	 * @throws Exception
	 */
	public int editMenu(Menu menu) throws Exception{
		// Writes every column from menu, so null fields overwrite stored values; returns the
		// affected row count, 0 when no row has that id.
		StringBuffer sql = new StringBuffer("UPDATE menu SET ");
		sql.append("img_url = ?, ");
		sql.append("name = ?, ");
		sql.append("parent_name = ?, ");
		sql.append("title = ?, ");
		sql.append("location = ?, ");
		sql.append("type = ?, ");
		sql.append("gradation = ?, ");
		sql.append("permission_url = ?,");
		sql.append("isSaveLogger = ?");
		sql.append(" WHERE id = ?");
		return jt_cloud.update(sql.toString(), menu.getImgUrl(), menu.getName(),
				menu.getParentName(), menu.getTitle(), menu.getLocation(), menu.getType(),
				menu.getGradation(), menu.getPermissionUrl(), menu.getSaveLogger(), menu.getId());
	}
	
	/**
	 * @param request
	 * @param id
	 * @throws Exception
	 */
	public int deleteMenu(HttpServletRequest request,String id) throws Exception {	
		// Returns 0 for an empty id or an unknown menu and 1 after a deletion.
		if(StringUtils.isEmpty(id)){
			return 0;
		}
		
		User u = (User) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		
		Menu menu = this.getMenuById(id);
		if(menu == null){
			return 0;
		}
		
		//提供自定义指定保存日志的菜单信息
		String mustSaveLog= ParamUtils.getAttribute(request,"mustSaveLog");
		
		if(StringUtils.isEmpty(mustSaveLog)){
			this.sessionFactory.getCurrentSession().delete(menu);
			return 1;
		}
		if(menu != null){
			this.sessionFactory.getCurrentSession().delete(menu);
			return 1;
		}
		return 0;
	}
	/**
	 * @param ids 以逗号分隔的菜单ID
	 * @throws Exception
	 */
	public void deleteMenu(String ids) throws Exception {
		if (StringUtils.isEmpty(ids)) {
			return;
		}
		// One placeholder per id: "3, 7" gives "IN (?,?)" with bound args "3" and "7" after
		// trimming.
		String[] idArr = ids.split(",");
		StringBuilder placeholders = new StringBuilder();
		Object[] args = new Object[idArr.length];
		for (int i = 0; i < idArr.length; i++) {
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
			args[i] = idArr[i].trim();
		}
		String sql = "DELETE FROM menu WHERE id IN (" + placeholders + ")";
		jt_cloud.update(sql, args);
	}
	/**
	 * 根据菜单的名称查询菜单
	 * @param menuName
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes"})
	public Menu getMenuByName(String menuName)throws Exception{
		// Returns the first match in id order, or null when the name is empty or nothing matches.
		Map param = new HashMap();
		if(!StringUtils.isEmpty(menuName)){
			param.put("name,eq", menuName);
			List<Menu> list = this.getMenuList(param, 0,0);	
			
			if(list == null || list.size() <= 0) {
				return null;
			}
			return list.get(0);
		}
		return null;
	}
	/**
	 * 获取有保存API日志权限的api list
	 * @return List<Menu> 需要保存日志的菜单集合
	 * @throws Exception
	 */
	public List<Menu> getLogMenuList() throws Exception{
		
		Map<String, String> orderMap = new HashMap<String, String>();
		orderMap.put("id", "asc");	
		Map<String, Object> param = new HashMap<String, Object>();
		// Only menus whose saveLogger equals 1.
		param.put("saveLogger,eq", 1);
		HibernateUtils<Menu> hibernateUtils = new HibernateUtils<Menu>();
		return hibernateUtils.getList(this.sessionFactory,
				param, null, orderMap, 0, 0, Menu.class);
	}
	
	/**
	 * 获取指菜单的所有子菜单
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public List<Menu> getChildMenuList(String id) throws Exception{
		// A null or unknown id gives null; children are found by the menu's name, not its id.
		if(id != null){
			Menu menu = this.getMenuById(id);
			if(menu == null){
				return null;
			}
			return getMenuByParentName(menu.getName(), null,0,0);
		}
		return null;
	}
	
	/**
	 * 通过request获取对象
	 * @param request
	 * @return
	 */
	public Menu getMenu(HttpServletRequest request){
		Menu menu = new Menu();		
		String id = request.getParameter("id");
		String name = request.getParameter("name");
		String parentName = request.getParameter("parentName");
		String title = request.getParameter("title");
		String location = request.getParameter("location");
		String permissionUrl = request.getParameter("permissionUrl");
		String gradation = request.getParameter("gradation");
		String type = request.getParameter("type");
		String imageUrl = request.getParameter("imageUrl");
		String isSaveLogger = request.getParameter("isSaveLogger");
		
		// id and isSaveLogger are optional, but gradation and type are always parsed, so a missing
		// or non-numeric value throws NumberFormatException.
		if(!StringUtils.isEmpty(id)){
			menu.setId(Integer.parseInt(id));
		}
		if(!StringUtils.isEmpty(isSaveLogger)){
			menu.setSaveLogger(Integer.parseInt(isSaveLogger));
		}
		menu.setName(name);
		menu.setParentName(parentName);
		menu.setTitle(title);
		menu.setLocation(location);	
		menu.setPermissionUrl(permissionUrl);
		menu.setGradation(Integer.parseInt(gradation));
		menu.setType(Integer.parseInt(type));	
		menu.setImgUrl(imageUrl);
		return menu;
	}
	
	/**
	 * 获取所有菜单类型
	 * @return
	 * @throws Exception
	 */
	public List<Menu> findMenuType() throws Exception{
		// One row per distinct type value, mapped onto Menu by JdbcTemplateUtil.
		String sql = "SELECT * FROM menu GROUP BY type";
		JdbcTemplateUtil<Menu> jtu = new JdbcTemplateUtil<Menu>();
		return jtu.queryForList(jt_cloud, sql, Menu.class);
	}
	
	/**
	 * 根据menu的title属性查询对象
	 * @param menuTitle
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes"})
	public Menu getMenuByTitle(String menuTitle)throws Exception{
		// Same lookup as getMenuByName but on the title; the first match in id order wins.
		Map param = new HashMap();
		if(!StringUtils.isEmpty(menuTitle)){
			param.put("title,eq", menuTitle);
			List<Menu> list = this.getMenuList(param, 0,0);	
			
			if(list == null || list.size() <= 0) {
				return null;
			}
			return list.get(0);
		}
		return null;
	}
}
