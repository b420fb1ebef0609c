/*
 * Manages storage resources: a row in the resource table backed by a directory on disk, plus
 * userresmap and teamresmap rows that grant users and teams a permission on it. The Hibernate
 * current session handles whole resource entities, while the JdbcTemplate runs raw SQL for
 * listing, counting and mapping changes, both inside the transaction opened by the class-level
 * annotation. Listing loads every matching row, fills per-row mapping counts and remaining space,
 * sorts in memory, then pages. Permission-changing methods take a caller's list and append
 * comma-separated detail strings built from language properties and the GlobalCache maps, so those
 * caches must hold the team, user and resource involved.
 */
package cn.com.tallelix.service;

import base.GlobalCache;
import base.util.FileUtil;
import base.util.JdbcTemplateUtil;
import base.util.PaginationUtil;
import base.util.PropertiesTools;

import cn.com.tallelix.po.ResourceManagement;
import cn.com.tallelix.po.Team;
import cn.com.tallelix.po.TeamResMap;
import cn.com.tallelix.po.User;
import cn.com.tallelix.po.UserResMap;

import com.individual.common.utils.StringUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.nutch.util.StringUtil;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ResourceManagementService {

	/**
	 * Supplies the current Hibernate session, which only works inside the transaction opened for
	 * each method.
	 */
	@Resource
	private SessionFactory sessionFactory;

	/**
	 * Runs the raw SQL for lists, counts and mapping rows alongside the Hibernate session.
	 */
	@Resource
	private JdbcTemplate jt_cloud;

	@Resource
	private TeamService teamService;

	/**
	 * Supplies the TRTag and URTag values written with new mapping rows.
	 */
	@Resource
	private UserService userService;

	private String resourceBasePath = PropertiesTools.getConfigProperties("resourceBasePath");

	/*
	 * 分页获取资源列表
	 */
	public Map<String, Object> getResourceManagementList(final ResourceManagement resourceManagement,
			final int offset, final int maxRow) throws Exception {
		// The 1=1 lets each filter start with AND. A resType of -1 in the criteria, or no criteria
		// at all, means every type below 2; any other value filters on that exact type.
		StringBuffer sql = new StringBuffer(
				"SELECT * FROM resource WHERE 1=1 ");
		if (resourceManagement != null) {
			if (resourceManagement.getResType() != -1) {
				sql.append(" AND resType = ").append(
						resourceManagement.getResType());
			} else {
				sql.append(" and resType < 2");
			}
		} else {
			sql.append(" AND resType < 2");
		}
		
		
		// Defaulting a null orderType to -1 keeps the later ==1 to ==4 checks from unboxing null;
		// with null criteria none of those checks run.
		if(resourceManagement != null && resourceManagement.getOrderType()==null)
			resourceManagement.setOrderType(-1);
		
		// SQL orders by name descending only for orderType 1; every other value uses resourceID
		// descending, and orders 2 to 4 re-sort in memory afterwards, where the stable
		// Collections.sort keeps resourceID-descending order among ties.
		String orderBySql = " ORDER BY resourceID desc ";
		if(resourceManagement != null && resourceManagement.getOrderType()==1)
		{
			orderBySql  = "  ORDER BY ResName desc ";
		}
		
		// Derived before ORDER BY is appended so the count query has none; replace swaps every
		// '*', and the only one is in SELECT, so 'SELECT * FROM resource WHERE 1=1 AND resType =
		// 0' becomes 'SELECT count(*) FROM resource WHERE 1=1 AND resType = 0'.
		String countSql = sql.toString().replace("*", "count(*)");
		sql.append(orderBySql);

		JdbcTemplateUtil<ResourceManagement> jtu = new JdbcTemplateUtil<ResourceManagement>();
		// Every matching row is loaded with no LIMIT; paging happens later in memory, after
		// counts, space figures and sorts are applied.
		List<ResourceManagement> resList = jtu.queryForList(jt_cloud,
				sql.toString(), ResourceManagement.class);

		for (ResourceManagement rm : resList) {

			// Runs two count queries for each loaded row, filling how many userresmap and
			// teamresmap rows name this resource.
			String userGroupSql = new String(
					"SELECT count(*) FROM userresmap WHERE resourceId = "
							+ rm.getId());
			String teamGroupSql = new String(
					"SELECT count(*) FROM teamresmap WHERE resourceId = "
							+ rm.getId());
			rm.setUserGroup(jt_cloud.queryForInt(userGroupSql));
			rm.setTeamGroup(jt_cloud.queryForInt(teamGroupSql));
			
			// Remaining space is given in the resource's own unit: spaceUsed is divided by 1024^3
			// for G or 1024^2 for M, subtracted from spaceLimit and formatted to two decimals.
			// Example: spaceUsed 536870912 with unit G and limit 2 gives 0.5 used, leftSpace
			// '1.50' and leftSpaceNum 1.5.
			String leftSpace = "0";
			Double leftSpaceNum = 0.0;
			if(rm.getSpaceUsed()>0){
				if(rm.getSpaceUnit().equals("G")){
					double gValue  = rm.getSpaceUsed()/1073741824.0;
					DecimalFormat df = new DecimalFormat("0.00");
					// 防止出现负数
					double ls = rm.getSpaceLimit() - gValue;
					if(ls==0){
						leftSpace="0";
						leftSpaceNum = 0.0;
					}else{
						leftSpace  = df.format(ls);
						leftSpaceNum = Double.valueOf(df.format(ls));
					}
					// A negative result, used above the limit, is clamped to '0' and 0.0 after
					// formatting, so leftSpaceNum stays at zero or above whenever spaceUsed is
					// positive.
					if(ls<0){
						leftSpace="0";
						leftSpaceNum = 0.0;
					}
				}else if(rm.getSpaceUnit().equals("M")){
					double mValue = rm.getSpaceUsed()/(1024.0*1024.0);
					DecimalFormat mdf = new DecimalFormat("0.00");
					double mmValue = rm.getSpaceLimit() - mValue;
					if(mmValue==0){
						leftSpace="0";
						leftSpaceNum = 0.0;
					}else{
						leftSpace  = mdf.format(mmValue);
						leftSpaceNum = Double.valueOf(mdf.format(mmValue));
					}
					if(mmValue<0){
						leftSpace="0";
						leftSpaceNum = 0.0;
					}
				}else{
					// Any unit other than G or M yields zero space left.
					leftSpace="0";
					leftSpaceNum = 0.0;
				}
			}else{
				// With nothing used, leftSpace shows the full limit but leftSpaceNum is -1.0,
				// below every clamped value, so these rows sort last for orderType 2 and first for
				// orderType 3.
				leftSpace=rm.getSpaceLimit().toString();
				leftSpaceNum = -1.0;
			}
			rm.setLeftSpace(leftSpace);
			rm.setLeftSpaceNum(leftSpaceNum);
		}
		
		
		if(resourceManagement != null && resourceManagement.getOrderType()==2)
		{
			// orderType 2 sorts by leftSpaceNum descending (o2 compared to o1), 3 sorts it
			// ascending, and 4 sorts by the encrypt value descending.
			Collections.sort(resList, new Comparator<ResourceManagement>(){

				public int compare(ResourceManagement o1, ResourceManagement o2) {
					return o2.getLeftSpaceNum().compareTo(o1.getLeftSpaceNum());
				}
        		
        	}); 
		}  
		
		
		if(resourceManagement != null && resourceManagement.getOrderType()==3)
		{
			Collections.sort(resList, new Comparator<ResourceManagement>(){

				public int compare(ResourceManagement o1, ResourceManagement o2) {
					return o1.getLeftSpaceNum().compareTo(o2.getLeftSpaceNum());
				}
        		
        	}); 
		}
		
		
		if(resourceManagement != null && resourceManagement.getOrderType()==4)
		{
			Collections.sort(resList, new Comparator<ResourceManagement>(){

				public int compare(ResourceManagement o1, ResourceManagement o2) {
					return o2.getEncrypt().compareTo(o1.getEncrypt());
				}
        		
        	}); 
		}
		
		
		
		PaginationUtil<ResourceManagement> paginUtil = new PaginationUtil<ResourceManagement>();
		// Pages the sorted in-memory list by offset and maxRow, while count comes from the count
		// query over the same filter, so it is the total before paging.
		List<ResourceManagement> pageList = paginUtil.getListByLimit(resList,
				offset, maxRow);
		Integer count = jt_cloud.queryForInt(countSql);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("count", count);
		map.put("result", pageList);

		return map;
	}

	public List<ResourceManagement> findResourceManagementByUserId(
			final String userId) throws Exception {

		List<ResourceManagement> list = new ArrayList<ResourceManagement>();

		JdbcTemplateUtil<ResourceManagement> jtu = new JdbcTemplateUtil<ResourceManagement>();

		StringBuffer sb = new StringBuffer();

		// An empty userId returns an empty list; otherwise it must parse as an int, or
		// NumberFormatException is thrown.
		if (!StringUtil.isEmpty(userId)) {
			// Each row carries only the resource name and the user's permission on it, aliased as
			// userPermission.
			sb.append(
					"SELECT t.ResName,r.permission as userPermission FROM resource t, userresmap r WHERE t.resourceId = r.resourceId AND r.userId =")
					.append(Integer.parseInt(userId));

			list = jtu.queryForList(jt_cloud, sb.toString(),
					ResourceManagement.class);
			for (ResourceManagement rm : list) {

				// userGroup is reused to carry the queried user ID on every returned row, not a
				// mapping count as in the paged list.
				rm.setUserGroup(Integer.parseInt(userId));
				

			}

		}

		return list;
	}

	public void saveResourceManagement(final User u,
			ResourceManagement rm) throws Exception {
		// Every resource created here is owned by the given user, has type 0, turns a null encrypt
		// flag into 0 and starts with zero space used, whatever the caller set.
		rm.setResOwner(u.getId());
		rm.setResType(0);
		Integer encrypt = rm.getEncrypt();
		if(encrypt==null){
			encrypt=0;
		}
		rm.setEncrypt(encrypt);
		// The path is the configured default resource path plus /PubRes/ plus the resource name.
		String resPath = GlobalCache.options.getDefaultResPath() + "/PubRes/"
				+ rm.getResName();
		rm.setResPath(resPath);
		File file = new File(resPath);
		// 资源目录须位于PubRes之下
		if (!file.getCanonicalPath().startsWith(new File(GlobalCache.options.getDefaultResPath(), "PubRes").getCanonicalPath() + File.separator)) {
			// Appending File.separator to the PubRes path also rejects a name that resolves to
			// PubRes itself, such as '.'; a name like '../x' resolves outside and is rejected as
			// well, before any directory is made or row merged.
			throw new IllegalArgumentException("resource name leaves PubRes: " + rm.getResName());
		}
		if (!file.exists()) {
			file.mkdirs();
		}
		rm.setSpaceUsed(0l);
		// merge copies rm's state onto a persistent instance and returns that instance, which is
		// not kept here.
		sessionFactory.getCurrentSession().merge(rm);
	}

	public void mergeResourceManagement(ResourceManagement rm)
			throws Exception {
		// Creates the directory at the stored resPath if missing, then merges; the path is used as
		// given.
		File file = new File(rm.getResPath());
		if(!file.exists()){
			file.mkdirs();
		}
		sessionFactory.getCurrentSession().merge(rm);
	}

	/*
	 * 检测资源是否存在
	 */
	public int resNameIsExtis(final String resName) throws Exception {
		// Returns 2 when a resource row of any type has this name, 1 when there is no row but
		// something already exists at the PubRes path, and 0 when neither holds; the database
		// check takes precedence over the disk check.
		final String resPath = GlobalCache.options.getDefaultResPath()
				+ "/PubRes/" + resName;
		String sql = "SELECT COUNT(*) FROM resource WHERE resName = ?";

		int result = jt_cloud.queryForInt(sql, resName);

		if (result == 0) {
			File file = new File(resPath);
			if (file.exists()) {
				result = 1; // 该文件夹存在
			}
		} else {
			result = 2; // 该资源已存在
		}

		return result;
	}
	
	/*
	 * 创建公共资源的时候检测
	 */
	public int resNameByExtis(final String resName) throws Exception {
		final String resPath = GlobalCache.options.getDefaultResPath()
				+ "/PubRes/" + resName;
		// Only public resources (ResType 0) are counted, so the result is 3 when one has this name
		// and 0 otherwise; the disk is not consulted.
		String sql = "SELECT COUNT(*) FROM resource WHERE resName = ? and ResType=0";

		int result = jt_cloud.queryForInt(sql, resName);

		if(result!=0){
			result = 3; // 公共资源已存在
		}
		return result;
	}
	
	public ResourceManagement findResourceByResName(String resName) throws Exception{
		// Returns the first match or null; with several rows of one name, the query fixes no order
		// among them.
		List<ResourceManagement> list = sessionFactory.getCurrentSession().createCriteria(ResourceManagement.class)
				.add(Restrictions.eq("resName", resName)).list();
		if(list.isEmpty()){
			return null;
		}else{
			return list.get(0);
		}
	}
	
	public ResourceManagement getResourceById(String id) throws Exception {
		// An empty id returns null without a query; a non-numeric one throws
		// NumberFormatException, and a missing row gives null from Session.get.
		if (!StringUtil.isEmpty(id)) {
			return (ResourceManagement) sessionFactory.getCurrentSession().get(
					ResourceManagement.class, new Integer(id));
		}

		return null;
	}
	
	/**
	 * Standalone entry point, not called by the service methods; it renames a directory to a
	 * sibling name in the same parent folder.
	 */
	public static void main(String[] args) {
		File file = new File("E:/datastore/PubRes/22");
		file.renameTo(new File(file.getParent()+"/2"));
	}
	
	public ResourceManagement findResourceById(String id) throws Exception {
		// Unlike getResourceById there is no empty check, so an empty or null id throws
		// NumberFormatException.
		return (ResourceManagement) sessionFactory
				.getCurrentSession().get(ResourceManagement.class, new Integer(id));
	}

	public void updateResourceManagement(ResourceManagement rm)
			throws Exception {
		// update reattaches the passed instance itself, where merge copies its state; the row must
		// already exist.
		sessionFactory.getCurrentSession().update(rm);
	}

	/*
	 * 删除资源
	 */
	public String deleteResById(final String id, final String isDelete)
			throws Exception {
		// An unknown id gives a null rm and a NullPointerException before anything is deleted.
		ResourceManagement rm = (ResourceManagement) sessionFactory
				.getCurrentSession().get(ResourceManagement.class,
						Integer.parseInt(id));
		String resName = rm.getResName();
		// Both mapping tables are cleared through JDBC before the Hibernate delete, so no user or
		// team mapping for this id remains once the resource row goes.
		String delUR = "delete from userresmap where ResourceID=?";
		jt_cloud.update(delUR, id);

		String delTR = "delete from teamresmap where ResourceID=?";
		jt_cloud.update(delTR, id);

		File file = new File(rm.getResPath());
		// The directory is removed for any non-empty isDelete, even a value such as 'false';
		// otherwise files stay on disk and only database rows are removed.
		if (!StringUtil.isEmpty(isDelete)) {
			FileUtil.delDir(file);
		}

		sessionFactory.getCurrentSession().delete(rm);

		// Returns the name read before deletion, for the caller's use.
		return resName;
	}

	/*
	 * 获得某一资源的用户组
	 */
	public List<Team> findGroupByResourceId(final String id)
			throws Exception {
		// Each Team carries the team name and its permission on the resource aliased as role; id
		// must parse as an int.
		String sql = "SELECT u.TeamName,g.Permission as role FROM teamresMap g,team u,resource r WHERE g.TeamID = u.TeamID AND r.ResourceID = g.ResourceID AND r.resourceId = "
				+ Integer.parseInt(id);

		JdbcTemplateUtil<Team> jtu = new JdbcTemplateUtil<Team>();

		return jtu.queryForList(jt_cloud, sql, Team.class);
	}

	/*
	 * 获取人员及成员
	 */
	public List<ResourceManagement> findUserByResourceId(final String id)
			throws Exception {
		// Rows join mappings to users and are mapped into ResourceManagement, carrying login name,
		// user name, nickname and the permission aliased as userPermission.
		String sql = "SELECT r.loginName,p.Permission as userPermission,r.userName,r.nickname"
				+ " FROM resource u ,userresmap p,user r "
				+ " WHERE p.userId = r.userId  AND u.ResourceID = p.ResourceID AND u.resourceId = "
				+ Integer.parseInt(id);
		JdbcTemplateUtil<ResourceManagement> jtu = new JdbcTemplateUtil<ResourceManagement>();

		return jtu.queryForList(jt_cloud, sql,
				ResourceManagement.class);
	}
	
	/*
	 * 添加资源到用户组
	 */
	public void insertResGroupMap(final String id, final String[] groupIds,
			final String[] permissions) throws Exception {
		// groupIds[i] is paired with permissions[i], so permissions needs at least as many entries
		// as groupIds; each pair is saved as a new TeamResMap with no lookup of an existing
		// mapping and, unlike saveResTeam, no tag value set.
		for (int i = 0; i < groupIds.length; i++) {
			TeamResMap grm = new TeamResMap();
			grm.setResourceID(Integer.parseInt(id));
			grm.setTeamID(Integer.parseInt(groupIds[i]));
			grm.setPermission(Integer.parseInt(permissions[i]));
			sessionFactory.getCurrentSession().save(grm);

		}
	}
	
	/*
	 * 添加资源到用户
	 */
	public void insertResUserMap(final String id, final String[] userIds,
			final String[] permissions) throws Exception {
		// Same pairing rule as insertResGroupMap, saving UserResMap rows with only resource, user
		// and permission set.
		for (int i = 0; i < userIds.length; i++) {
			UserResMap urm = new UserResMap();
			urm.setResourceID(Integer.parseInt(id));
			urm.setUserID(Integer.parseInt(userIds[i]));
			urm.setPermission(Integer.parseInt(permissions[i]));
			sessionFactory.getCurrentSession().save(urm);

		}
	}

	/*
	 * 移除权限
	 */
	public void delResTeam(String resId
			, String id,List<String> targetNameList) throws Exception{
		// Deletes one team's mapping, then records it; the text needs the team in
		// GlobalCache.groupMap, keyed by the String id, and the resource in
		// GlobalCache.resourceMap, keyed by Integer, and a missing entry throws
		// NullPointerException after the delete has run.
		String delSql = "delete from TeamResMap where ResourceID=? and teamId=?";
		jt_cloud.update(delSql, resId, id);
		
		String info = PropertiesTools.getLangProperties("log_del", PropertiesTools.getConfigProperties("langType"))
					+ PropertiesTools.getLangProperties("log_team", PropertiesTools.getConfigProperties("langType"))
					+ GlobalCache.groupMap.get(id).getTeamName()
					+  PropertiesTools.getLangProperties("log_de", PropertiesTools.getConfigProperties("langType"))
					+PropertiesTools.getLangProperties("log_res", PropertiesTools.getConfigProperties("langType"))
					+ GlobalCache.resourceMap.get(new Integer(resId)).getResName() ;
		// Detail is team name, resource name, an empty permission field, then the localized
		// message, keeping four comma-separated fields like the add and edit entries.
		String detail = GlobalCache.groupMap.get(id).getTeamName() +","+ GlobalCache.resourceMap.get(new Integer(resId)).getResName()+",,"+info;
		targetNameList.add(detail);
	}
	
	/*
	 * 保存或添加权限
	 */
	public void saveResTeam(String resId,String val
			,List<String> targetNameList) throws Exception{
		// val holds comma-separated teamId_role pairs. Example: '7_2,,9' handles team 7 with role
		// 2, skips the empty entry, and skips '9' because it does not split into exactly two
		// parts.
		String[] arr = val.split(",");
		for(int i=0;i<arr.length;i++){
			if(StringUtils.isEmpty(arr[i])){
				continue;
			}
			
			String[] column = arr[i].split("_");
			if(column.length==2){
				String id = column[0];
				String role = column[1];
				String updateSql = "update TeamResMap set Permission=? where ResourceID=? and teamId=?";
				// An existing mapping is updated in place and logs nothing; only when no row
				// matched is a new one inserted and a detail appended.
				int c = jt_cloud.update(updateSql, role, resId, id);
				if(c==0){	// 如果修改失败，则用户组没有和资源建立映射关系
					// 获得用户组记录标志
					int trTag = userService.getTagByTeamID(id);
					// The inserted TRTag comes from getTagByTeamID for this team id.
					String insertSql = "INSERT INTO TeamResMap (ResourceID,TeamId,Permission,TRTag)VALUES(?,?,?,?)";
					jt_cloud.update(insertSql, resId, id, role, trTag);
					
					String info = PropertiesTools.getLangProperties("log_wei", PropertiesTools.getConfigProperties("langType"))
							+ PropertiesTools.getLangProperties("log_res", PropertiesTools.getConfigProperties("langType"))
							+ GlobalCache.resourceMap.get(new Integer(resId)).getResName()
							+ PropertiesTools.getLangProperties("log_distri", PropertiesTools.getConfigProperties("langType"))
							+ PropertiesTools.getLangProperties("log_team", PropertiesTools.getConfigProperties("langType"))
							+GlobalCache.groupMap.get(id).getTeamName()+" "
							+ PropertiesTools.getLangProperties("log_perm", PropertiesTools.getConfigProperties("langType")) 
							+ PropertiesTools.getLangProperties(("permission")+role, PropertiesTools.getConfigProperties("langType"));
					// Detail fields are team name, resource name, localized permission name
					// (property key 'permission' plus the role), then the message.
					String detail = GlobalCache.groupMap.get(id).getTeamName() +","+ GlobalCache.resourceMap.get(new Integer(resId)).getResName()+","+ PropertiesTools.getLangProperties(("permission")+role, PropertiesTools.getConfigProperties("langType"))+","+info;
					targetNameList.add(detail);
				}
				
			}
		}  
	}
	
	/*
	 * 修改权限
	 */
	public void updateResTeamRole(String resId,String teamId,String perId
			,List<String> targetNameList) throws Exception{
		// 获得用户组记录标志
		int trTag = 5;	// 默认

		// trTag stays 5 for a missing resource, a public one (type 0) or any type other than 1;
		// for type 1 it comes from getTagByTeamID given the resource's owner value.
		ResourceManagement rm = getResourceById(resId);
		if(rm!=null){
			if(rm.getResType()==0){	// 如果是共有资源
				trTag = 5;
			}else if(rm.getResType()==1){
				trTag = userService.getTagByTeamID(rm.getResOwner().toString());
			}
		}
		
		String updateSql = "update TeamResMap set Permission=?,TRTag=? where ResourceID=? and teamId=?";
		// Both Permission and TRTag are rewritten; if no mapping row exists nothing is inserted,
		// yet the detail is still appended.
		jt_cloud.update(updateSql, perId, trTag, resId, teamId);
		String info = PropertiesTools.getLangProperties("log_edit", PropertiesTools.getConfigProperties("langType"))
					+ PropertiesTools.getLangProperties("log_team", PropertiesTools.getConfigProperties("langType"))
					+ GlobalCache.groupMap.get(teamId).getTeamName() 
					+ PropertiesTools.getLangProperties("log_xia", PropertiesTools.getConfigProperties("langType"))
					+ PropertiesTools.getLangProperties("log_res", PropertiesTools.getConfigProperties("langType"))
					+ GlobalCache.resourceMap.get(new Integer(resId)).getResName()
					+ PropertiesTools.getLangProperties("log_de", PropertiesTools.getConfigProperties("langType"))
					+ PropertiesTools.getLangProperties("log_perm", PropertiesTools.getConfigProperties("langType"))
					+ PropertiesTools.getLangProperties("permission"+perId, PropertiesTools.getConfigProperties("langType"));

		String detail = GlobalCache.groupMap.get(teamId).getTeamName() +","+ GlobalCache.resourceMap.get(new Integer(resId)).getResName()+","+ PropertiesTools.getLangProperties("permission"+perId, PropertiesTools.getConfigProperties("langType"))+","+info;
		targetNameList.add(detail);
	}
	
	/*
	 * 获得组权限的列表
	 */
	public List<String> getResGroupList(String id) throws Exception{
		// 排除 TeamType 为 1 的私有用户组
		String sql = "select t1.*,t2.TeamName from teamresmap t1, team t2 where t1.teamId=t2.teamId and t2.teamType<>1 and t1.ResourceID=?";
		// Each row becomes one string of team id, team name and permission joined by two different
		// fixed digit strings, so a caller can split the three parts apart; values are read by the
		// column labels TeamName, TeamId and Permission.
		List<Map<String,Object>> list = jt_cloud.queryForList(sql, id);
		List<String> l = new ArrayList<String>();
		for(Map<String,Object> map : list){
			String teamName = (String)map.get("TeamName");
			Integer teamId =(Integer) map.get("TeamId");
			Integer role = (Integer)map.get("Permission");
			
			String key = teamId +"1416557476638"+ teamName+"1416557476637"+role;
			l.add(key);
		}
		
		return l;
	}
	
	public List<String> getUserResList(String id) throws Exception{
		// Builds keys of the same shape as getResGroupList, from user id, display name and
		// permission.
		String sql = "SELECT a.loginname,a.userid,a.nickname,b.Permission FROM USER  a , userresmap  b  WHERE a.userid=b.userid AND b.resourceid=?";
		List<Map<String,Object>> list = jt_cloud.queryForList(sql, id);
		List<String> l = new ArrayList<String>();
		for(Map<String,Object> map : list){
			String userName = (String)map.get("LoginName");
			String showName = (String)map.get("nickname");
			// A non-empty nickname is appended in parentheses, so login 'ops' with nickname 'Ops
			// Team' becomes 'ops(Ops Team)'.
			if(!base.util.StringUtils.isEmpty(showName)){
				userName +="("+showName+")";
			}
			
			Integer userId =(Integer) map.get("UserId");
			Integer role = (Integer)map.get("Permission");
			
			String key = userId +"1416557476638"+ userName+"1416557476637"+role;
			l.add(key);
		}
		
		return l;
	}
	
	public List<User> getAllUser(String teamId,String userName) throws Exception{
		// Only users with UserType above 1 who belong to the given team are returned; teamId must
		// parse as an int.
		String sql = "SELECT UserID,LoginName,UserType,nickname FROM user  where UserType>1 ";
		
		if(!StringUtil.isEmpty(userName)){
			// 转义反斜杠和单引号，防止拼接进 SQL
			String escapedName = userName.replace("\\", "\\\\").replace("'", "''");
			// The OR sits in parentheses so it cannot widen the UserType and team conditions; 'ab'
			// matches login names containing ab or PinYin starting with ab.
			sql +=" and (LoginName like '%"+ escapedName+"%'";
			sql +=" or PinYin like '"+ escapedName+"%')";
		}
		
		sql +=" and userid IN(SELECT userId FROM userteammap WHERE teamId ="+Integer.parseInt(teamId)+")";
		JdbcTemplateUtil<User> jtu = new JdbcTemplateUtil<User>();

		return jtu.queryForList(jt_cloud, sql, User.class);
	}
	
	/*
	 * 保存或添加权限
	 */
	public void saveUserResource(String resId,String val
			,List<String> targetNameList) throws Exception{
		// Same parsing and update-then-insert flow as saveResTeam, for users instead of teams.
		String[] arr = val.split(",");
		for(int i=0;i<arr.length;i++){
			if(StringUtils.isEmpty(arr[i])){
				continue;
			}
			
			String[] column = arr[i].split("_");
			if(column.length==2){
				String id = column[0];
				String role = column[1];
				String updateSql = "update userresmap set Permission=? where ResourceID=? and UserID=?";
				int c = jt_cloud.update(updateSql, role, resId, id);
				if(c==0){
					// 获得用户记录标志
					ResourceManagement model = getResourceById(resId);
					// URTag is 5 for a missing, public or non-type-1 resource; for type 1 it comes
					// from getTagByTeamID given the owner value, as in updateResTeamRole. The
					// resource is reloaded for every inserted user.
					int urTag = 5;	// 默认
					if(model!=null){
						if(model.getResType()==0){	// 如果是公用资源
							urTag = 5;
						}else if(model.getResType()==1){
							urTag = userService.getTagByTeamID(model.getResOwner().toString());
						}
					}
					String insertSql = "INSERT INTO userresmap (UserID,ResourceID,Permission,URTag)VALUES(?,?,?,?)";

					jt_cloud.update(insertSql, id, resId, role, urTag);

					// The message needs the user in GlobalCache.userIdCacheMap, keyed by Integer
					// id.
					String info = PropertiesTools.getLangProperties("log_give", PropertiesTools.getConfigProperties("langType"))
							+ PropertiesTools.getLangProperties("log_user", PropertiesTools.getConfigProperties("langType"))
							+ GlobalCache.userIdCacheMap.get(Integer.valueOf(Integer.parseInt(id)))
									.getLoginName()
							+ PropertiesTools.getLangProperties("log_distri", PropertiesTools.getConfigProperties("langType"))
							+PropertiesTools.getLangProperties("log_res", PropertiesTools.getConfigProperties("langType"))
							+ GlobalCache.resourceMap.get(new Integer(resId)).getResName() + " "
							+PropertiesTools.getLangProperties("log_perm", PropertiesTools.getConfigProperties("langType"))
							+ PropertiesTools.getLangProperties(("permission")+role, PropertiesTools.getConfigProperties("langType"));
							
					String detail = GlobalCache.userIdCacheMap.get(Integer.valueOf(Integer.parseInt(id)))
							.getLoginName() +","+ GlobalCache.resourceMap.get(new Integer(resId)).getResName()+","+ PropertiesTools.getLangProperties(("permission")+role, PropertiesTools.getConfigProperties("langType"))+","+info;
					targetNameList.add(detail);
				}
				
			}
		}  
	}
	
	/*
	 * 修改权限
	 */
	public void updateUserResource(String resId,String userId,String roleId
			,List<String> targetNameList) throws Exception{
		String updateSql = "update userresmap set Permission=? where ResourceID=? and UserID=?";
		// Only Permission changes; URTag is untouched and nothing is inserted when no row matches.
		// The detail has three fields, with no trailing message.
		jt_cloud.update(updateSql, roleId, resId, userId);
		
		targetNameList.add(GlobalCache.userIdCacheMap.get(Integer.valueOf(Integer.parseInt(userId))).getLoginName() +","+ GlobalCache.resourceMap.get(new Integer(resId)).getResName()
				+","+ PropertiesTools.getLangProperties(("permission")+roleId, PropertiesTools.getConfigProperties("langType")));
	}
	
	/*
	 * 移除权限
	 */
	public void delUserResource(String resId, String id,List<String> targetNameList) throws Exception{
		String delSql = "delete from userresmap where ResourceID=? and userid=?";
		jt_cloud.update(delSql, resId, id);
		// Detail holds just the login name and resource name.
		targetNameList.add(GlobalCache.userIdCacheMap.get(Integer.valueOf(Integer.parseInt(id))).getLoginName() +","+ GlobalCache.resourceMap.get(new Integer(resId)).getResName());
	}
	
	public int getUserCountByResId(String resId) throws Exception{
		int result = 0;
		// Counts the userresmap rows for the resource, the figure the paged list stores in
		// userGroup.
		String sql = "select count(*) from userresmap where ResourceID=?";
		result = jt_cloud.queryForInt(sql, resId);
		return result;
	}
	
	public int getTeamCountByResId(String resId) throws Exception{
		int result = 0;
		// Counts the teamresmap rows for the resource, the figure the paged list stores in
		// teamGroup.
		String sql = "select count(*) from teamresmap where ResourceID=?";
		result = jt_cloud.queryForInt(sql, resId);
		return result;
	}
	
	/*
	 * 获得私人用户组的对应的ID
	 */
	public Team getNoGroupID() throws Exception {
		JdbcTemplateUtil<Team> jtu = new JdbcTemplateUtil<Team>();
		// TeamType 1 marks the teams getResGroupList leaves out; returns the first such team, or
		// null when there is none.
		String sql = "select * from team where TeamType=1";

		List<Team> list = jtu.queryForList(jt_cloud, sql, Team.class);
		if (list.isEmpty()) {
			return null;
		} else {
			return list.get(0);
		}
	}
}
