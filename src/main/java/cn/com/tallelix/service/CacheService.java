/*
 * Loads database tables, a setup file and UDP-reported client and server state into the static
 * maps of GlobalCache, where the rest of the program reads them. initCache caches the log
 * configuration and then calls cacheUserInfo. cacheUserInfo runs the cacheUserRole chain (users,
 * roles, teams, resources, logged menus, options, version, online state) and then stays in a
 * 30-second LDAP sync loop. cacheUserLineStat and cacheSystemInfoStat rebuild online and server
 * statistics from UDP snapshots; they share userNameMap, which keeps each user's previous client
 * state across calls. The remaining public methods refresh or drop single cache entries, or prune
 * old log rows and zip files.
 */
package cn.com.tallelix.service;

import base.GlobalCache;
import base.Test;
import base.UdpReceive;
import base.util.DateTools;
import base.util.DateUtil;
import base.util.JdbcTemplateUtil;
import base.util.PropertiesTools;
import base.util.StringUtils;

import cn.com.tallelix.po.Authorize;
import cn.com.tallelix.po.LogConfig;
import cn.com.tallelix.po.MRecycled;
import cn.com.tallelix.po.Menu;
import cn.com.tallelix.po.Options;
import cn.com.tallelix.po.ResourceManagement;
import cn.com.tallelix.po.Role;
import cn.com.tallelix.po.RoleMenu;
import cn.com.tallelix.po.Team;
import cn.com.tallelix.po.User;
import cn.com.tallelix.po.UserTeamMap;
import cn.com.tallelix.vo.ClientState;
import cn.com.tallelix.vo.ServerSystemInfo;

import com.individual.common.utils.FileUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 缓存数据库数据到内存
 */
@Service
@Transactional(propagation = Propagation.SUPPORTS, readOnly = false)
public class CacheService {
	private Logger logger = Logger.getLogger(getClass());
	@Resource
	private JdbcTemplate jt_cloud;
	@Resource
	private JdbcTemplate jt_log;
	/**
	 * Survives between cacheUserLineStat calls, keyed by lower-cased login name; it holds the
	 * previous client state needed for throughput, and the same instance is published as
	 * GlobalCache.onlineUserMap.
	 */
	private Map<String, User> userNameMap = new HashMap<String, User>();
	@Resource
	private LogConfigService configService;
	@Resource
	private UserService userService;
	@Resource
	private MenuService menuService;
	@Resource
	private ResourceManagementService resourceManagementService;
	@Resource
	private TeamService teamService;
	@Resource
	private SessionFactory sessionFactory;
	@Resource
	private AuthorizeService authorizeService;
	@Resource
	private LdapUserService ldapUserService;
	@Resource
	SRecyService sRecyService;
	@Resource
	LinkManageService linkManageService;

