/*
 * Manages teams arranged as a parent/child tree, along with their members, their storage resources
 * and their resource permissions. Team and resource entities are saved through the Hibernate
 * session, while the mapping tables (UserTeamMap, TeamResMap, UserResMap) are read and written
 * with SQL built as strings and run on jt_cloud. Each team owns one resource of type 1 whose
 * ResOwner is the team id, and getResourceByGroupid is the link used to find it. Parent walks,
 * team names and resource names come from the maps in GlobalCache, so a team must already be in
 * that cache for the lookups to work. saveGroup writes the team, then its resource, then the
 * permission rows for the team and every ancestor, and finally creates its directory on disk.
 */
package cn.com.tallelix.service;

import base.GlobalCache;
import base.util.FileUtil;
import base.util.JdbcTemplateUtil;
import base.util.PropertiesTools;

import cn.com.tallelix.po.ResourceManagement;
import cn.com.tallelix.po.Team;
import cn.com.tallelix.po.TeamResMap;
import cn.com.tallelix.po.User;
import cn.com.tallelix.po.UserTeamMap;

import com.individual.common.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.nutch.util.StringUtil;
import org.hibernate.SessionFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TeamService {

	@Resource
	private SessionFactory sessionFactory;

	@Resource
	private JdbcTemplate jt_cloud;

	@Resource
	CacheService cacheService;

	@Resource
	UserService userService;

	@Resource
	private ResourceManagementService resourceManagementService;

	/**
	 * 查询全部群组
	 */
	public List<Team> getGroupListAll() {
		// Returns every Team row through an unfiltered Criteria, with none of the counts or
		// resource fields that the paging methods fill in.
		return sessionFactory.getCurrentSession().createCriteria(Team.class)
				.list();
	}

	/**
	 * 分页查询群组
	 *
	 * @param offset
	 * @param maxRow
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> getGroupPageListToSql(int offset, int maxRow)
			throws Exception {
		// The "1=1" lets every later clause start with "and", whichever branch below supplies it.
		StringBuffer sqlStr = new StringBuffer(
				"select * from `team` where 1=1 ");
		// MySQL-style limit, where offset is the number of rows skipped: offset 20 with maxRow 10
		// returns rows 21 to 30.
		String limitSql = " limit " + offset + "," + maxRow;
		String where = "";
		// 登录user
		User userLogin = (User) SecurityContextHolder.getContext()
				.getAuthentication().getPrincipal();
		Map<String, String> tempMap = new HashMap<String, String>();
		// 只查找用户所在team列表
		if ("41".equals(userLogin.getRoleIds())) {
			String teamIds = "";
			// Keys of GlobalCache.userTeamMap have the form "userId_teamId", so the key "7_12"
			// splits into user 7 and team 12.
			for (String key : GlobalCache.userTeamMap.keySet()) {
				UserTeamMap utm = GlobalCache.userTeamMap.get(key);
				String childUserId = key.split("_")[0];
				String childTeamId = key.split("_")[1];
				// 被赋过权限的team列表才向上级查找
				if (utm.getRole() != 0
						&& (userLogin.getId() + "").equals(childUserId)) {
					tempMap.put(childTeamId, null);
				}
			}
			Map<String, String> keyMap = new HashMap<String, String>();
			for (String teamId : tempMap.keySet()) {
				Team t = GlobalCache.groupTreeMap.get(new Integer(teamId));
				if (t == null) {
					continue;
				}
				boolean add = true;
				// Walks up from the team through groupTreeMap. Example: teams 12 (parent 5) and 5
				// (root) are both in tempMap; the walk from 12 reaches 5, stores 5 in keyMap and
				// leaves 12 out, while the walk from 5 ends at the root, so only 5 is listed.
				while (true) {
					if (t.getParentId() != null) {
						if (tempMap.containsKey(t.getParentId() + "")
								&& !keyMap.containsKey(t.getParentId() + "")) {
							keyMap.put(t.getParentId() + "", null);
							add = false;
							break;
						}
						t = GlobalCache.groupTreeMap.get(t.getParentId());
					} else {
						break;
					}
				}
				if (add) {
					teamIds += teamId + ",";
				}
			}
			// The trailing comma is stripped, turning "5,13," into "5,13". When no team was
			// collected, no teamId clause is added at all.
			if (!StringUtils.isEmpty(teamIds)) {
				where = " and teamId in ("
						+ teamIds.substring(0, teamIds.length() - 1) + ")";
			}
		} else {
			where = " and ParentID is NULL ";
		}
		where += " or teamType = 1 order by teamId";
		JdbcTemplateUtil<Team> jt_util = new JdbcTemplateUtil<Team>();
		List<Team> list = jt_util.queryForList(jt_cloud, sqlStr.toString()
				+ where + limitSql, Team.class);
		// Each row on the page costs several more queries: resource count, user count, resource
		// lookup and child check.
		for (int i = 0; i < list.size(); i++) {
			Team teamInfo = list.get(i);
			String sqlResCount = "select count(*) from teamresmap where teamId = "
					+ teamInfo.getId();
			teamInfo.setResCount(jt_cloud.queryForInt(sqlResCount));
			String sqlUserCount = "select count(*) from userteammap where teamId="
					+ teamInfo.getId();
			teamInfo.setUserCount(jt_cloud.queryForInt(sqlUserCount));

			// The resource is matched by team name, the same name that saveGroup gives a team's
			// resource.
			ResourceManagement resourceManagement = resourceManagementService
					.findResourceByResName(teamInfo.getTeamName());
			if (resourceManagement != null) {
				teamInfo.setEncrypt(resourceManagement.getEncrypt());
				teamInfo.setSpaceLimit(resourceManagement.getSpaceLimit());
				teamInfo.setSpaceUsed(resourceManagement.getSpaceUsed());
				teamInfo.setSpaceUnit(resourceManagement.getSpaceUnit());
			}

			teamInfo.setIsParent(getGroupIsparent(teamInfo.getId()));
		}
		// The count reuses the same where clause, ordering included, but has no limit, so it gives
		// the total across all pages.
		StringBuffer sqlCount = new StringBuffer(
				"select count(*) from Team where 1=1 ");
		int count = jt_cloud.queryForInt(sqlCount.toString() + where);
		Map<String, Object> resMap = new HashMap<String, Object>();
		// The caller receives the total under "count" and the enriched page under "result".
		resMap.put("count", count);
		resMap.put("result", list);
		return resMap;

	}

	/**
	 * 查询群组的资源数量
	 *
	 * @param teamId
	 * @return
	 * @throws Exception
	 */
	public int getResouceCountByTeamId(Integer teamId) throws Exception {
		// Counts every TeamResMap row for the team, including the rows that saveGroup adds for
		// ancestor resources.
		String sqlResCount = "select count(*) from TeamResMap where teamid = "
				+ teamId;
		return jt_cloud.queryForInt(sqlResCount);
	}

	/**
	 * 查询群组的用户数量
	 *
	 * @param teamId
	 * @return
	 * @throws Exception
	 */
	public int getUserCountByTeamId(Integer teamId) throws Exception {
		String sqlUserCount = "select count(*) from userteammap where teamid = "
				+ teamId;
		return jt_cloud.queryForInt(sqlUserCount);
	}

	/**
	 * 根据父节点获取是否存在子节点
	 *
	 * @param parentId
	 * @return
	 * @throws Exception
	 */
	public boolean getGroupIsparent(Integer parentId) throws Exception {
		// True when at least one Team row names this id as its parent; delTeam uses this check to
		// refuse deleting a team that has children.
		String sqlParentCount = "select count(*) from Team where parentId="
				+ parentId;
		int count = jt_cloud.queryForInt(sqlParentCount);
		if (count > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 通过用户角色判断用户是否是群主
	 *
	 * @param teamId
	 * @return
	 * @throws Exception
	 */
	public boolean getUserIsGroupByRole(Integer teamId) throws Exception {
		User userLogin = (User) SecurityContextHolder.getContext()
				.getAuthentication().getPrincipal();
		// A membership counts as owner when its role is above 0; role 0 is the value written for
		// plain default-team members elsewhere in this class.
		String sqlParentCount = "select count(*) from `UserTeamMap` where teamId ="
				+ teamId + " and userId=" + userLogin.getId() + " and role > 0";
		int count = jt_cloud.queryForInt(sqlParentCount);
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据团队获取是否存在用户节点
	 *
	 * @param teamId
	 * @return
	 * @throws Exception
	 */
	public boolean getTeamToUserCountByTeamId(Integer teamId) throws Exception {
		// Only tests for existence: true for one or more membership rows, whatever their role.
		String sqlUserCount = "select count(*) from `UserTeamMap` where teamId ="
				+ teamId;
		int count = jt_cloud.queryForInt(sqlUserCount);
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据groupid，查询团队的树节点个数
	 *
	 * @param teamId
	 * @return
	 * @throws Exception
	 */
	public int getTeamTreeCountByTeamId(Integer teamId) throws Exception {
		// Counts tree levels from the team up to the root, both ends included. Example: team 12
		// with parent 5, where 5 is a root, returns 2. The loop is capped at 100 steps; a team id
		// missing from groupMap adds nothing, so a missing starting team returns 0. tempMap only
		// holds the running counter.
		Map<String, Integer> tempMap = new HashMap<String, Integer>();
		Map<String, Team> groupMap = GlobalCache.groupMap;
		tempMap.put("treeCount", 0);
		for (int i = 0; i < 100; i++) {
			if (groupMap.containsKey(teamId + "")) {
				Team team = groupMap.get(teamId + "");
				if (team.getParentId() != null) {
					teamId = team.getParentId();
					tempMap.put("treeCount", tempMap.get("treeCount") + 1);
				} else {
					tempMap.put("treeCount", tempMap.get("treeCount") + 1);
					break;
				}
			}
		}
		return tempMap.get("treeCount");
	}

	/**
	 * 群组名字是否存在
	 *
	 * @param teamName
	 * @return
	 * @throws Exception
	 */
	public int getGroupNameIsRes(String teamName) throws Exception {
		// Returns 0 when no resource carries this name, and -1, -2 or -3 for a name held by a
		// resource of type 0, 1 or 2. A match of any other type also returns 0.
		int ret = 0;
		ResourceManagement resourceManagement = resourceManagementService
				.findResourceByResName(teamName);
		if (resourceManagement != null) {
			if (resourceManagement.getResType() == 0) {
				ret = -1;
			} else if (resourceManagement.getResType() == 1) {
				ret = -2;
			} else if (resourceManagement.getResType() == 2) {
				ret = -3;
			}
		}
		return ret;
	}

	/**
	 * 查询某群组下级所有群组
	 *
	 * @param parentId
	 * @return
	 * @throws Exception
	 */
	public List<Team> getGroupListByParentid(Integer parentId) throws Exception {
		// Fetches direct children only, one level down, and fills each with the same counts and
		// resource fields as the paged list.
		StringBuffer sqlStr = new StringBuffer(
				"select * from Team where ParentID = " + parentId);
		JdbcTemplateUtil<Team> jt_util = new JdbcTemplateUtil<Team>();
		List<Team> list = jt_util.queryForList(jt_cloud, sqlStr.toString(),
				Team.class);
		for (Team teamInfo : list) {

			String sqlResCount = "select count(*) from teamresmap where teamId = "
					+ teamInfo.getId();
			teamInfo.setResCount(jt_cloud.queryForInt(sqlResCount));
			String sqlUserCount = "select count(*) from userteammap where teamId="
					+ teamInfo.getId();
			teamInfo.setUserCount(jt_cloud.queryForInt(sqlUserCount));

			ResourceManagement resourceManagement = resourceManagementService
					.findResourceByResName(teamInfo.getTeamName());
			if (resourceManagement != null) {
				teamInfo.setEncrypt(resourceManagement.getEncrypt());
				teamInfo.setSpaceLimit(resourceManagement.getSpaceLimit());
				teamInfo.setSpaceUsed(resourceManagement.getSpaceUsed());
				teamInfo.setSpaceUnit(resourceManagement.getSpaceUnit());
			}

			teamInfo.setIsParent(getGroupIsparent(teamInfo.getId()));
		}
		return list;
	}

	/**
	 * 通过user查group
	 *
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<UserTeamMap> getGroupUserByUserId(Integer userId)
			throws Exception {
		// Team names come from groupMap; a membership whose team is not cached keeps no name.
		String sql = "select * from UserTeamMap where userid=" + userId;
		JdbcTemplateUtil<UserTeamMap> jt_util = new JdbcTemplateUtil<UserTeamMap>();
		List<UserTeamMap> list = jt_util.queryForList(jt_cloud, sql,
				UserTeamMap.class);
		for (UserTeamMap ug : list) {
			if (GlobalCache.groupMap.containsKey(ug.getTeamID() + "")) {
				ug.setTeamName(GlobalCache.groupMap.get(ug.getTeamID() + "")
						.getTeamName());
			}
		}

		return list;
	}

	/**
	 * 保存群组TeamType:0 群或团队 1 班级,班级不需要建群组目录
	 *
	 * @param team
	 * @throws Exception
	 */
	public void saveGroup(Team team) throws Exception {
		// teamType is always stored as 0, whatever the caller set.
		if (team != null) {
			team.setTeamType(0);// 班级不需要建群组目录
		}

		// The team is saved first so that team.getId() holds the generated id used below as
		// ResOwner and in TeamResMap.
		sessionFactory.getCurrentSession().save(team);

		// 添加资源
		String privateResource = GlobalCache.options.getDefaultResPath() + "/"
				+ "GroupRes/" + team.getTeamName();

		/*** 新增资源 ***/
		ResourceManagement resManage = new ResourceManagement();
		// The resource takes the team's name, and its path is defaultResPath + "/GroupRes/" +
		// name, so "/data" and "Sales" give "/data/GroupRes/Sales".
		resManage.setResName(team.getTeamName());
		resManage.setResPath(privateResource);
		// Type 1 together with ResOwner = team id is what getResourceByGroupid looks up later.
		resManage.setResType(1);// 盘符设为空间
		resManage.setResOwner(team.getId());
		resManage.setSpaceUsed(0l);
		resManage.setSpaceUnit(team.getSpaceUnit());
		resManage.setSpaceLimit(team.getSpaceLimit());
		Integer encrypt = team.getEncrypt();
		// A null encrypt flag is stored as 0.
		if (encrypt == null) {
			encrypt = 0;
		}
		resManage.setEncrypt(encrypt);
		// The resource is saved before the insert below so that resManage.getId() is set.
		sessionFactory.getCurrentSession().save(resManage);

		// 添加权限
		int teamId = team.getId();
		// The team gets permission 1 on its own resource. teamId is captured above because the
		// loop below reassigns team while walking up.
		String sql = "insert into TeamResMap(TeamID,ResourceID,Permission)values("
				+ team.getId()
				+ ","
				+ resManage.getId()
				+ ",1)";
		jt_cloud.execute(sql);
		if (team != null) {
			// For each ancestor, the new team gets permission 1 on that ancestor's resource.
			// Example: new team 20 under 12 under 5 gets rows (20, resource of 12) and (20,
			// resource of 5). Ancestors are read from groupTreeMap, so they must be cached.
			while (true) {
				if (team.getParentId() != null) {
					// 获取父team的空间ID

					ResourceManagement resourceManagement = getResourceByGroupid(team
							.getParentId());

					String insertSql = "insert into TeamResMap(TeamID,ResourceID,Permission)values("
							+ teamId
							+ ","
							+ resourceManagement.getId()
							+ ",1)";
					jt_cloud.update(insertSql);
					team = GlobalCache.groupTreeMap.get(team.getParentId());
				} else {
					break;
				}

			}
		}

		// 添加目录
		File file = new File(privateResource);
		// The directory is created last, after all rows are written, and mkdirs also creates any
		// missing parent folders.
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 编辑群组
	 *
	 * @param team
	 * @throws Exception
	 */
	public void editGroup(Team team) throws Exception {
		// A null team leaves everything unchanged.
		if (team == null) {
			return;
		}
		team.setTeamType(0);// 班级不需要建群组目录
		// merge copies the given state onto the persistent Team, so fields left null by the caller
		// overwrite the stored values.
		sessionFactory.getCurrentSession().merge(team);
		// The encrypt flag changes only when one is given, while the space limit and unit are
		// always copied, null included.
		ResourceManagement resourceManagement = getResourceByGroupid(team
				.getId());
		if (resourceManagement != null) {
			if (team.getEncrypt() != null) {
				resourceManagement.setEncrypt(team.getEncrypt());
			}
			resourceManagement.setSpaceLimit(team.getSpaceLimit());
			resourceManagement.setSpaceUnit(team.getSpaceUnit());
			sessionFactory.getCurrentSession().merge(resourceManagement);
		}
	}

	/**
	 * 根据id获取群组
	 *
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public Team getGroupById(String id) throws Exception {
		// An empty id gives null; a non-numeric id makes new Integer throw NumberFormatException.
		if (StringUtil.isEmpty(id)) {
			return null;
		}
		Team team = (Team) sessionFactory.getCurrentSession().get(Team.class,
				new Integer(id));

		if (team != null) {
			// encrypt, unit and limit are overwritten from the team's own type-1 resource, while
			// spaceUsed is not copied here.
			ResourceManagement resourceManagement = getResourceByGroupid(new Integer(
					id));
			if (resourceManagement != null) {
				team.setEncrypt(resourceManagement.getEncrypt());
				team.setSpaceUnit(resourceManagement.getSpaceUnit());
				team.setSpaceLimit(resourceManagement.getSpaceLimit());
			}

			// The parent name is read from groupMap, so the parent team must be cached.
			if (team.getParentId() != null) {
				team.setParentName(GlobalCache.groupMap.get(
						team.getParentId() + "").getTeamName());
			}
		}
		return team;
	}

	/**
	 * 删除团队（存在子团队时不删除）
	 *
	 * @param teamId
	 * @param delResFromDisc
	 * @throws Exception
	 */
	public void delTeam(String teamId, boolean delResFromDisc) throws Exception {
		// Does nothing when the team has child teams, so a tree must be removed from the leaves
		// upward.
		if (!getGroupIsparent(Integer.valueOf(teamId))) {
			// The team is loaded before any row is removed, because its name is needed for the
			// disk path at the end.
			Team teamInfo = getGroupById(teamId);
			// 删除team_res_map
			String delTeamMapSql = "delete from TeamResMap where teamId="
					+ teamId;
			// Removes the team's own permission rows, which include the rows pointing at its
			// ancestors' resources.
			jt_cloud.update(delTeamMapSql);
			// The resource is looked up before its row is deleted; then every team or user
			// permission on it is removed.
			ResourceManagement resourceManagement = getResourceByGroupid(StringUtils
					.stringToInt(teamId));
			if (resourceManagement != null) {
				// 删除teamresmap
				String delResMapSql = "delete from TeamResMap where ResourceID="
						+ resourceManagement.getId();
				jt_cloud.update(delResMapSql);
				// 删除userresmap
				String delUserResMapSql = "delete from UserResMap where ResourceID="
						+ resourceManagement.getId();
				jt_cloud.update(delUserResMapSql);
			}
			// 删除资源表
			String delResourceSql = "delete from resource where ResType=1 and ResOwner="
					+ teamId;
			jt_cloud.update(delResourceSql);

			// Each member's membership is removed, and a member left with no team at all is placed
			// in a teamType 1 team with role 0.
			String sql = "select * from userteamMap where teamId =" + teamId;
			JdbcTemplateUtil<UserTeamMap> jtU = new JdbcTemplateUtil<UserTeamMap>();
			List<UserTeamMap> userTeamList = jtU.queryForList(jt_cloud, sql,
				UserTeamMap.class);
			if (userTeamList.size() > 0) {
				for (UserTeamMap userTeam : userTeamList) {
					if (userTeam != null) {
						// 删除用户团队关系
						String delGroupMapSql = "delete from userTeamMap where userId="
								+ userTeam.getUserID() + " and teamId = " + teamId;
						jt_cloud.update(delGroupMapSql);
						// 用户不再属于任何团队时加入默认团队
						String userCountSql = "select count(1) from userTeamMap where userId="
								+ userTeam.getUserID();
						int count = jt_cloud.queryForInt(userCountSql);
						if(count==0){
							Integer defaultTeamId = 0;
							// Scans the cached teams, and the last teamType 1 team met in
							// iteration order wins; with no such team, defaultTeamId stays 0.
							for (Team team : GlobalCache.groupMap.values()) {
								if (team.getTeamType() == 1) {
									defaultTeamId = team.getId();
								}
							}
							String insertSql = "insert into userTeamMap (userId,teamId,role)values("
									+ userTeam.getUserID()
									+ ", "
									+ defaultTeamId
									+ ",0)";
							jt_cloud.update(insertSql);
						}

					}
				}
			}
			// 删除团队表
			String delGroupSql = "delete from team where teamId = " + teamId;
			// The team row goes last, after all the rows that refer to it.
			jt_cloud.update(delGroupSql);
			// 根据删除资源标志删除磁盘内资源
			if (delResFromDisc) {
				String filePath = GlobalCache.options.getDefaultResPath()
						+ "/" + "GroupRes/" + teamInfo.getTeamName();
				File file = new File(filePath);
				FileUtil.delDir(file);
			}

		}
	}

	/**
	 * 查询群组的用户
	 *
	 * @throws Exception
	 */
	public List<UserTeamMap> getGroupUserByGroupid(Integer teamId,
			boolean bFillLine) throws Exception {
		// The join returns each member's role along with their id, login, user name and nickname.
		String sql = "select a.Role,b.UserID, b.LoginName,b.UserName,b.nickname from UserTeamMap a,user b where a.userId=b.userId and a.teamId="
				+ teamId;
		JdbcTemplateUtil<UserTeamMap> jtu = new JdbcTemplateUtil<UserTeamMap>();
		List<UserTeamMap> userList = jtu.queryForList(jt_cloud, sql,
				UserTeamMap.class);
		// Pads the list with null entries up to 8: three members give five nulls, and longer lists
		// are unchanged.
		if (bFillLine) {
			while (userList.size() < 8) {
				userList.add(null);
			}
		}
		return userList;
	}

	/**
	 * 查询群组对应的资源id
	 *
	 * @throws Exception
	 */
	public ResourceManagement getResourceByGroupid(Integer teamId)
			throws Exception {
		// Returns the first type-1 resource owned by the team, or null when none exists.
		String resourceSql = "select * from resource where ResOwner=" + teamId
				+ " and resType = 1";
		JdbcTemplateUtil<ResourceManagement> jtRes = new JdbcTemplateUtil<ResourceManagement>();
		List<ResourceManagement> resourceList = jtRes.queryForList(jt_cloud,
				resourceSql, ResourceManagement.class);
		if (resourceList != null && resourceList.size() > 0) {
			return resourceList.get(0);
		}
		return null;
	}

	/**
	 * 根据群组id 查询群组资源
	 *
	 * @param teamId
	 * @return
	 * @throws Exception
	 */
	public List<TeamResMap> getGroupResListByGroupid(Integer teamId,
			boolean bFillLine, boolean ifParentRes) throws Exception {

		// With no own resource the result is empty, apart from any null padding.
		ResourceManagement resourceManagement = getResourceByGroupid(teamId);
		// get resourceid by teamid
		List<TeamResMap> resList = new ArrayList<TeamResMap>();
		if (resourceManagement != null) {
			// 根据群组团id 还有资源团id 查询中间表teamresmap
			String groupResSql = "select * from TeamResMap where teamid = "
					+ teamId;
			// When ifParentRes is set, mappings to ancestors' resources are excluded. Example:
			// ancestor resources 45 and 31 add "and ResourceID not in (45,31)".
			if (ifParentRes) {
				Map<Integer, Integer> resMap = getTeamParentIdByTeamId(teamId);
				String resIds = "";
				if (resMap.size() > 0) {
					for (Integer resId : resMap.keySet()) {
						resIds += resId + ",";
					}
					resIds = resIds.substring(0, resIds.length() - 1);
					groupResSql = groupResSql + " and ResourceID not in ("
							+ resIds + ")";
				}
			}
			JdbcTemplateUtil<TeamResMap> jtR = new JdbcTemplateUtil<TeamResMap>();
			List<TeamResMap> list = jtR.queryForList(jt_cloud, groupResSql,
					TeamResMap.class);
			List<TeamResMap> tempList = new ArrayList<TeamResMap>();
			for (TeamResMap groupRes : list) {
				// Name and type are filled only for resources present in resourceMap.
				if (GlobalCache.resourceMap.containsKey(groupRes
						.getResourceID())) {
					ResourceManagement res = GlobalCache.resourceMap
							.get(groupRes.getResourceID());
					groupRes.setResName(res.getResName());
					groupRes.setResType(res.getResType());
				}
				// The team's own resource is placed first, followed by the others in query order.
				if (resourceManagement.getId().equals(groupRes.getResourceID())) {
					resList.add(groupRes);
				} else {
					tempList.add(groupRes);
				}
			}
			resList.addAll(tempList);
		}
		while (resList.size() < 8 && bFillLine) {
			resList.add(null);
		}
		return resList;
	}

	/**
	 * Standalone entry point that prints the JVM's free and total memory as floats; it uses none
	 * of the service's fields.
	 */
	public static void main(String[] args) {
		Runtime r = Runtime.getRuntime();
		float freeMemory = r.freeMemory(); // r为Runtime对象
		float totalMemory = r.totalMemory();
		System.out.println(freeMemory);
		System.out.println(totalMemory);
	}

	/**
	 * 查询用户，可按登录名/拼音和团队过滤
	 * 
	 * @param teamId
	 * @param userName
	 * @return
	 * @throws Exception
	 */
	public List<User> getAllUser(String teamId, String userName)
			throws Exception {
		// Only users with UserType above 1 are returned.
		String sql = "SELECT UserID,LoginName, UserType,nickname FROM user  where UserType>1 ";
		if (!StringUtil.isEmpty(userName)) {
			// 转义引号和反斜杠，防止拼接出错
			String keyword = userName.replace("\\", "\\\\").replace("'", "''");
			sql += " and (LoginName like '%" + keyword + "%'";
			sql += " or PinYin like '%" + keyword + "%')";
		}

		if (!StringUtil.isEmpty(teamId)) {
			// teamId is parsed as an integer, so a non-numeric value throws NumberFormatException.
			sql += " and userid IN(SELECT userId FROM userteammap WHERE teamId ="
					+ Integer.valueOf(teamId) + ")";
		}

		JdbcTemplateUtil<User> jtu = new JdbcTemplateUtil<User>();
		return jtu.queryForList(jt_cloud, sql, User.class);
	}

	public List<User> getDefaultTeamUser()
			throws Exception {
		// Lists type-2 users in any teamType 1 team; group by collapses a user who appears through
		// several such memberships.
		String sql = "SELECT u.UserID,u.LoginName, u.UserType,u.nickname FROM user u,userteammap t, team where u.UserType=2 and u.UserID=t.UserID and team.TeamType=1 and team.TeamID=t.TeamID";
		sql += " group by u.UserID";
		JdbcTemplateUtil<User> jtu = new JdbcTemplateUtil<User>();
		return jtu.queryForList(jt_cloud, sql, User.class);
	}

	/**
	 * 保存团队成员及角色，val 格式: userId_role,userId_role,...
	 */
	public void saveUserTeam(String teamId, String val,List<String> targetNameList)
			throws Exception {
		// Each entry has the form "userId_role": "7_2,9_0" gives user 7 role 2 and user 9 role 0.
		// Empty entries and entries without exactly two parts are skipped.
		String[] arr = val.split(",");
		for (int i = 0; i < arr.length; i++) {
			if (!base.util.StringUtils.isEmpty(arr[i])) {
				String[] column = arr[i].split("_");
				if (column.length == 2) {
					String userId = column[0];
					String role = column[1];
					Integer userIdValue = Integer.valueOf(userId);
					Integer roleValue = Integer.valueOf(role);
					Integer teamIdValue = Integer.valueOf(teamId);
					// The team's resource is dereferenced below, so the team must already own one.
					ResourceManagement resourceManagement = getResourceByGroupid(StringUtils
							.stringToInt(teamId));
					int utTag = userService.getTagByTeamID(teamId);
					// Grants the user permission 1 on the team's resource only when no such row
					// exists yet.
					String sqlStr = "select count(*) from userResMap   where userId=?"
							+ " and ResourceId=?";
					int rowNum = jt_cloud.queryForInt(sqlStr, new Object[] {
							userIdValue, resourceManagement.getId() });
					if (rowNum < 1) {
						String insertUserResSql = "insert into userResMap (UserId,ResourceId,permission,URTag)VALUES(?,?,?,?)";
						jt_cloud.update(
								insertUserResSql,
								new Object[] { userId,
										resourceManagement.getId(),
										1, utTag });
					}
					// Updates the role first and inserts a membership only when no row matched;
					// only a new membership produces a log entry.
					String updateSql = "update UserTeamMap set role=?"
							+ " where userId=? and teamId=?";
					int c = jt_cloud.update(updateSql, new Object[] { roleValue,
							userIdValue, teamIdValue });
					if (c == 0) {
						String insertSql = "INSERT INTO UserTeamMap (UserId,TeamId,Role,UTTag)VALUES(?,?,?,?)";
						jt_cloud.update(insertSql, new Object[] { userIdValue,
								teamIdValue, roleValue, utTag });
						// The log text is assembled from language properties chosen by the
						// configured langType, and the role text comes from the key "role" + role.
						// groupMap and userIdCacheMap must both hold the ids.
						String info = PropertiesTools
								.getLangProperties(
										"log_wei",
										PropertiesTools
												.getConfigProperties("langType"))
								+ PropertiesTools
										.getLangProperties(
												"log_team",
												PropertiesTools
														.getConfigProperties("langType"))
								+ GlobalCache.groupMap.get(teamId).getTeamName()
								+ PropertiesTools
										.getLangProperties(
												"log_distri",
												PropertiesTools
														.getConfigProperties("langType"))
								+ PropertiesTools
										.getLangProperties(
												"log_user",
												PropertiesTools
														.getConfigProperties("langType"))
								+ GlobalCache.userIdCacheMap.get(new Integer(
										userId)).getLoginName()
								+ " "
								+ PropertiesTools
										.getLangProperties(
												"log_role",
												PropertiesTools
														.getConfigProperties("langType"))
								+ PropertiesTools
										.getLangProperties(
												"log_wei",
												PropertiesTools
														.getConfigProperties("langType"))
								+ PropertiesTools
										.getLangProperties(
												"role" + role,
												PropertiesTools
														.getConfigProperties("langType"));
						// The detail line is login, team name, role text and info joined by
						// commas, and it is appended to the caller's list.
						String detail = GlobalCache.userIdCacheMap.get(
								new Integer(userId)).getLoginName()
								+ ","
								+ GlobalCache.groupMap.get(teamId).getTeamName()
								+ ","
								+ PropertiesTools
										.getLangProperties(
												"role" + role,
												PropertiesTools
														.getConfigProperties("langType"))
								+ "," + info;
						targetNameList.add(detail);
					}
					String countSql = "select count(*) from UserTeamMap where UserId=?"
							+ " and TeamId not in( select TeamId from Team where TeamType=1)";
					int count = jt_cloud.queryForInt(countSql,
							new Object[] { userIdValue });
					// A user with any membership outside teamType 1 teams loses their teamType 1
					// memberships; otherwise they are placed in the first such team with role 0.
					if (count > 0) {
						String delSql = "delete from UserTeamMap where userId=?"
								+ " and TeamId in( select TeamId from Team where TeamType=1)";
						jt_cloud.update(delSql, new Object[] { userIdValue });
					} else {
						String sql = "select TeamId from Team where TeamType=1";
						List<Map<String, Object>> teamList = jt_cloud
								.queryForList(sql);
						// 已在默认部门的用户不再重复加入
						String inDefaultSql = "select count(*) from UserTeamMap where userId=?"
								+ " and TeamId in( select TeamId from Team where TeamType=1)";
						// Insert only when a teamType 1 team exists and the user is not already in
						// one.
						if (teamList != null && teamList.size() > 0
								&& jt_cloud.queryForInt(inDefaultSql, new Object[] { userIdValue }) == 0) {
							Integer defaultTeamId = (Integer) teamList.get(0).get(
									"TeamId");
							String insertSql = "INSERT INTO UserTeamMap (UserId,TeamId,Role)VALUES(?,?,0)";
							jt_cloud.update(insertSql, new Object[] { userIdValue,
									defaultTeamId });
						}
					}
				}
			}
		}
		// Runs once after all entries have been processed.
		userService.updateUserRole();
	}

	/**
	 * 保存团队资源权限，val 格式: resId_permission,resId_permission,...
	 */
	public void saveResTeam(String teamId, String val,List<String> targetNameList) {
		try {
			// Each entry has the form "resId_permission", and malformed entries are skipped.
			String[] arr = val.split(",");
			for (int i = 0; i < arr.length; i++) {

				if (!StringUtils.isEmpty(arr[i])) {
					String[] column = arr[i].split("_");
					if (column.length == 2) {
						String resId = column[0];
						String perId = column[1];
						// 处理组权限
						if (!GlobalCache.resourceMap.containsKey(new Integer(resId))) {
							ResourceManagement resourceManagement = getResourceByGroupid(new Integer(resId));
							if (resourceManagement != null) {
								resId = resourceManagement.getId() + "";
							}
						}
						Integer resIdValue = Integer.valueOf(resId);
						Integer perIdValue = Integer.valueOf(perId);
						Integer teamIdValue = Integer.valueOf(teamId);
						// Updates the permission first and inserts only when no row matched.
						String updateSql = "update TeamResMap set Permission=?"
								+ " where ResourceID=? and teamId=?";
						int c = jt_cloud.update(updateSql, new Object[] {
								perIdValue, resIdValue, teamIdValue });
						if (c == 0) {
							// The tag defaults to 5, and type-0 resources keep 5; a type-1
							// resource takes the tag of its owning team.
							int trTag = 5;
							ResourceManagement rm = resourceManagementService
									.getResourceById(resId);
							if (rm != null) {
								if (rm.getResType() == 0) {
									trTag = 5;
								} else if (rm.getResType() == 1) {
									trTag = userService
											.getTagByTeamID(rm
													.getResOwner()
													.toString());
								}
							}

							String insertSql = "INSERT INTO TeamResMap (ResourceID,TeamId,Permission,TRTag)VALUES(?,?,?,?)";
							jt_cloud.update(insertSql, new Object[] { resIdValue,
									teamIdValue, perIdValue, trTag });
							// The log text needs both the team and the resource (after any
							// replacement) to be present in their caches.
							String info = PropertiesTools
									.getLangProperties(
											"log_wei",
											PropertiesTools
													.getConfigProperties("langType"))
									+ PropertiesTools
											.getLangProperties(
													"log_team",
													PropertiesTools
															.getConfigProperties("langType"))
									+ GlobalCache.groupMap.get(teamId)
											.getTeamName()
									+ PropertiesTools
											.getLangProperties(
													"log_distri",
													PropertiesTools
															.getConfigProperties("langType"))
									+ PropertiesTools
											.getLangProperties(
													"log_res",
													PropertiesTools
															.getConfigProperties("langType"))
									+ GlobalCache.resourceMap.get(
											new Integer(resId))
											.getResName()
									+ " "
									+ PropertiesTools
											.getLangProperties(
													"log_perm",
													PropertiesTools
															.getConfigProperties("langType"))
									+ PropertiesTools
											.getLangProperties(
													"permission"
															+ perId,
													PropertiesTools
															.getConfigProperties("langType"));
							String detail = GlobalCache.groupMap.get(teamId)
									.getTeamName()
									+ ","
									+ GlobalCache.resourceMap.get(
											new Integer(resId)).getResName()
									+ ","
									+ PropertiesTools
											.getLangProperties(
													"permission"
															+ perId,
													PropertiesTools
															.getConfigProperties("langType"))
									+ "," + info;
							targetNameList.add(detail);
						}
					}
				}
			}
		} catch (Exception e) {
			// Every failure is rethrown as a RuntimeException, which Spring's default rules treat
			// as a reason to roll back the transaction.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * 通过groupid，查询团队所有父团队的团队资源
	 *
	 * @param teamId
	 * @return
	 * @throws Exception
	 */
	public Map<Integer, Integer> getTeamParentIdByTeamId(Integer teamId)
			throws Exception {
		// Maps each ancestor's resource id to that ancestor's team id. Example: 20 under 12
		// (resource 45) under 5 (resource 31) gives {45=12, 31=5}. The walk is capped at 100
		// steps, and each ancestor must own a resource.
		Map<Integer, Integer> resMap = new HashMap<Integer, Integer>();
		Map<String, Team> groupMap = GlobalCache.groupMap;
		for (int i = 0; i < 100; i++) {
			if (groupMap.containsKey(teamId + "")) {
				Team team = groupMap.get(teamId + "");
				if (team.getParentId() != null) {
					teamId = team.getParentId();
					// 获取父team的空间ID
					ResourceManagement resourceManagement = getResourceByGroupid(teamId);
					resMap.put(resourceManagement.getId(), team.getParentId());
				} else {
					break;
				}
			}
		}
		return resMap;
	}

	/**
	 * 查询默认团队（TeamType=1）
	 *
	 * @throws Exception
	 */
	public Team getTeamDefault()
			throws Exception {
		// Returns the first teamType 1 row, or null when there is none.
		String teamSql = "select * from team where TeamType=1";
		JdbcTemplateUtil<Team> jtTeam = new JdbcTemplateUtil<Team>();
		List<Team> teamList = jtTeam.queryForList(jt_cloud,
				teamSql, Team.class);
		if (teamList != null && teamList.size() > 0) {
			return teamList.get(0);
		}
		return null;
	}
}
