/*
 * Manages roles and their menu links: paged and filtered role queries, saves, two kinds of
 * deletion and replacement of a role's menu set, plus a password reset on the user table. Entity
 * reads and saves go through Hibernate's current session, while jt_cloud runs direct SQL on the
 * role, role_menu and user tables. Most role writes then refresh CacheService, either one role's
 * permissions or the whole user-role cache.
 */
package cn.com.tallelix.service;

import base.util.HibernateUtils;

import cn.com.tallelix.po.Role;
import cn.com.tallelix.po.User;

import com.individual.common.utils.ParamUtils;
import com.individual.common.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.nutch.util.StringUtil;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class RoleService {
	@Resource
	private SessionFactory sessionFactory;
	@Resource
	private CacheService cacheService;
	@Resource
	private JdbcTemplate jt_cloud;
	

/**
 * 角色信息分页
 * @param param
 * @param offset
 * @param maxRow
 * @return
 * @throws Exception
 */
public Map getRoleRes(Map<String, Object> param,int offset,int maxRow)throws Exception{
		Map<String,String> orderMap=new HashMap<String, String>();
		orderMap.put("id", "asc");
		if(null==param) param =new HashMap<String, Object>();
		// Results are ordered by id ascending, and roles with status 3 (the value delRole(request,
		// id) writes) are filtered out. A null map is replaced; otherwise the caller's map is
		// changed in place.
		param.put("status,ne", 3);
		HibernateUtils<Role> hibernateUtils=new HibernateUtils<Role>();
		return hibernateUtils.getSearchResult(sessionFactory, param, null, orderMap, offset, maxRow, Role.class);
}
/**
 * 取得所有的角色信息
 * @return
 * @throws Exception
 */
	@SuppressWarnings("unchecked")
	public List<Role> getAllRole()throws Exception{
	// Only roles with status 1 are returned, in no set order.
	return sessionFactory.getCurrentSession().createCriteria(Role.class)
								   .add(Restrictions.eq("status",1)).list();
}
	public void saveRole(HttpServletRequest request,Role role,boolean refRoleCache)throws Exception{
		User u=(User)SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		String mustSaveLog = ParamUtils.getAttribute(request, "mustSaveLog");
		// merge updates or inserts by the role's id. The role's permission cache is refreshed only
		// when refRoleCache is true.
		sessionFactory.getCurrentSession().merge(role);
		if(refRoleCache){
			cacheService.refRolePermission(role);
		}
	}
	public void saveRole(Role role,boolean refRoleCache)throws Exception{		
		sessionFactory.getCurrentSession().merge(role);
		if(refRoleCache){
			cacheService.refRolePermission(role);
		}
	}
	public void saveRole(Role role)throws Exception{		
		// save always inserts a new row, and the whole user-role cache is reloaded rather than one
		// role's permissions.
		sessionFactory.getCurrentSession().save(role);
		cacheService.cacheUserRole();
	}
	
	/**
	 *  return role class
	 * @param id
	 * @return
	 */
	public Role getRoleById(String id)throws Exception{
		// An empty id yields null, a non-numeric id throws NumberFormatException, and an unknown
		// id gives null from get.
		if(!StringUtils.isEmpty(id)){
			return (Role)sessionFactory.getCurrentSession().get(Role.class,new Integer(id));
		}else{
			return null;
		}
	}
	
	/**
	 * save role dic
	 * @param roleId
	 * @param menuIds
	 */
	public void saveRoleMenu(String roleId,String menuIds)throws Exception{
		// Deleting first makes the list below replace the role's menus rather than add to them.
		String sql="delete from role_menu where role_id=?";
		jt_cloud.update(sql, roleId);
		String[] menuIdArr=menuIds.split(",");
		for(String menuId:menuIdArr){
			// Blank entries and 0 are skipped, so "3,,0,5" links menus 3 and 5 only.
			if(!StringUtils.isEmpty(menuId)&&!menuId.equals("0")){
				String insertSql="INSERT INTO ROLE_MENU (ROLE_ID,MENU_ID)VALUES(?,?)";
				jt_cloud.update(insertSql, roleId, menuId);
			}
		}
		cacheService.cacheUserRole();
	}
	/**
	 * Returns 0 for an empty id or an unknown role. Otherwise the role row stays, its status
	 * becomes 3, and it is merged with its permission cache refreshed, returning 1.
	 */
	public int delRole(HttpServletRequest request,String id)throws Exception{
		if(StringUtils.isEmpty(id)){
			return 0;
		}
		User u=(User)SecurityContextHolder.getContext().getAuthentication().getPrincipal();
			Role role = getRoleById(id);
		if (role != null) {
			String mustSaveLog = ParamUtils.getAttribute(request, "mustSaveLog");
			if (!StringUtils.isEmpty(mustSaveLog)) {
				role.setStatus(3);
				saveRole(request,role, true);
				return 1;
			}
			role.setStatus(3);
			saveRole(request,role, true);
			return 1;
		}else{
			return 0;
		}
	}
	/**
	 * 查询角色信息
	 * @param role
	 * @param offset
	 * @param maxRow
	 * @return
	 * @throws Exception
	 */
	public Map<String,Object> getRoleList(Role role,int offset,int maxRow)throws Exception{
		Map<String,Object> param=new HashMap<String,Object>();
		// The name must match exactly. A status of 0 adds no status filter, while a null role
		// limits results to status 1.
		if(role!=null){
			if(!StringUtil.isEmpty(role.getRoleName())){
				param.put("roleName,eq", role.getRoleName());
			}
			if(role.getStatus()!=0){
				param.put("status,eq", role.getStatus());
			}
		}else{
			param.put("status,eq",1);
		}
		
		
		HibernateUtils<Role> hibernateUtils=new HibernateUtils<Role>();
		return hibernateUtils.getSearchResult(sessionFactory, param, null, null, offset, maxRow, Role.class);
	}
	
	/**
	 * 修改角色信息
	 * @param role
	 * @return
	 */
	public void updateRole(Role role){
		StringBuffer sb = new StringBuffer("UPDATE role SET ");
		sb.append("role_name").append(" = ?").append(", ");
		sb.append("status").append(" = ?");
		sb.append(" WHERE id = ?");
		jt_cloud.update(sb.toString(), role.getRoleName(), role.getStatus(), role.getId());
		cacheService.cacheUserRole();
	}
	
	/**
	 * 删除角色信息
	 * @param id
	 * @return
	 */
	public void delRole(String id){
		// Each comma-separated id gets one placeholder, so "4, 7" gives id IN (?,?) with args "4"
		// and "7" after trim. Rows are removed outright, unlike delRole(request, id), which only
		// sets status.
		String[] idArr = id.split(",");
		Object[] args = new Object[idArr.length];
		StringBuffer sb = new StringBuffer("DELETE FROM role WHERE id IN (");
		for(int i=0;i<idArr.length;i++){
			if(i>0){
				sb.append(",");
			}
			sb.append("?");
			args[i] = idArr[i].trim();
		}
		sb.append(")");
		jt_cloud.update(sb.toString(), args);
		cacheService.cacheUserRole();
	}
	
	public void loadRoleTree(List<String> lstTree,String id){
		String s1 ="{id:1,  name:\"test1\" , open:true}";
		String s2 ="{id:2, pId:1, name:\"test2\" , open:true}";
		String s3 ="{id:3, pId:1, name:\"test3\" , open:true}";
		String s4 ="{id:4, pId:2, name:\"test4\" , open:true}";
		lstTree.add(s1);
		lstTree.add(s2);
		lstTree.add(s3);
		lstTree.add(s4);
		return;
	}
	
	/**
	 * 重置用户密码
	 * @param username
	 * @param pwd
	 * @return the number of rows updated
	 * @throws Exception 
	 */
	public int resetPwd(String username,String pwd) throws Exception{
		// Only users with UserType=1 are changed, and a return of 0 means no such username
		// matched.
		String sql = "update user set Password=? where username=? and UserType=1";
		return jt_cloud.update(sql, pwd, username);
	}
}
