/*
 * Holds process-wide state as public static collections and values that other code reads, fills
 * and replaces directly. The maps give several lookups for users, roles, menus, groups, resources
 * and log settings. There are no methods, so loading the maps and keeping the user, role and group
 * views in step with each other is left to the callers.
 */
package base;

import cn.com.tallelix.po.LogConfig;
import cn.com.tallelix.po.MRecycled;
import cn.com.tallelix.po.Menu;
import cn.com.tallelix.po.Options;
import cn.com.tallelix.po.ResourceManagement;
import cn.com.tallelix.po.Role;
import cn.com.tallelix.po.Team;
import cn.com.tallelix.po.User;
import cn.com.tallelix.po.UserTeamMap;
import cn.com.tallelix.vo.ClientState;
import cn.com.tallelix.vo.ServerSystemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static and created when the class loads, so all threads and requests share the
 * same instances. HashMap and ArrayList do no locking of their own, so code that writes from more
 * than one thread must coordinate outside this class.
 */
public class GlobalCache {

	/**
	 * userName为key
	 */
	public static Map<String, User> userNameCacheMap = new HashMap<String, User>();

	/**
	 * 在线用户 userName为key User对象中增加 txClientId ：客户端PC id,用于标识登入用户
	 */
	public static Map<String, User> onlineUserMap = new HashMap<String, User>();

	/**
	 * 已删除用户的登陆记录缓存 Map<userName,Map<txClientId,txClientId>>
	 */
	public static Map<String, Map<String, String>> delUserDustbinMap = new HashMap<String, Map<String, String>>();
	/**
	 * userId为key
	 */
	public static Map<Integer, User> userIdCacheMap = new HashMap<Integer, User>();

	/**
	 * roleName为key
	 */
	public static Map<String, Map<String, Menu>> roleCacheMap = new HashMap<String, Map<String, Menu>>();
	/**
	 * roleName为key
	 */
	public static Map<String, Role> roleMap = new HashMap<String, Role>();

	/**
	 * 日志配置 key 为日志code
	 */
	public static Map<String, LogConfig> logConfigMap = new HashMap<String, LogConfig>();

	/**
	 * key值 groupCode
	 */
	public static Map<String, Team> groupMap = new HashMap<String, Team>();

	/**
	 * key值 groupId
	 */
	public static Map<Integer, Team> groupTreeMap = new HashMap<Integer, Team>();
	
	/**
	 * 分组结构
	 */
	public static List<Team> groupTreeList = new ArrayList<Team>();
	/**
	 * key值 devId 
	 */
	public static Map<Integer, ResourceManagement> resourceMap = new HashMap<Integer, ResourceManagement>();

	/**
	 * key值 userName
	 */
	public static Map<String, UserTeamMap> userTeamMap = new HashMap<String, UserTeamMap>();

	/**
	 * key值 roleName,menuCode
	 */
	public static Map<String, Menu> urlMenuMap = new HashMap<String, Menu>();

	/** 
	 * 平台基础参数
	 */
	public static Options options = null;
	
	/**
	 * 在线客户端
	 */
	public static List<ClientState> clientStateList=  new ArrayList<ClientState>();
	
	/**
	 * 平台运行信息
	 */
	public static ServerSystemInfo serverSystemInfo=null;

	/**
	 * 平台版本
	 */
	public static String systemVersion="";
	/**
	 * 备份服务器地址
	 */
	public static String backupServerIp ="";
	
	/**
	 * Maps an Integer key to an MRecycled entry. Like the other maps it starts empty and nothing
	 * here adds to it, so lookups return null until other code fills it.
	 */
	public static Map<Integer,MRecycled> positionCacheMap = new HashMap<Integer, MRecycled>();
}