	/**
	 * 缓存基础信息
	 */
	public void cacheUserRole() {
		// Both user maps are emptied before the steps below; cacheUser clears them again itself.
		GlobalCache.userIdCacheMap.clear();
		GlobalCache.userNameCacheMap.clear();
		// Each step has its own try block, so a failure only skips that step and the later caches
		// are still built.
		try {
			cacheUser();
			logger.info("缓存用户完成");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			cacheRolePermission();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 初始化部门信息
		try {
			// Runs before the team caches so that a newly inserted TeamType=1 team is already in
			// the lists read below.
			initGroup();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// These three share one try, so if the tree build throws, the group map and user-team
			// map are not refreshed in this run.
			getGroupTreeMap();//缓存部门树形结构
			cacheGroupMap();//所有部门信息缓存
			cacheUserTeamMap();//部门与用户的关系
			logger.info("缓存用户组完成");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			cacheResourceMap();//缓存资源信息
			logger.info("缓存资源完成");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			cacheUrlMenuMap();//缓存是否记录日志需要的信息
			logger.info("缓存是否记录日志完成");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			cacheSysteOptions();//缓存系统设置信息
			logger.info("缓存系统设置完成");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			this.cacheSystemVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Not wrapped in a try: an exception escaping here propagates out of cacheUserRole.
		this.cacheUserLineStat();//缓存用户在线状态信息
	}
	
	public void cacheUserInfo() {
		this.cacheUserRole();
		// ldapSleepExecute loops until an exception, so this call returns only after the LDAP sync
		// loop has ended.
		this.ldapSleepExecute();
	}

	/**
	 * Calls the LDAP user sync, then sleeps 30 seconds, repeating until the sync or the sleep
	 * throws; the exception only ends the loop and is printed.
	 */
	private void ldapSleepExecute() {
		try {
			while(true) {
				ldapUserService.delOrAddLdapUser();
				Thread.sleep(30*1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Reads the setup ini under the authorized server path and takes the text between the first
	 * and second '=' of its second line, e.g. "key=abc" gives "abc"; when the file has fewer than
	 * two lines or the line has no '=', systemVersion keeps its old value.
	 */
	private void cacheSystemVersion() throws Exception {
		Authorize auth = authorizeService.getAuthByKeyId();
		if(auth != null && !StringUtils.isEmpty(auth.getServerPath())) {
			List<String> list = (List<String>)FileUtil.getFileRows(auth.getServerPath()+"/ECloudSetup.ini");
			if(list != null && list.size() > 1) {
				String versionStr = list.get(1);
				String[] arr = versionStr.split("=");
				if(arr.length > 1) {
					GlobalCache.systemVersion = arr[1];
				}
			}
		}
	}
	
	/**
	 * 缓存客户端发送来的用户信息到内存中
	 */
	public void cacheUserLineStat() {
		// A failed UDP fetch leaves list null, so users are still refreshed below but none gets a
		// new client state.
		List<ClientState> list = null;
		try {
			//通过udp将在线信息取回放入list中
			list = UdpReceive.getClientStateList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String,User> tempUserMap = new HashMap<String,User>();
		// On the first call the map is filled from all users, with no type filter.
		if(userNameMap.size() == 0){//第一次取对比数据
			try {
				List<User> userList = userService.getAllUserList();
				for(User user : userList){
					userNameMap.put(user.getLoginName().toLowerCase(), user);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{//非第一次。把重新获取的用户信息对比之前的内存用户数据来查看是否有新用户进,或者有原有的用户退出
			try {
				List<User> userList = userService.getAllUserList();
				for(User user : userList){
					// On later calls only users whose type is neither 0 nor 1 are kept; new ones
					// are added, existing entries keep their object and therefore their previous
					// client state.
					if(user.getUserType() != 1 && user.getUserType() != 0){
						tempUserMap.put(user.getLoginName().toLowerCase(), user);
						if(!userNameMap.containsKey(user.getLoginName().toLowerCase())){
							userNameMap.put(user.getLoginName().toLowerCase(), user);
						}
					}
				}
				// Keys are collected first and removed afterwards because removing from
				// userNameMap while iterating its key set would throw
				// ConcurrentModificationException.
				List<String> removeKeyList = new ArrayList<String>();
				for(String key : userNameMap.keySet()){
					if(!tempUserMap.containsKey(key)){
						removeKeyList.add(key);
					}
				}
				for(String key : removeKeyList){
					userNameMap.remove(key);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//把内存中的数据缓存一份到oldClientState，重置当前值为null
		for(String key : userNameMap.keySet()){
			User u = userNameMap.get(key);
			u.setOldClientState(u.getClientState());
			u.setClientState(null);
		}
		if(list != null){
			for(ClientState clientStat : list){
				// The client's user name is looked up as received, so it matches only if it equals
				// the lower-cased login key.
				if(userNameMap.containsKey(clientStat.getUserName())){//判断取回来的从客户端获取到的用户信息是否在数据库里
					User user = userNameMap.get(clientStat.getUserName());
					// Display strings and rates are computed only when a previous snapshot exists;
					// a user's first appearance just stores the state.
					if(user.getOldClientState() != null){
						ClientState cs = user.getOldClientState();
						int elapsedSeconds = 0;
						int readDataKSize = 0;
						int writeDataKSize = 0;
						DecimalFormat df = new DecimalFormat( "0.00");
						// elapsedSeconds stays 0 unless the connect time grew; with 0 the rate strings
						// stay empty and the rate ints stay 0.
						if(clientStat.getConnectTime() > cs.getConnectTime()){
							elapsedSeconds = clientStat.getConnectTime() - cs.getConnectTime();
						}
						String readDataKSizeStr = "";
						// Sizes are in K: 1572864 K gives gSize 1.5 and "1.50G", 2048 K gives
						// "2.00M", 300 K gives "300K"; zero or negative gives "0K".
						if(clientStat.getReadDataKSize() > 0){
							double gSize = clientStat.getReadDataKSize() / 1048576.00;
							double mSize = clientStat.getReadDataKSize() / 1024.00;
							if(gSize >= 1){
								readDataKSizeStr = df.format(gSize) + "G";
							}else if(mSize >= 1) {
								readDataKSizeStr = df.format(mSize) + "M";
							}else {
								readDataKSizeStr = String.valueOf(clientStat.getReadDataKSize()) + "K";
							}
						}else {
							readDataKSizeStr = "0K";
						}
						clientStat.setReadDataKSizeStr(readDataKSizeStr);
						
						String writeDataKSizeStr = "";
						if (clientStat.getWriteDataKSize() > 0) {
							double gSize = clientStat.getWriteDataKSize() / 1048576.00;
							double mSize = clientStat.getWriteDataKSize() / 1024.00;
							if(gSize >= 1){
								writeDataKSizeStr = df.format(gSize) + "G";
							}else if(mSize >= 1) {
								writeDataKSizeStr = df.format(mSize) + "M";
							}else {
								writeDataKSizeStr = String.valueOf(clientStat.getWriteDataKSize()) + "K";
							}
						}else {
							writeDataKSizeStr = "0K";
						}
						clientStat.setWriteDataKSizeStr(writeDataKSizeStr);
						
						//判断当前读取数据量是否大于之前记录的数据量,如是则计算出吞吐量
						if(clientStat.getReadDataKSize() > cs.getReadDataKSize()){
							String readDataSizeStr = "";
							if(elapsedSeconds != 0){
								// Example: 3072 K more over 2 seconds gives mSize 3.0 and
								// "1.50M/S"; the int rate is integer division, 3072 / 2 = 1536.
								int rSize = clientStat.getReadDataKSize() - cs.getReadDataKSize();
								if(rSize > 0){
									double gSize = rSize / 1048576.00;
									double mSize = rSize / 1024.00;
									if(gSize >= 1){
										readDataSizeStr = df.format(gSize / elapsedSeconds) + "G/S";
									}else if(mSize >= 1) {
										readDataSizeStr = df.format(mSize / elapsedSeconds) + "M/S";
									}else {
										// e.g. 500 K over 3 seconds gives "166.67K/S".
										readDataSizeStr = df.format((double) rSize / elapsedSeconds) + "K/S";
									}
								}else {
									readDataSizeStr = "0K/S";
								}
								
								readDataKSize = (clientStat.getReadDataKSize() - cs.getReadDataKSize()) / elapsedSeconds;
							}
							clientStat.setReadDataSizeStr(readDataSizeStr);
							clientStat.setReadDataSize(readDataKSize);
						}
						//判断当前写入数据量是否大于之前记录的数据量,如是则计算出吞吐量
						if(clientStat.getWriteDataKSize() > cs.getWriteDataKSize()){
							String writeDataSizeStr = "";
							if(elapsedSeconds != 0){
								int wSize = clientStat.getWriteDataKSize() - cs.getWriteDataKSize();
								if(wSize > 0){
									double gSize = wSize / 1048576.00;
									double mSize = wSize / 1024.00;
									if(gSize >= 1){
										writeDataSizeStr = df.format(gSize / elapsedSeconds) + "G/S";
									}else if(mSize >= 1) {
										writeDataSizeStr = df.format(mSize / elapsedSeconds) + "M/S";
									}else {
										writeDataSizeStr = df.format((double) wSize / elapsedSeconds) + "K/S";
									}
								}else {
									writeDataSizeStr = "0K/S";
								}
								
								writeDataKSize = (clientStat.getWriteDataKSize() - cs.getWriteDataKSize()) / elapsedSeconds;
								
							}
							
							clientStat.setWriteDataSizeStr(writeDataSizeStr);
							clientStat.setWriteDataSize(writeDataKSize);
						}
					}
					user.setClientState(clientStat);
				}
			}
		}
		// Publishes the shared map itself, so later calls change the published map in place.
		GlobalCache.onlineUserMap = userNameMap;
	}
	
	/**
	 * 缓存系统信息到内存中
	 */
	public void cacheSystemInfoStat() {
		List<ClientState> list = null;
		try {
			// Loads the version lazily in case it was not cached at startup.
			if(StringUtils.isEmpty(GlobalCache.systemVersion)){
				this.cacheSystemVersion();
			}
			list = UdpReceive.getClientStateList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ServerSystemInfo serverSystemInfo = null;
		try {
			//通过udp取得服务器系统信息
			serverSystemInfo = UdpReceive.getServerSystemInfo();
			
			// Fewer than two cached users triggers a reload from the database.
			if(GlobalCache.userIdCacheMap.size() < 2){
				this.cacheUser();
			}
			// An empty group map is reloaded here so the team count below reflects the database.
			if(GlobalCache.groupMap.size() == 0){
				this.cacheGroupMap();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A fresh object is used when UDP gave nothing, so all fields below can still be set.
		if(serverSystemInfo == null){
			serverSystemInfo = new ServerSystemInfo();
		}
		serverSystemInfo.setVersion(GlobalCache.systemVersion);
		
		//统计在线用户数量放入到onlineCount
		if(list == null){
			serverSystemInfo.setUserOnlineCount(0);
		}else{
			int onlineCount = 0;
			for(ClientState clientStat : list){
				if(this.userNameMap.containsKey(clientStat.getUserName())){//判断是否在用户表中存在
					onlineCount = onlineCount + 1;
				}
			}
			serverSystemInfo.setUserOnlineCount(onlineCount);
		}
		//缓存存在的用户信息数量
		serverSystemInfo.setUserCount(GlobalCache.userIdCacheMap.size() - 2);
		int resCount = 0;
		for(Integer key : GlobalCache.resourceMap.keySet()){
			ResourceManagement rm = GlobalCache.resourceMap.get(key);
			// Only resources with type 0 are counted.
			if(rm != null && rm.getResType() == 0){//只统计resType=0的资源
				resCount++;
			}
		}
		serverSystemInfo.setResourceCount(resCount);
		//存在的用户组数量
		serverSystemInfo.setTeamCount(GlobalCache.groupMap.size());
		
		//设置当前的系统时间
		serverSystemInfo.setTime(DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		if(serverSystemInfo != null){
			// Boot time in seconds is split into hours, minutes and seconds, e.g. 3725 gives 1, 2
			// and 5.
			int bootTimes = serverSystemInfo.getBootTimes();
			int hours =  bootTimes/3600;
			bootTimes %= 3600;
			int minutes = bootTimes / 60;
			bootTimes %= 60;
			int seconds = bootTimes;
			serverSystemInfo.setHh(hours+"");
			serverSystemInfo.setMm(minutes+"");
			serverSystemInfo.setSs(seconds+"");
			//获取系统ips
			String[] ip = serverSystemInfo.getServerIpList();
			String str = "";
			if(ip != null){
				// The IP addresses are joined with the HTML space sequence between them and none
				// after the last one; a null list gives an empty string.
				for(int i = 0 ; i < ip.length ; i++){
					if(i != ip.length - 1){
						str = str + ip[i] + "&nbsp&nbsp&nbsp"; 
					}else{
						str = str + ip[i];
					}
				}
			}
			serverSystemInfo.setIps(str);
			// File.listRoots returns drive roots such as "C:\" on Windows and only "/" on Unix,
			// where the drive match below finds nothing and the sizes stay 0.
			File[] roots = File.listRoots();
			long freeSpace = 0L;
			long realitySpace = 0L;
			String filePath = GlobalCache.options.getDefaultResPath() == null ? "":GlobalCache.options.getDefaultResPath();//系统设置中的默认资源路径
			for (File file : roots) {
				String path = file.getPath();
				// Picks the drive root from the first three characters of the default resource
				// path, e.g. "d:\res" gives "d:\"; without a colon it uses "c:\". Case is ignored.
				String subStr = "c:\\";
				if(!StringUtils.isEmpty(filePath) && filePath.indexOf(":") > -1){
					subStr = filePath.substring(0, 3);
				}
				if(path.equalsIgnoreCase(subStr)){
					realitySpace = file.getTotalSpace();
					freeSpace = file.getFreeSpace();
				}
			}
			
			// Bytes are divided down to whole gigabytes with integer division, so 1.9 G shows as
			// 1G.
			freeSpace = freeSpace/1024/1024/1024;
			realitySpace = realitySpace/1024/1024/1024;

			serverSystemInfo.setPhysicalSize(freeSpace + "G/"+realitySpace+"G");

			try {
				// On a non-Windows OS the Windows figure is replaced by the disk usage string
				// built from the configured linuxDos command.
				if(StringUtils.isNotEmpty(System.getProperty("os.name")) && !System.getProperty("os.name").startsWith("Windows")){
					String rePath = filePath.replace("\\", "/");
					String linuxDos =  PropertiesTools.getConfigProperties("linuxDos")+" /";
					// "/data/res" splits into "", "data", "res", so the command targets "/data"; a
					// path without a second segment targets "/".
					if(rePath.split("/").length > 1){
						linuxDos =  PropertiesTools.getConfigProperties("linuxDos")+" /" + rePath.split("/")[1];
					}
					serverSystemInfo.setPhysicalSize(Test.getDeskUsage(linuxDos));
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// The object is built fully before it is assigned, so readers of
		// GlobalCache.serverSystemInfo do not see a half-filled new object.
		GlobalCache.serverSystemInfo = serverSystemInfo;
	}

	//从数据库取出设置信息放到全局
	public void cacheSysteOptions() throws Exception {
		JdbcTemplateUtil<Options> jtu = new JdbcTemplateUtil<Options>();
		// Only the first row is used; if the table is empty, the previously cached options stay in
		// place.
		String sql = "select * from options limit 1";
		List<Options> list = jtu.queryForList(jt_cloud, sql, Options.class);
		if (list != null && list.size() > 0)
			GlobalCache.options = list.get(0);
	}
	
	//缓存用户与部门的关系到全局
	public synchronized void cacheUserTeamMap() {
		GlobalCache.userTeamMap.clear();
		String sql = "select * from UserTeamMap";
		List<Map<String,Object>> list = jt_cloud.queryForList(sql);
		for(Map<String,Object> map : list){
			UserTeamMap userTeamMap = new UserTeamMap();
			userTeamMap.setRole((Integer)map.get("Role"));
			userTeamMap.setTeamID((Integer)map.get("TeamId"));
			userTeamMap.setUserID((Integer)map.get("UserId"));
			// Entries are keyed "userId_teamId", e.g. "7_3", so a user can belong to several
			// teams, and a duplicate pair keeps the last row read.
			GlobalCache.userTeamMap.put(userTeamMap.getUserID()+"_"+userTeamMap.getTeamID(),userTeamMap);
		}
	}
	
	/**
	 * 不存在TeamType=1的部门时插入初始部门
	 */
	public void initGroup() throws Exception{
		String sql = "select count(*) from Team where TeamType=1";
		int count = jt_cloud.queryForInt(sql);
		if(count == 0){
			// The team name comes from the language properties for the configured language type.
			String insertSql = "insert into team (TeamName,TeamType)values('"+PropertiesTools.getLangProperties("initTeamName",PropertiesTools.getConfigProperties("langType"))+"',1)";
			jt_cloud.update(insertSql);
		}
	}
	
	/**
	 * 缓存树形结构组结构
	 * @throws Exception
	 */
	public synchronized void getGroupTreeMap() throws Exception {
		List<Team> groupList = teamService.getGroupListAll();
		Map<Integer, Team> groupMap = new HashMap<Integer, Team>();
		for (Team group : groupList) {
			groupMap.put(group.getId(),group);
			// groupTreeMap is filled without being cleared first, so teams deleted from the
			// database remain in it.
			GlobalCache.groupTreeMap.put(group.getId(),group);
		}
		Map<Integer, List<Team>> allGroupMap = new HashMap<Integer, List<Team>>();
		List<Team> treeList = new ArrayList<Team>();
		for (Team group : groupList) {
			// A team with no parent becomes a root; a team whose parent id is not in the list is
			// dropped from the tree entirely.
			if (group.getParentId() == null) {
				treeList.add(group);
			} else if (allGroupMap.containsKey(group.getParentId())) {
				allGroupMap.get(group.getParentId()).add(group);
			} else {
				if (groupMap.containsKey(group.getParentId())) {
					List<Team> childList = new ArrayList<Team>();
					childList.add(group);
					allGroupMap.put(group.getParentId(), childList);
				}
			}
		}
		
		// setGroupTree attaches children in place on the Team objects, so treeList is complete
		// when it is published below.
		setGroupTree(treeList, allGroupMap);
		//先将上次的记录清空
		GlobalCache.groupTreeList.clear();
		//将这次构建的部门树缓存到全局
		GlobalCache.groupTreeList = treeList;
	}
	
	/**
	 * 递归遍历树元素
	 * 
	 * @param treeList
	 * @param allGroupMap
	 */
	private void setGroupTree(List<Team> treeList, Map<Integer, List<Team>> allGroupMap) {
		// Each parent's child list is attached once and removed from the map; recursion into the
		// children stops when the map is empty, and subtrees unreachable from the given roots are
		// left unattached.
		for (Team group : treeList) {
			if (allGroupMap.containsKey(group.getId())) {
				group.getChildGroupList().addAll(allGroupMap.get(group.getId()));
				allGroupMap.remove(group.getId());
				if (allGroupMap.size() != 0)
					setGroupTree(group.getChildGroupList(), allGroupMap);
			}
		}
	}

	/**
	 * 做系统初始化操作时调用
	 */
	public void initCache() {
		// Log config caching does not depend on the user maps, and cacheUserRole clears them
		// again.
		GlobalCache.userIdCacheMap.clear();
		GlobalCache.userNameCacheMap.clear();
		// The log configuration is cached first: cacheUserInfo ends in the LDAP sync loop.
		try {
			cacheLogConfig();
			logger.info("缓存日志配置完成");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 缓存用户和角色信息
		this.cacheUserInfo();
	}

	/**
	 * 缓存用户到内存中
	 * 
	 * @throws Exception
	 */
	public synchronized void cacheUser() throws Exception {
		GlobalCache.userIdCacheMap.clear();
		GlobalCache.userNameCacheMap.clear();
		List<User> userList = userService.getAllUserList();
		for (User user : userList) {			
			// The "system" login is given role id 1 and saved, and every menu is granted to role
			// 1.
			if (user.getLoginName().equals("system")) {
				user.setRoleIds("1");
				userService.saveUser(user, false);
				List<Menu> menuList = menuService.getMenuList();
				for (Menu menu : menuList) {
					// The update writes the same values, so its row count only reveals whether the
					// pair exists; a count of 0 leads to the insert.
					String updateSql = "update role_menu set role_Id=1,menu_id="+menu.getId()+" where role_Id=1 and menu_id="+menu.getId();
					int ex = jt_cloud.update(updateSql);
					if (ex == 0) {
						String insertSql = "INSERT INTO ROLE_MENU (ROLE_ID,MENU_ID) VALUES (1,"+menu.getId()+")";
						jt_cloud.execute(insertSql);
					}
				}
			}
			// A user is keyed by username in one map and by id in the other; duplicate usernames
			// keep the last user read.
			GlobalCache.userNameCacheMap.put(user.getUsername(), user);
			GlobalCache.userIdCacheMap.put(user.getId(), user);
		}
	}

	/**
	 * 刷新内存中的用户缓存
	 */
	public void refUserCache(User user) {
		// Overwrites any existing entry for the same username and id; a changed username leaves
		// the old name key in place.
		GlobalCache.userNameCacheMap.put(user.getUsername(), user);
		GlobalCache.userIdCacheMap.put(user.getId(), user);
	}

	/**
	 * Removes only the name entry; the id entry needs delUserCacheByUserId.
	 */
	public void delUserCacheByUserName(String userName) {
		GlobalCache.userNameCacheMap.remove(userName);
	}

	public void delUserCacheByUserId(Integer userId) {
		GlobalCache.userIdCacheMap.remove(userId);
	}

	/**
	 * 缓存角色到内存中
	 * 
	 * @throws Exception
	 */
	private void cacheRolePermission() throws Exception {
		GlobalCache.roleMap.clear();
		GlobalCache.roleCacheMap.clear();
		// Uses the Hibernate session bound to the current transaction; without one,
		// getCurrentSession throws and the role maps stay empty.
		List<Role> roleList = sessionFactory.getCurrentSession()
				.createCriteria(Role.class).list();
		for (Role role : roleList) {
			GlobalCache.roleMap.put(role.getId() + "", role);
			refRolePermission(role);
		}
	}

	public void refRolePermission(Role role) {
		// A role whose status is not 1 is removed from the permission cache, but stays in roleMap
		// when loaded by cacheRolePermission.
		if (role.getStatus() != 1) {
			GlobalCache.roleCacheMap.remove(role.getId() + "");
			return;
		}
		Map<String, Menu> map = new HashMap<String, Menu>();
		if (role.getRoleMenu() != null && role.getRoleMenu().size() > 0) {
			for (RoleMenu roleMenu : role.getRoleMenu()) {
				Menu menu = roleMenu.getMenu();
				if (menu != null) {
					// Menus are keyed by name, so two menus with the same name keep only the last
					// one.
					map.put(menu.getName(), menu);
				}
			}
		}
		GlobalCache.roleCacheMap.put(role.getId() + "", map);
	}

	/**
	 * 缓存日志配置到内存中
	 * 
	 * @throws Exception
	 */
	public void cacheLogConfig() throws Exception {
		List<LogConfig> list = configService.getlogConfigList();
		for (LogConfig logConfig : list) {
			if (logConfig != null) {
				// Entries are added without clearing, so a URL no longer configured stays cached
				// until restart.
				GlobalCache.logConfigMap.put(logConfig.getUrl(), logConfig);
			}
		}
	}
	
	/**
	 * 缓存组信息
	 */
	public void cacheGroupMap() throws Exception {
		List<Team> list = teamService.getGroupListAll();
		// The new map is built before locking, so the lock is held only for the clear and copy.
		Map<String,Team> groupMap = new HashMap<String,Team>();
		for (Team group : list) {
			if (group != null) {
				groupMap.put(group.getId()+"", group);
			}
		}
		synchronized (GlobalCache.groupMap) {
			
			GlobalCache.groupMap.clear();
			GlobalCache.groupMap.putAll(groupMap);
		}
	}
	
	public void cacheResourceMap() throws Exception {
		// The database read runs inside the lock, so other code synchronizing on resourceMap waits
		// for the whole reload.
		synchronized (GlobalCache.resourceMap) {
			GlobalCache.resourceMap.clear();
			List<ResourceManagement> list = sessionFactory.getCurrentSession().createCriteria(ResourceManagement.class).list();
			for (ResourceManagement res : list) {
				GlobalCache.resourceMap.put(res.getId(), res);
			}
		}
		
	}
	
	public void cacheUrlMenuMap() throws Exception {
		synchronized (GlobalCache.urlMenuMap) {
			GlobalCache.urlMenuMap.clear();
			List<Menu> list = menuService.getMenuList();
			for (Menu menu : list) {
				// Only menus with saveLogger equal to 1 and a permission URL are cached.
				if (menu.getSaveLogger() != null && menu.getSaveLogger() == 1 && !StringUtils.isEmpty(menu.getPermissionUrl())) {
					// A comma-separated URL list maps each URL to the same menu, e.g. "a.do,b.do"
					// gives two entries.
					String[] urlS = menu.getPermissionUrl().split(",");
					if (urlS.length > 1) {
						for (String s : urlS) {
							GlobalCache.urlMenuMap.put(s, menu);
						}
					} else {
						GlobalCache.urlMenuMap.put(menu.getPermissionUrl(), menu);
					}
				}
			}
		}
		
	}
	
	/**
	 * 定时删除数据库日志数据
	 */
	public void delLogQuartz() {
		// When options are missing, this run only loads them; deletion starts from the next run.
		if (GlobalCache.options == null) {
			try {
				cacheSysteOptions();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			int numMonth = 0;
			// Keep-back codes 1 to 4 mean 1, 3, 6 and 12 months; code 5 or any other value deletes
			// nothing.
			switch (GlobalCache.options.getLogKeepBack()) {
			case 1:
				numMonth = 1;
				break;
			case 2:
				numMonth = 3;
				break;
			case 3:
				numMonth = 6;
				break;
			case 4:
				numMonth = 12;
				break;
			default:
				break;
			}
			if (GlobalCache.options.getLogKeepBack() != 5 && numMonth != 0) {
				String month = DateTools.getLastMonth(new Date(), numMonth, "yyyy-MM-01");
				// Rows older than the first day of that month are deleted from both log tables.
				String delManLog = "delete from manLog where time < '"+month+"'";
				jt_log.update(delManLog);
				String delUserLog = "delete from userLog where time < '"+month+"'";
				jt_log.update(delUserLog);
			}
		}
	}

	/**
	 * 添加或修改回收站镜像列表缓存
	 * @param mRecycled
	 */
	public void refMRecycledCache(MRecycled mRecycled) {
		// Entries are keyed by position, so a record at an existing position replaces the old one.
		GlobalCache.positionCacheMap.put(mRecycled.getPosition(), mRecycled);
	}

	//定时任务，删除默认资源路径下超过30分钟的zip压缩包
	public void executeDelZipByQuartz() {
		// Reads the options directly, so this throws if they were never cached or the default
		// resource path is null.
		String optionPath = GlobalCache.options.getDefaultResPath();
		File file = new File(optionPath);
		if (file.exists()) {
			for(File fileS : file.listFiles()) {
				// Only zip files whose name contains "zip(" or an underscore are candidates.
				if (fileS.isFile() && fileS.getName().endsWith(".zip") && (fileS.getName().indexOf("zip(") > -1 || fileS.getName().lastIndexOf("_") > -1)) {
					long modifiedTm = fileS.lastModified();
					long passTm = 30*60*1000;
					long nowTm = System.currentTimeMillis();
					// A file is deleted once it was last modified more than 30 minutes (1,800,000
					// ms) ago.
					if ((nowTm-passTm) > modifiedTm) {
						fileS.delete();
					}
				}
			}
		}
	}
	
}
