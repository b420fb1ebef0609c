/*
 * Manages user accounts along with each user's personal space resource (ResType 2), the
 * user–resource permission rows in userresmap and the team memberships in UserTeamMap. Entity
 * reads and saves go through the Hibernate SessionFactory, while most queries and updates are raw
 * SQL run on jt_cloud. Team trees and name lookups come from the GlobalCache maps. Many methods
 * depend on the logged-in principal: a department administrator (roleIds "41") only sees users in
 * teams they manage, and getTagByTeamID turns that principal into the URTag/UTTag values stored
 * with grants. Team-changing methods put a user in the default team (TeamType 1) exactly when they
 * have no other team, then call updateUserRole.
 */
package cn.com.tallelix.service;

import base.GlobalCache;
import base.UdpReceive;
import base.util.FileUtil;
import base.util.HibernateUtils;
import base.util.JdbcTemplateUtil;
import base.util.MD5Encryption;
import base.util.PaginationUtil;
import base.util.PropertiesTools;
import base.util.StringUtils;

import cn.com.tallelix.po.ResourceManagement;
import cn.com.tallelix.po.Team;
import cn.com.tallelix.po.User;
import cn.com.tallelix.po.UserTeamMap;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.hibernate.SessionFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every getCurrentSession() call below relies on the Spring transaction that this annotation opens
 * around each public method call.
 */
@Service
@Transactional
public class UserService {

    /**
     * Used for entity access: criteria queries, get, save and merge of User and
     * ResourceManagement.
     */
    @Resource
    private SessionFactory sessionFactory;
    /**
     * Only used to refresh the cached copy of a user after an update in saveUser(User, boolean).
     */
    @Resource
    private CacheService cacheService;
    /**
     * Resolves a team id to the team's own resource in the grant methods.
     */
    @Resource
    private TeamService teamService;
    /**
     * Used in setUserResPermission to load a resource directly by its id.
     */
    @Resource
    private ResourceManagementService resourceManagementService;
    /**
     * Called when a user's files are removed from disk, to clear that user's recycle-bin records.
     */
    @Resource
    private SRecyService sRecyService;

    /**
     * Runs the hand-written SQL against the user, resource, userresmap, UserTeamMap, Team,
     * userstat and share tables.
     */
    @Resource
    private JdbcTemplate jt_cloud;

    /**
     * Returns every User entity, with no filter, ordering or paging.
     */
    public List<User> getAllUserList() throws Exception {
        return sessionFactory.getCurrentSession().createCriteria(User.class).list();
    }

    /**
     * Builds one WHERE clause plus positional args, loads every matching user, attaches grant and
     * team counts and space figures, sorts in memory, then cuts out a page. The total comes from a
     * separate count query that uses the same WHERE clause and args. The user argument must not be
     * null, because its order type is read unconditionally further down.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getUserList(String isLdap, User user, String teamId, int offset, int maxRow) throws Exception {
        // Every resource row is loaded once here and matched to each result user in memory,
        // instead of querying once per user.
        List<ResourceManagement> resourceList = sessionFactory.getCurrentSession().createCriteria(ResourceManagement.class).list();

        // Only the ? placeholders consume args, so args must follow placeholder order: isLdap
        // first, then teamId if that filter is added.
        StringBuffer where = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        where.append(" and IsLDAP=?");
        args.add(isLdap);
        // Requires an authenticated security context whose principal is a User, or this cast or
        // lookup fails.
        User userLogin = (User) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        // 默认部门
        String noTeamSql = "select TeamId from Team where TeamType=1";
        // The default team is the first row with TeamType 1.
        List<Map<String, Object>> defaultTeamList = jt_cloud.queryForList(noTeamSql);
        // get(0) throws if no default team exists, so this method needs one.
        Integer defTeamId = (Integer) defaultTeamList.get(0).get("TeamId");
        // A department administrator is limited to users in the default team, users in teams where
        // they hold a non-zero role, and users in all descendants of those teams.
        if ("41".equals(userLogin.getRoleIds())) {
            // 部门管理
            String userId = userLogin.getId().intValue() + "";
            List<UserTeamMap> userTeamMapList = new ArrayList<UserTeamMap>();
            Map<String, String> userIdsMap = new HashMap<String, String>();

            // First pass over keys of the form userId_teamId. It keeps the administrator's own
            // memberships with a non-zero role and adds every member of the default team. The
            // underscore in the prefix keeps user 12 from matching key 123_5.
            for (String key : GlobalCache.userTeamMap.keySet()) {
                if (key.startsWith(userId + "_")) {
                    UserTeamMap userTeamMap = GlobalCache.userTeamMap.get(key);
                    if (userTeamMap.getRole() != 0) {
                        userTeamMapList.add(GlobalCache.userTeamMap.get(key));
                    }
                }
                // Part before the underscore, i.e. the member's user id.
                String childUserId = key.split("_")[0];
                if (key.endsWith("_" + defTeamId)) {
                    userIdsMap.put(childUserId, null);
                }
            }

            // Second pass: for each managed team, adds its members except the administrator. When
            // the team has subteams, it recurses through them with getChildUserIds.
            for (UserTeamMap userTeamMap : userTeamMapList) {
                for (String key : GlobalCache.userTeamMap.keySet()) {
                    String childUserId = key.split("_")[0];
                    String childTeamId = key.split("_")[1];
                    // Default-team members were already added in the first pass, so these keys are
                    // skipped.
                    if ((defTeamId + "").equals(childTeamId)) {// 默认部门内用户在上面已全部取过
                        continue;
                    }
                    if (childTeamId.equals(userTeamMap.getTeamID() + "") && !userId.equals(childUserId)) {
                        userIdsMap.put(childUserId, null);
                        // 获得子部门中的用户
                        Team team = GlobalCache.groupTreeMap.get(new Integer(childTeamId));
                        // A default team is never descended into, even if it lists children.
                        if (team.getTeamType() != 1 && team.getChildGroupList().size() > 0) {
                            getChildUserIds(team, userIdsMap, userId, defTeamId);
                        }
                    }
                }
            }
            // The seed keeps the IN list non-empty, so the SQL stays valid when no user was
            // collected. Example: collected users 7 and 9 give "-1000,7,9", in HashMap iteration
            // order.
            String userIds = "-1000,";
            for (String key : userIdsMap.keySet()) {
                userIds += key + ",";
            }
            // Always true here, because the seed itself ends with a comma.
            if (userIds.endsWith(",")) {
                userIds = userIds.substring(0, userIds.length() - 1);
            }
            where.append(" and UserId in(" + userIds + ") ");
        }

        // The pinyin text is escaped and then written into the SQL. It matches a pinyin prefix (in
        // upper case) or a substring of the login name or nickname.
        if (user != null && !StringUtils.isEmpty(user.getPinYin())) {
            String pinYin = escapeSqlLiteral(user.getPinYin());
            where.append(" and (pinyin like '" + pinYin.toUpperCase() + "%' or LoginName like '%"
                    + pinYin + "%'" + " or nickName like '%" + pinYin + "%')");
        }
        // An empty teamId or "-1" means no team filter.
        if (!StringUtils.isEmpty(teamId) && !"-1".equals(teamId)) {
            where.append(" and userId in( select userId from userteammap where teamId =? ) ");
            args.add(teamId);
        }
        // A missing order type becomes -1, which keeps the default userid-descending order.
        if (user.getOrderType() == null) {
            user.setOrderType(-1);
        }
        // Only order type 1 sorts in SQL. Types 2 to 5 re-sort in memory below, and any other
        // value keeps userid desc.
        String orderBySql = "order by userid desc";
        if (user.getOrderType() == 1) {
            orderBySql = "order by LoginName asc";
        }
        // Only UserType 2 and 3 are listed; updateUserRole moves users between these two types.
        String sql = "select * from user where 1=1 " + where.toString() + " and UserType in(2,3) " + orderBySql;
        JdbcTemplateUtil<User> jtu = new JdbcTemplateUtil<User>();
        // The whole result is loaded unpaged, because some sort orders use derived values that
        // only exist after this loop.
        List<User> resList = jtu.queryForList(jt_cloud, sql, User.class, args.toArray());
        for (int i = 0; i < resList.size(); i++) {
            User resultUser = resList.get(i);
            // Two count queries run per user: how many resources the user is granted, and how many
            // non-default teams the user belongs to.
            String sqlResCount = "select count(*) from userresmap where UserId=" + resultUser.getId();
            int resCount = jt_cloud.queryForInt(sqlResCount);
            resultUser.setResCount(resCount);
            String sqlTeamCount = "select count(*) from userteammap where UserId=" + resultUser.getId() + " and TeamId not in (select teamId from TEAM where TeamType=1)";
            resultUser.setTeamCount(jt_cloud.queryForInt(sqlTeamCount));

            // 查找用户资源，并计算剩余空间
            for (ResourceManagement rm : resourceList) {
                // A personal space resource is matched by ResType 2 and a name equal to the login
                // name, which is how saveUser(User) names it.
                if (2 == rm.getResType() && rm.getResName().equals(resultUser.getLoginName())) {
                    resultUser.setSpaceLimit(rm.getSpaceLimit());
                    resultUser.setSpaceUsed(rm.getSpaceUsed());
                    resultUser.setEncrypt(rm.getEncrypt());
                    resultUser.setSpaceUnit(rm.getSpaceUnit());
                    String leftSpace = "0";
                    Double leftSpaceNum = 0.5;
                    // SpaceUsed is in bytes and is converted into the resource's unit. Example:
                    // limit 10 G with 2147483648 bytes used gives 2.0 G used, so "8.00" and 8.0
                    // remain.
                    if (rm.getSpaceUsed() > 0) {
                        if (rm.getSpaceUnit().equals("G")) {
                            double gValue = rm.getSpaceUsed()/1024.0/1024/1024;
                            DecimalFormat df =  new  DecimalFormat( "0.00" );
                            double leftSpaceG = rm.getSpaceLimit()-gValue;
                            // An exact zero gives "0", and a negative remainder (over quota) is
                            // clamped to "0" just below.
                            if (leftSpaceG==0) {
                                leftSpace = "0";
                                leftSpaceNum = 0.0;
                            }else {
                                leftSpace = df.format(leftSpaceG);
                                // The number is parsed back from the two-decimal text, so the
                                // sorts use the same rounding as the display.
                                leftSpaceNum = Double.valueOf(df.format(leftSpaceG));
                            }
                            if (leftSpaceG<0) {
                                leftSpace = "0";
                                leftSpaceNum = 0.0;
                            }
                        }else if (rm.getSpaceUnit().equals("M")) {
                            double mValue = rm.getSpaceUsed()/1024.0/1024;
                            DecimalFormat mdf =  new  DecimalFormat( "0.00" );
                            double leftSpaceM = rm.getSpaceLimit()-mValue;
                            if (leftSpaceM==0) {
                                leftSpace = "0";
                                leftSpaceNum = 0.0;
                            }else {
                                leftSpace = mdf.format(leftSpaceM);
                                leftSpaceNum = Double.valueOf(mdf.format(leftSpaceM));
                            }
                            if (leftSpaceM<0) {
                                leftSpace = "0";
                                leftSpaceNum = 0.0;
                            }
                        }else {
                            leftSpace = "0";
                            leftSpaceNum = 0.0;
                        }
                    }else {
                        // Nothing used: the text shows the full limit, and -1.0 marks the case, so
                        // these users sort below every used account (0.0 or more) when ordering by
                        // free space.
                        leftSpace = rm.getSpaceLimit().toString();
                        leftSpaceNum = -1.0;
                    }
                    resultUser.setLeftSpace(leftSpace);
                    resultUser.setLeftSpaceNum(leftSpaceNum);
                }
            }
        }
        // 表下空间降序排列
        if (user.getOrderType() == 2) {
            // Order type 2: most free space first, by leftSpaceNum.
            Collections.sort(resList, new Comparator<User>() {
                @Override
                public int compare(User o1, User o2) {
                    return o2.getLeftSpaceNum().compareTo(o1.getLeftSpaceNum());
                }
            });
        }
        // 表下空间升序排列
        if (user.getOrderType() == 3) {
            // Order type 3: least free space first, by leftSpaceNum.
            Collections.sort(resList, new Comparator<User>() {
                @Override
                public int compare(User o1, User o2) {
                    return o1.getLeftSpaceNum().compareTo(o2.getLeftSpaceNum());
                }
            });
        }
        // 加密降序排列
        if (user.getOrderType() == 4) {
            // Order type 4: descending by encrypt flag.
            Collections.sort(resList, new Comparator<User>() {
                @Override
                public int compare(User o1, User o2) {
                    return o2.getEncrypt().compareTo(o1.getEncrypt());
                }
            });
        }
        // 绑定降序排列
        if (user.getOrderType() == 5) {
            // Order type 5: descending by bindingMac.
            Collections.sort(resList, new Comparator<User>() {
                @Override
                public int compare(User o1, User o2) {
                    return o2.getBindingMac().compareTo(o1.getBindingMac());
                }
            });
        }
        // 分页
        PaginationUtil<User> paginUtil = new PaginationUtil<User>();
        // Paging is applied to the in-memory list after sorting, so the page follows the chosen
        // order.
        List<User> pageList = paginUtil.getListByLimit(resList, offset, maxRow);

        // Same filter as the list query, without ordering, so count equals the unpaged result
        // size.
        String countSql = "select count(*) from user where 1=1 " + where.toString() + " and UserType in(2,3) ";
        Integer count = jt_cloud.queryForInt(countSql, args.toArray());
        // The caller gets "count" (total matches) and "result" (the current page).
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("count", count);
        map.put("result", pageList);
        return map;
    }

    /**
     * 获得子部门中的用户
     *
     * @param team        将要获得了用户的部门
     * @param userIdsMap  缓存的部门用户
     * @param loginUserId 登陆用户
     * @param defTeamId   默认部门ID
     */
    private void getChildUserIds(Team team, Map<String, String> userIdsMap, String loginUserId, Integer defTeamId) {

        // Walks the subteams depth first. It adds every member of each child team except the
        // logged-in user and skips default-team keys, then recurses into grandchildren. It relies
        // on the child lists forming a tree.
        for (Team childTeam : team.getChildGroupList()) {
            for (String key : GlobalCache.userTeamMap.keySet()) {
                String childUserId = key.split("_")[0];
                String childTeamId = key.split("_")[1];
                if ((defTeamId.intValue() + "").equals(childTeamId)) { // 默认部门内容过滤
                    continue;
                }
                if ((childTeam.getId().intValue() + "").equals(childTeamId) && !loginUserId.equals(childUserId)) {
                    userIdsMap.put(childUserId, null);
                }
            }
            if (childTeam.getChildGroupList().size() > 0) {
                getChildUserIds(childTeam, userIdsMap, loginUserId, defTeamId);
            }
        }
    }

    /**
     * Updates an existing user by merge, then copies encrypt, space limit and space unit onto the
     * user's first personal resource row. A null bindingMac is stored as 0, and refCache also
     * refreshes the cached user.
     */
    public void saveUser(User user, boolean refCache) throws Exception {
        if (user.getBindingMac() == null) {
            user.setBindingMac(0);
        }
        this.sessionFactory.getCurrentSession().merge(user);
        // 更新资源表中的加密选项
        String resourceSql = "select * from resource where ResOwner=" + user.getId() + " and ResType=2";
        JdbcTemplateUtil<ResourceManagement> jtu = new JdbcTemplateUtil<ResourceManagement>();
        List<ResourceManagement> resourceList = jtu.queryForList(this.jt_cloud, resourceSql, ResourceManagement.class);
        if (resourceList.size() > 0) {
            ResourceManagement rm = resourceList.get(0);
            // A null encrypt flag is written as 0.
            if (user.getEncrypt() == null) {
                rm.setEncrypt(0);
            } else {
                rm.setEncrypt(user.getEncrypt());
            }
            rm.setSpaceLimit(user.getSpaceLimit());
            rm.setSpaceUnit(user.getSpaceUnit());
            this.sessionFactory.getCurrentSession().merge(rm);
        }
        if (refCache) {
            this.cacheService.refUserCache(user);
        }
    }

    /**
     * Generic filtered search with param as criteria, ordered by id descending. A null param
     * becomes an empty map, i.e. no filter. The result map is whatever HibernateUtils returns.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Map getUserRes(Map<String, Object> param, int offset, int maxRow) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, String> orderMap = new HashMap<String, String>();
        orderMap.put("id", "desc");
        if (param == null) {
            param = new HashMap<String, Object>();
        }
        HibernateUtils<User> hibernateUtils = new HibernateUtils<User>();

        map = hibernateUtils.getSearchResult(this.sessionFactory, param, null, orderMap, offset, maxRow, User.class);
        return map;

    }

    /**
     * Same kind of search ordered by id ascending, returning only the list. Unlike getUserRes,
     * param is passed through without a null check.
     */
    @SuppressWarnings("unchecked")
    public List<User> getUserList(Map<String, Object> param, int offset, int maxRow) throws Exception {
        Map<String, String> orderMap = new HashMap<String, String>();
        orderMap.put("id", "asc");
        HibernateUtils<User> hibernateUtils = new HibernateUtils<User>();

        return hibernateUtils.getList(this.sessionFactory, param, null, orderMap, offset, maxRow, User.class);
    }

    /**
     * Counts with the same criteria as getUserList(Map, ...). The Long count is narrowed to int.
     */
    public int getUserListCount(Map<String, Object> param) throws Exception {
        HibernateUtils<User> hibernateUtils = new HibernateUtils<User>();
        Long count = hibernateUtils.getListCount(this.sessionFactory, param, null, User.class);
        return count.intValue();
    }

    /**
     * Creates a user: saves the entity, creates the personal space resource, grants permission 7
     * on it, puts the user in the default team, and makes the directory. A null bindingMac
     * defaults to 0 and a null isLDAP to 1.
     */
    public void saveUser(User user) throws Exception {
        if (user.getBindingMac() == null) {
            user.setBindingMac(0);
        }
        if (user.getIsLDAP() == null) {
            user.setIsLDAP(1);
        }
        // Save must come first, because the generated user id is used as ResOwner and in the SQL
        // below.
        this.sessionFactory.getCurrentSession().save(user);
        // Personal directory path: default resource path, then UserRes, then the login name.
        // delUser rebuilds the same path.
        String privateResource = GlobalCache.options.getDefaultResPath() + "/" + "UserRes" + "/" + user.getLoginName();
        ResourceManagement resManage = new ResourceManagement();
        resManage.setResName(user.getLoginName());
        resManage.setResPath(privateResource);
        // 用户空间资源
        resManage.setResType(2);
        resManage.setResOwner(user.getId());
        resManage.setSpaceUsed(0L);
        resManage.setSpaceLimit(user.getSpaceLimit());
        resManage.setSpaceUnit(user.getSpaceUnit());
        Integer encrypt = user.getEncrypt();
        if (encrypt == null) {
            encrypt = 0;
        }
        resManage.setEncrypt(encrypt);
        // The resource is saved before the grant insert, so its generated id is available.
        this.sessionFactory.getCurrentSession().save(resManage);
        // Permission 7 is the same value updateUserTeamRole gives role-2 team members.
        String sql = "insert into userresmap(UserId,ResourceId,Permission)values(" + user.getId() + "," + resManage.getId() + ",7)";
        this.jt_cloud.execute(sql);

        // 默认群组
        String defaultTeamSql = "select TeamID from TEAM where TeamType=1";
        List<Map<String, Object>> defaultTeamList = jt_cloud.queryForList(defaultTeamSql);
        // Without a default team the new user is left with no team row.
        if (defaultTeamList != null && defaultTeamList.size() > 0) {
            Map<String, Object> defaultTeamMap = defaultTeamList.get(0);
            String insertTeamMapSql = "insert into userTeammap (USERID,TEAMID,ROLE)VALUES(" + user.getId() + "," + defaultTeamMap.get("TeamID") + ",0)";
            this.jt_cloud.update(insertTeamMapSql);
        }
        // The directory is created only if it is missing; the result of mkdirs is not checked.
        File file = new File(privateResource);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Deletes a user in a fixed order: log entry, UDP notice, grants, team links to the personal
     * resource, personal resource, memberships, stats, shares, user row, then files. An unknown id
     * returns quietly with nothing logged.
     */
    public void delUser(String userId, boolean delResFromDisc, List<String> logTargetList) throws Exception {

        User user = this.getUserById(userId);
        if (user == null) {
            return;
        }
        // Log detail format: login name, three commas, then the localized delete message followed
        // by the login name.
        String detail = user.getLoginName() + ",,," + PropertiesTools.getLangProperties("delUser", PropertiesTools.getConfigProperties("langType")) + user.getLoginName();
        logTargetList.add(detail);
        UdpReceive.deleteUser(user.getLoginName());

        String delResMapSql = "delete from userresmap where userId=" + userId;
        this.jt_cloud.update(delResMapSql);
        // 删除个人资源
        String resourceSql = "select * from resource where ResOwner=" + user.getId() + " and ResType=2";
        JdbcTemplateUtil<ResourceManagement> jtu = new JdbcTemplateUtil<ResourceManagement>();
        List<ResourceManagement> resourceList = jtu.queryForList(this.jt_cloud, resourceSql, ResourceManagement.class);
        // Team links to the personal resource are removed before the resource row itself.
        if (resourceList.size() > 0) {
            ResourceManagement rm = resourceList.get(0);
            String delTeamResMapSql = "delete from teamresmap where resourceId=" + rm.getId();
            this.jt_cloud.update(delTeamResMapSql);
        }

        String delResourceSql = "delete from resource where ResType=2 and ResOwner=" + userId;
        this.jt_cloud.update(delResourceSql);

        String delTeamMapSql = "delete from userTeammap where userId=" + userId;
        this.jt_cloud.update(delTeamMapSql);

        String delUserStatSql = "delete from userstat where UserId=" + userId;
        this.jt_cloud.update(delUserStatSql);
        // 删除分享信息
        User deluser = getUserById(userId);
        if (deluser != null) {
            String delShareSql = "delete from share where owner=?";
            this.jt_cloud.update(delShareSql, deluser.getLoginName());
        }

        String sql = "delete from user where userId=" + userId;
        this.jt_cloud.update(sql);
        // 是否从磁盘删除用户资源目录
        if (delResFromDisc) {
            String filePath = GlobalCache.options.getDefaultResPath() + "/" + "UserRes" + "/" + user.getLoginName();
            File file = new File(filePath);
            FileUtil.delDir(file);
            // 删除回收站中的目录
            String path = GlobalCache.options.getDefaultResPath() + "/" + "RecycleBin" + "/" + user.getLoginName();
            File f = new File(path);
            FileUtil.delDir(f);
            this.sRecyService.delete(null, user.getLoginName());
        } else {
            String filePath = GlobalCache.options.getDefaultResPath() + "/" + "UserRes" + "/" + user.getLoginName();
            File file = new File(filePath);
            FileUtil.delPublicFile(file);
        }
    }

    /**
     * Clears the stored Mac for the user in userstat.
     */
    public void resetUserMac(String userId) throws Exception {
        String sql = "update userstat set Mac='' where UserId=" + userId;
        this.jt_cloud.update(sql);
    }

    /**
     * Sets the password to the MD5 hash of a fixed default and sets FirstLogin=1.
     */
    public void resetUserPwd(String userId) throws Exception {
        String resPwd = MD5Encryption.encryptMD5("123456");
        String sql = "update user set password='" + resPwd + "',FirstLogin=1 where UserId=" + userId;
        this.jt_cloud.update(sql);
    }

    /**
     * Returns null for an empty id, and throws NumberFormatException for a non-numeric one.
     * Otherwise it loads the entity and overlays encrypt and space fields from the user's first
     * personal resource.
     */
    public User getUserById(String id) throws Exception {
        if (!StringUtils.isEmpty(id)) {
            User user = (User) this.sessionFactory.getCurrentSession().get(User.class, new Integer(id));
            String resourceSql = "select * from resource where ResOwner=" + id + " and ResType=2";
            JdbcTemplateUtil<ResourceManagement> jtu = new JdbcTemplateUtil<ResourceManagement>();
            List<ResourceManagement> resourceList = jtu.queryForList(this.jt_cloud, resourceSql, ResourceManagement.class);
            if (resourceList.size() > 0) {
                ResourceManagement rm = resourceList.get(0);
                user.setEncrypt(rm.getEncrypt());
                user.setSpaceLimit(rm.getSpaceLimit());
                user.setSpaceUsed(rm.getSpaceUsed());
                user.setSpaceUnit(rm.getSpaceUnit());
            }
            return user;
        }
        return null;
    }

    /**
     * Stores the given password value unchanged, whereas resetUserPwd hashes its value. Nothing
     * happens when the id is null.
     */
    public void editPwdUser(User user) throws Exception {
        if (user.getId() != null) {
            String sql = "update user set Password=?" + " where UserID=" + user.getId();
            this.jt_cloud.update(sql, user.getPassword());
        }
    }

    /**
     * Returns name and role for each of the user's team memberships. With none, it returns one
     * placeholder named by the initTeamName config with role 0. The list is then padded with empty
     * Team objects to at least 8; for example, 3 memberships get 5 blanks.
     */
    public List<Team> getTeamListByUser(String id) throws Exception {
        String sql = "select t1.role,t2.* from userTeammap as t1, TEAM as t2 where t1.TeamId=t2.TeamId and t1.userId=" + id;
        List<Map<String, Object>> list = this.jt_cloud.queryForList(sql);
        List<Team> teamList = new ArrayList<Team>();
        if (list != null && list.size() > 0) {
            for (Map<String, Object> map : list) {
                Team team = new Team();
                team.setTeamName((String) map.get("TeamName"));
                team.setRole((Integer) map.get("role"));
                teamList.add(team);
            }
        } else {// 没有部门时赋默认的绝对部门
            Team team = new Team();
            team.setTeamName(PropertiesTools.getConfigProperties("initTeamName"));
            team.setRole(0);
            teamList.add(team);
        }
        while (teamList.size() < 8) {
            Team team = new Team();
            teamList.add(team);
        }
        return teamList;
    }

    /**
     * Counts resource rows of any type with this name. Personal resources carry the login name, so
     * a non-zero result means the name is taken among resources.
     */
    public int getUserCountByName(String userName) throws Exception {
        String sql = "select count(*) from resource where resName=?";
        return this.jt_cloud.queryForInt(sql, userName);
    }

    /**
     * Counts user rows with exactly this login name.
     */
    public int getUserIsExits(String userName) throws Exception {
        String sql = "select count(*) from user where LoginName=?";
        return this.jt_cloud.queryForInt(sql, userName);
    }

    /**
     * Only users of type 0, 1 or 3 with isStop=0 are found, so type-2 users return null. The first
     * match is returned.
     */
    public User getUserByName(String userName) throws Exception {
        String sql = "select * from user where loginname='" + escapeSqlLiteral(userName) + "' and userType in (0,1,3) and isStop=0";
        JdbcTemplateUtil<User> jtu = new JdbcTemplateUtil<User>();
        List<User> list = jtu.queryForList(this.jt_cloud, sql, User.class);
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Doubles each backslash and each single quote so the value can sit inside a quoted SQL
     * literal. Example: O'Brien becomes O''Brien and a\b becomes a\\b. Null is returned as null.
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Lists each resource granted to the user with its permission, remembering the owner team of
     * each team resource (ResType 1). For those teams it adds every ancestor team as a read-only
     * entry (type 5, permission 1), then pads the list to at least 8 entries.
     */
    public List<ResourceManagement> getUserResListByUser(String userId) {
        String sql = "select t1.Permission,t2.* from userresmap as t1, `resource` as t2 where t1.ResourceID=t2.ResourceID and t1.userId=" + userId;
        List<Map<String, Object>> list = this.jt_cloud.queryForList(sql);
        List<ResourceManagement> rsList = new ArrayList<ResourceManagement>();

        String sql1 = "select t2.* from userTeammap as t1, TEAM as t2 where t1.TeamId=t2.TeamId and t1.userId=" + userId;
        this.jt_cloud.queryForList(sql1);
        Map<Integer, String> teamIdMap = new HashMap<Integer, String>();// 此次查询到的部门ID
        if (list != null && list.size() > 0) {
            for (Map<String, Object> map : list) {
                ResourceManagement rm = new ResourceManagement();
                rm.setResType((Integer) map.get("ResType"));
                rm.setResName((String) map.get("ResName"));
                rm.setUserPermission((Integer) map.get("Permission"));
                rm.setResOwner((Integer) map.get("ResOwner"));
                if (rm.getResType() == 1) {
                    Integer teamId = rm.getResOwner();
                    teamIdMap.put(teamId, teamId+"");
                }
                rsList.add(rm);
            }
        }
        Map<String,String> addedParentTeamMap = new HashMap<String,String>();
        // 查找此次查询用户部门所有父部门， 并显示为只读模式
        for(String teamId:teamIdMap.values()){
            Map<String, Team> teamMap = GlobalCache.groupMap;  //全局部门对象
            if (teamMap.containsKey(teamId)) {
                Team team = teamMap.get(teamId);
                while(team.getParentId()!=null && teamMap.containsKey(team.getParentId()+"")){
                    team = teamMap.get(team.getParentId()+"");   //父部门
                    //父部门去重
                    if (!teamIdMap.containsKey(team.getId()) && !addedParentTeamMap.containsKey(team.getTeamName())) {
                        ResourceManagement rm = new ResourceManagement();
                        rm.setResType(5);
                        rm.setResName(team.getTeamName());
                        rm.setUserPermission(1);
                        rsList.add(rm);
                        addedParentTeamMap.put(team.getTeamName(), team.getId()+"");
                    }
                }
            }
        }

        while (rsList.size() < 8) {
            ResourceManagement rm = new ResourceManagement();
            rsList.add(rm);
        }
        return rsList;
    }

    @SuppressWarnings("unused")
    private void setChildTeamRes(List<Map<String, Object>> teamList, List<ResourceManagement> rsList) {
        for (Map<String, Object> map : teamList) {
            String teamResSql = "select t1.Permission,t2.* from teamresmap as t1,`resource` as t2 where t1.ResourceID=t2.ResourceID and teamId=" + (Integer) map.get("TeamId");
            List<Map<String, Object>> teamResList = this.jt_cloud.queryForList(teamResSql);
            if (teamResList != null && teamResList.size() > 0) {
                for (Map<String, Object> teamResMap : teamResList) {
                    ResourceManagement rm = new ResourceManagement();
                    rm.setResType((Integer) teamResMap.get("ResType"));
                    rm.setResName((String) teamResMap.get("ResName"));
                    rm.setUserPermission((Integer) teamResMap.get("Permission"));
                    rsList.add(rm);
                }
            }
        }
    }

    /**
     * val holds comma-separated id_type_permission entries, for example "12_0_7,5_1_1". Type 0
     * means id is a resource id; type 1 means id is a team whose resource is looked up. Entries
     * without three parts are skipped. Only new grants are logged; existing ones just get the new
     * permission.
     */
    public void saveUserResource(String userId, String val, List<String> targetNameList) throws Exception {
        if (StringUtils.isEmpty(val)) {
            return;
        }
        String[] arr = val.split(",");
        for (int i = 0; i < arr.length; i++) {
            if (!StringUtils.isEmpty(arr[i])) {
                String[] column = arr[i].split("_");
                if (column.length == 3) {
                    if (column[1].equals("0")) {// 公共资源
                        String updateSql = "update userresmap set permission=? where UserId=? and ResourceId=?";
                        // Update-then-insert: zero affected rows means no grant yet, so one is
                        // inserted with URTag 5.
                        int c = this.jt_cloud.update(updateSql, column[2], userId, column[0]);
                        if (c == 0) {
                            String sql = "insert into userresmap (UserId,ResourceId,permission,URTag)VALUES(?,?,?,5)";
                            this.jt_cloud.update(sql, userId, column[0], column[2]);
                            // Building the log text needs the user in userIdCacheMap and the
                            // resource in resourceMap; otherwise the lookup returns null and this
                            // line throws.
                            String info = PropertiesTools.getLangProperties("log_give", PropertiesTools.getConfigProperties("langType")) + PropertiesTools.getLangProperties("log_user", PropertiesTools.getConfigProperties("langType")) + GlobalCache.userIdCacheMap.get(Integer.parseInt(userId)).getLoginName()
                                    + PropertiesTools.getLangProperties("log_distri", PropertiesTools.getConfigProperties("langType")) + PropertiesTools.getLangProperties("publicres", PropertiesTools.getConfigProperties("langType"))
                                    + GlobalCache.resourceMap.get(new Integer(column[0])).getResName() + " " + PropertiesTools.getLangProperties("log_perm", PropertiesTools.getConfigProperties("langType"))
                                    + PropertiesTools.getLangProperties("permission" + column[2], PropertiesTools.getConfigProperties("langType"));
                            // Detail format: login name, resource name, localized permission, full
                            // info text, joined by commas.
                            String detail = GlobalCache.userIdCacheMap.get(new Integer(userId)).getLoginName() + "," + GlobalCache.resourceMap.get(new Integer(column[0])).getResName() + "," + PropertiesTools.getLangProperties("permission" + column[2], PropertiesTools.getConfigProperties("langType")) + "," + info;
                            targetNameList.add(detail);
                        }
                    } else if (column[1].equals("1")) { // 团队资源
                        // A team without a resource is skipped silently.
                        ResourceManagement rm = this.teamService.getResourceByGroupid(new Integer(column[0]));
                        if (rm != null) {
                            String updateSql = "update userresmap set permission=? where UserId=? and ResourceId=?";
                            int c = this.jt_cloud.update(updateSql, column[2], userId, rm.getId());
                            if (c == 0) {
                                // For team resources the tag depends on the logged-in user's role
                                // over that team, via getTagByTeamID.
                                int urTag = getTagByTeamID(column[0]);
                                String sql = "insert into userresmap (UserId,ResourceId,permission,URTag)VALUES(?,?,?,?)";
                                this.jt_cloud.update(sql, userId, rm.getId(), column[2], urTag);
                                String info = PropertiesTools.getLangProperties("log_give", PropertiesTools.getConfigProperties("langType")) + PropertiesTools.getLangProperties("log_user", PropertiesTools.getConfigProperties("langType")) + GlobalCache.userIdCacheMap.get(Integer.parseInt(userId)).getLoginName()
                                        + PropertiesTools.getLangProperties("log_distri", PropertiesTools.getConfigProperties("langType")) + PropertiesTools.getLangProperties("teamres", PropertiesTools.getConfigProperties("langType"))
                                        + GlobalCache.resourceMap.get(new Integer(rm.getId())).getResName() + " " + PropertiesTools.getLangProperties("log_perm", PropertiesTools.getConfigProperties("langType"))
                                        + PropertiesTools.getLangProperties("permission" + column[2], PropertiesTools.getConfigProperties("langType"));
                                String detail = GlobalCache.userIdCacheMap.get(new Integer(userId)).getLoginName() + "," + GlobalCache.resourceMap.get(new Integer(rm.getId())).getResName() + "," + PropertiesTools.getLangProperties("permission" + column[2], PropertiesTools.getConfigProperties("langType")) + "," + info;
                                targetNameList.add(detail);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one key per non-personal grant: first segment id_type, then a fixed numeric
     * separator, the name, a second separator and the permission. Public resources use the
     * resource id and team resources the owner team id, matching the id_type form that
     * delUserResource and setUserResPermission parse. Other types add an empty string.
     */
    public List<String> getUserAllRes(User user) throws Exception {
        String sql = "select t1.*,t2.Permission,t2.URTag from resource t1,userresmap t2 where t1.ResourceID=t2.ResourceID and ResType<>2 and t2.UserId=" + user.getId();
        List<Map<String, Object>> list = this.jt_cloud.queryForList(sql);
        List<String> resKeyList = new ArrayList<String>();
        for (Map<String, Object> map : list) {
            Integer resType = (Integer) map.get("ResType");
            Integer resId = (Integer) map.get("ResourceID");
            Integer permission = (Integer) map.get("Permission");
            Integer ownId = (Integer) map.get("ResOwner");
            String resName = (String) map.get("ResName");
            Integer urTag = (Integer) map.get("URTag");
            String tmpStr = "";
            if (resType == 0) {// 公共资源 , 0是公共，1是团队，2是个人
                tmpStr = resId + "_" + resType + "1416557476638" + resName + "1416557476637" + permission;
            } else if (resType == 1) {
                tmpStr = ownId + "_" + resType + "1416557476638" + resName + "1416557476637" + permission;
            }
            resKeyList.add(tmpStr);
        }
        return resKeyList;
    }

    /**
     * option is id_type. For type 1 the id is a team, resolved to its resource, and the method
     * returns quietly if there is none. For type 0 the id is the resource itself. Any other type
     * does nothing.
     */
    public void delUserResource(String userId, String option, List<String> targetNameList) throws Exception {
        String[] column = option.split("_");
        if (column.length != 2) {
            return;
        }
        String id = column[0];
        String type = column[1];
        if ("1".equals(type)) {
            ResourceManagement rm = this.teamService.getResourceByGroupid(new Integer(column[0]));
            if (rm == null) {
                return;
            }
            String sql = "delete from userresmap where userId=" + userId + " and ResourceId=" + rm.getId();
            this.jt_cloud.update(sql);
            String info = PropertiesTools.getLangProperties("userLog2", PropertiesTools.getConfigProperties("langType")) + PropertiesTools.getLangProperties("log_user", PropertiesTools.getConfigProperties("langType"))
                    + GlobalCache.userIdCacheMap.get(new Integer(userId)).getLoginName() + PropertiesTools.getLangProperties("log_de", PropertiesTools.getConfigProperties("langType"))
                    + PropertiesTools.getLangProperties("log_res", PropertiesTools.getConfigProperties("langType")) + GlobalCache.resourceMap.get(rm.getId()).getResName();
            // Detail format: login name, resource name, empty permission field, info.
            String detail = GlobalCache.userIdCacheMap.get(new Integer(userId)).getLoginName() + "," + GlobalCache.resourceMap.get(rm.getId()).getResName() + ",," + info;
            targetNameList.add(detail);
        } else if ("0".equals(type)) {
            String sql = "delete from userresmap where userId=" + userId + " and ResourceId=" + id;
            this.jt_cloud.update(sql);
            String info = PropertiesTools.getLangProperties("userLog2", PropertiesTools.getConfigProperties("langType")) + PropertiesTools.getLangProperties("log_res", PropertiesTools.getConfigProperties("langType"))
                    + GlobalCache.resourceMap.get(new Integer(id)).getResName() + PropertiesTools.getLangProperties("log_de", PropertiesTools.getConfigProperties("langType"))
                    + PropertiesTools.getLangProperties("log_user", PropertiesTools.getConfigProperties("langType")) + GlobalCache.userIdCacheMap.get(new Integer(userId)).getLoginName();
            String detail = GlobalCache.userIdCacheMap.get(new Integer(userId)).getLoginName() + "," + GlobalCache.resourceMap.get(new Integer(id)).getResName() + ",," + info;
            targetNameList.add(detail);
        }
    }

    /**
     * val holds comma-separated teamId_role entries. Each one upserts the membership (new rows get
     * UTTag and a log entry) and makes sure the user holds a permission-1 grant on the team's
     * resource. Afterwards the default-team rule is reapplied and all user roles are recomputed.
     */
    public void saveUserTeam(String userId, String val, List<String> targetList) throws Exception {

        String[] arr = val.split(",");

        for (int i = 0; i < arr.length; i++) {
            if (!StringUtils.isEmpty(arr[i])) {
                String[] column = arr[i].split("_");
                if (column.length == 2) {
                    String id = column[0];
                    String role = column[1];
                    // Existing memberships only get the new role here; their UTTag is unchanged
                    // and no log entry is written.
                    String updateSql = "update UserTeamMap set role=" + role + " where userId=" + userId + " and teamId=" + id;
                    int c = this.jt_cloud.update(updateSql);

                    if (c == 0) {
                        int utTag = getTagByTeamID(id);
                        String insertSql = "INSERT INTO UserTeamMap (UserId,TeamId,Role,UTTag)VALUES(" + userId + "," + id + "," + role + ","+utTag+")";
                        this.jt_cloud.update(insertSql);
                        String info = PropertiesTools.getLangProperties("log_jiang", PropertiesTools.getConfigProperties("langType")) + PropertiesTools.getLangProperties("log_user", PropertiesTools.getConfigProperties("langType"))
                                + GlobalCache.userIdCacheMap.get(new Integer(userId)).getLoginName() + PropertiesTools.getLangProperties("log_distri", PropertiesTools.getConfigProperties("langType"))
                                + PropertiesTools.getLangProperties("log_give", PropertiesTools.getConfigProperties("langType")) + GlobalCache.groupMap.get(id).getTeamName() + PropertiesTools.getLangProperties("log_team", PropertiesTools.getConfigProperties("langType"))
                                + " " + PropertiesTools.getLangProperties("log_role", PropertiesTools.getConfigProperties("langType")) + PropertiesTools.getLangProperties("log_wei", PropertiesTools.getConfigProperties("langType"))
                                + PropertiesTools.getLangProperties("role" + role, PropertiesTools.getConfigProperties("langType"));
                        String detail = GlobalCache.userIdCacheMap.get(new Integer(userId)).getLoginName() + "," + GlobalCache.groupMap.get(id).getTeamName() + "," + PropertiesTools.getLangProperties("role" + role, PropertiesTools.getConfigProperties("langType")) + "," + info;
                        targetList.add(detail);
                    }

                    String resSql = "SELECT * FROM resource WHERE RESOWNER=" + id + " and resType=1 limit 1";
                    List<Map<String, Object>> resList = this.jt_cloud.queryForList(resSql);
                    Integer resid = null;
                    if (resList != null && resList.size() > 0) {
                        Map<String, Object> resMap = resList.get(0);
                        resid = (Integer) resMap.get("ResourceID");
                    }
                    // 向用户资源表中增加当前部门的资源ID
                    if (resid != null) {
                        // This update leaves values unchanged and is run only for its row count:
                        // zero means the user has no grant on the team resource yet.
                        String updateResMapSql = "UPDATE userresmap set userId=" + userId + " where userId=" + userId + " and ResourceID=" + resid;
                        int uc = this.jt_cloud.update(updateResMapSql);
                        if (uc == 0) {
                            int urTag = getTagByTeamID(id);
                            this.jt_cloud.update("INSERT INTO userresmap (UserID,ResourceID,Permission,URTag) VALUE (" + userId + "," + resid + ",1,"+urTag+")");
                        }
                    }
                }
            }
        }
        // 在为用户分配部门后，需要删除默认部门
        String countSql = "select count(*) from UserTeamMap where UserId=" + userId + " and TeamId not in( select TeamId from Team where TeamType=1)";
        int count = this.jt_cloud.queryForInt(countSql);
        if (count > 0) {
            // 用户部门其他的还有，就把默认部门删除
            String delSql = "delete from UserTeamMap where userId=" + userId + " and TeamId in( select TeamId from Team where TeamType=1)";
            this.jt_cloud.update(delSql);
        } else {
            // 没有就分配进去

            String sql = "select TeamId from Team where TeamType=1";
            List<Map<String, Object>> teamList = this.jt_cloud.queryForList(sql);
            if (teamList != null && teamList.size() > 0) {
                Integer teamId = (Integer) teamList.get(0).get("TeamId");
                String insertSql = "INSERT INTO UserTeamMap (UserId,TeamId,Role)VALUES(" + userId + "," + teamId + ",0)";
                this.jt_cloud.update(insertSql);
            }
        }
        // Roles may have changed, so user types are recomputed for everyone.
        updateUserRole();
    }

    /**
     * Removes one membership, logs it, drops the user's grant on that team's resource, reapplies
     * the default-team rule and recomputes user roles. The log needs the team in groupMap under
     * its string id.
     */
    public void delUserTeam(String userId, String id, List<String> targetList) throws Exception {
        String delSql = "delete from UserTeamMap where userId=" + userId + " and teamId=" + id;
        this.jt_cloud.update(delSql);
        String info = PropertiesTools.getLangProperties("log_user", PropertiesTools.getConfigProperties("langType")) + GlobalCache.userIdCacheMap.get(new Integer(userId)).getLoginName()
                + PropertiesTools.getLangProperties("sys_loginout", PropertiesTools.getConfigProperties("langType")) + PropertiesTools.getLangProperties("log_team", PropertiesTools.getConfigProperties("langType"))
                + GlobalCache.groupMap.get(id).getTeamName();
        String detail = GlobalCache.userIdCacheMap.get(new Integer(userId)).getLoginName() + "," + GlobalCache.groupMap.get(id).getTeamName() + ",," + info;
        targetList.add(detail);

        // Counted after the delete, so the count reflects the remaining non-default teams.
        String countSql = "select count(*) from UserTeamMap where UserId=" + userId + " and TeamId not in( select TeamId from Team where TeamType=1)";
        int count = this.jt_cloud.queryForInt(countSql);

        //删除部门的身份后，也要移除此部门的资源
        String resSql = "SELECT * FROM resource WHERE RESOWNER=" + id + " and resType=1 limit 1";
        List<Map<String, Object>> resList = this.jt_cloud.queryForList(resSql);
        Integer resid = null;
        if (resList != null && resList.size() > 0) {
            Map<String, Object> resMap = resList.get(0);
            resid = (Integer) resMap.get("ResourceID");
        }
        // 移除此部门的资源
        if (resid != null) {
            String delResUserMapSql = "delete from userresmap where userId="+userId+" and ResourceID="+resid;
            this.jt_cloud.update(delResUserMapSql);
        }

        if (count > 0) {
            // 还有别的部门，就把默认部门删除
            String delSql1 = "delete from UserTeamMap where userId=" + userId + " and TeamId in( select TeamId from Team where TeamType=1)";
            this.jt_cloud.update(delSql1);
        } else {

            // 没有部门了，就添加默认部门

            String sql = "select TeamId from Team where TeamType=1";
            List<Map<String, Object>> teamList = this.jt_cloud.queryForList(sql);
            if (teamList != null && teamList.size() > 0) {
                Integer teamId = (Integer) teamList.get(0).get("TeamId");
                String insertSql = "INSERT INTO UserTeamMap (UserId,TeamId,Role)VALUES(" + userId + "," + teamId + ",0)";
                this.jt_cloud.update(insertSql);
            }
        }
        updateUserRole();
    }

    /**
     * Returns a key for each non-default team membership: team id, a fixed separator, team name,
     * another separator, role. These are the same separators used in getUserAllRes.
     */
    public List<String> getUserGroupList(String id) {
        String sql = "select t1.*,t2.TeamName from UserTeamMap t1, team t2 where t1.teamId=t2.teamId and t2.teamType<>1 and t1.UserId=" + id;
        List<Map<String, Object>> list = this.jt_cloud.queryForList(sql);
        List<String> teamKeyList = new ArrayList<String>();
        for (Map<String, Object> map : list) {
            String teamName = (String) map.get("TeamName");
            Integer teamId = (Integer) map.get("TeamId");
            Integer role = (Integer) map.get("role");
            String key = teamId + "1416557476638" + teamName + "1416557476637" + role;
            teamKeyList.add(key);
        }
        return teamKeyList;
    }

    /**
     * Recomputes types for all users. First every type-3 user is reset to 2, then every user with
     * a non-zero role in any team becomes type 3 with role_ids 41. Example: roles in rows for
     * users 4, 4 and 8 give "4,4,8"; the duplicate is harmless.
     */
    public void updateUserRole() throws Exception {
        String sql = "select * from userteammap where role<>0";
        List<Map<String, Object>> list = this.jt_cloud.queryForList(sql);
        String userIds = "";
        for (Map<String, Object> map : list) {
            Integer userId = (Integer) map.get("UserId");
            userIds += userId + ",";
        }
        if (userIds.endsWith(",")) {
            userIds = userIds.substring(0, userIds.length() - 1);
        }

        // The reset has to run before the promotion, or users who lost their last role would stay
        // type 3.
        String initUserTypeSql = "update user set userType=2 where userType=3";
        this.jt_cloud.update(initUserTypeSql);
        if (!StringUtils.isEmpty(userIds)) {
            
            String updateUserSql = "update user set userType=3,role_ids=41 where UserId in(" + userIds + ")";
            this.jt_cloud.update(updateUserSql);
        }

    }
    
    /**
     * Sets role and UTTag on an existing membership; no membership row is inserted if missing. It
     * then sets the user's grant on the team's resource to permission 7 for role "2" and 1
     * otherwise, inserting the grant if absent.
     */
    public void updateUserTeamRole(String userId,String role,String teamId)throws Exception {
        
        Integer tag = getTagByTeamID(teamId);
        String updateSql = "update UserTeamMap set role=" + role + ",UTTag="+tag+" where userId=" + userId + " and teamId=" + teamId;
        this.jt_cloud.update(updateSql);
        
        
        String resSql = "SELECT * FROM resource WHERE RESOWNER=" + teamId + " and resType=1 limit 1";
        List<Map<String, Object>> resList = this.jt_cloud.queryForList(resSql);
        Integer resid = null;
        if (resList != null && resList.size() > 0) {
            Map<String, Object> resMap = resList.get(0);
            resid = (Integer) resMap.get("ResourceID");
        }
        if (resid != null) {
            String permission = "1";
            if (role.equals("2")) {
                permission = "7";
            }
            String updateSql1 = "update userresmap set permission="+permission+",URTag="+tag+" where UserId=" + userId + " and ResourceId=" + resid;
           int uc = this.jt_cloud.update(updateSql1);
           if (uc==0) {
               this.jt_cloud.update("INSERT INTO userresmap (UserID,ResourceID,Permission,URTag) VALUE (" + userId + "," + resid + ","+permission+","+tag+")");
        }
        }
    }

    /**
     * resId is id_type or id_1_0 and needs at least two parts. Type 0 updates a public grant with
     * URTag 5. For type 1, a third part "0" means the id is a resource id; otherwise it is a team
     * id. Only existing grants are updated, but the log entry is added regardless.
     */
    public void setUserResPermission(String userId, String perId, String resId, List<String> targetNameList) throws Exception {
        String[] column = resId.split("_");
        if (column[1].equals("0")) { // 公共资源
             String updateSql = "update userresmap set permission=" + perId + ",URTag=5" + " where UserId=" + userId + " and ResourceId=" + column[0];
            this.jt_cloud.update(updateSql);

            String info = PropertiesTools.getLangProperties("log_jiang", PropertiesTools.getConfigProperties("langType")) + PropertiesTools.getLangProperties("log_user", PropertiesTools.getConfigProperties("langType"))
                    + GlobalCache.userIdCacheMap.get(new Integer(userId)).getLoginName() + PropertiesTools.getLangProperties("log_de", PropertiesTools.getConfigProperties("langType"))
                    + PropertiesTools.getLangProperties("publicres", PropertiesTools.getConfigProperties("langType")) + GlobalCache.resourceMap.get(new Integer(column[0])).getResName() + PropertiesTools.getLangProperties("title_permission", PropertiesTools.getConfigProperties("langType"))
                    + PropertiesTools.getLangProperties("log_modify", PropertiesTools.getConfigProperties("langType")) + PropertiesTools.getLangProperties("permission" + perId, PropertiesTools.getConfigProperties("langType"));
            String detail = GlobalCache.userIdCacheMap.get(new Integer(userId)).getLoginName() + "," + GlobalCache.resourceMap.get(new Integer(column[0])).getResName() + "," + PropertiesTools.getLangProperties("permission" + perId, PropertiesTools.getConfigProperties("langType")) + "," + info;
            targetNameList.add(detail);
        } else if (column[1].equals("1")) {// 团队资源
            // This placeholder is always replaced by one of the two lookups below.
            ResourceManagement rm = new ResourceManagement();
            if (column.length == 3 && column[2].equals("0")) {
                rm = this.resourceManagementService.getResourceById(column[0]);
            } else {
                rm = this.teamService.getResourceByGroupid(new Integer(column[0]));
            }
            if (rm != null) {
                int urTag = 5;
                // Public resources keep tag 5. Team resources take the logged-in user's tag over
                // the owning team.
                if (rm.getResType()==0) {
                    urTag = 5;
                }
                else if (rm.getResType()==1) {
                    urTag = getTagByTeamID(rm.getResOwner().toString());
                }
                String updateSql = "update userresmap set permission=" + perId + ",URTag="+urTag+" where UserId=" + userId + " and ResourceId=" + rm.getId();
                this.jt_cloud.update(updateSql);

                String info = PropertiesTools.getLangProperties("log_jiang", PropertiesTools.getConfigProperties("langType")) + PropertiesTools.getLangProperties("log_user", PropertiesTools.getConfigProperties("langType"))
                        + GlobalCache.userIdCacheMap.get(new Integer(userId)).getLoginName() + PropertiesTools.getLangProperties("log_de", PropertiesTools.getConfigProperties("langType"))
                        + PropertiesTools.getLangProperties("teamres", PropertiesTools.getConfigProperties("langType")) + GlobalCache.resourceMap.get(new Integer(rm.getId())).getResName() + PropertiesTools.getLangProperties("title_permission", PropertiesTools.getConfigProperties("langType"))
                        + PropertiesTools.getLangProperties("log_modify", PropertiesTools.getConfigProperties("langType")) + PropertiesTools.getLangProperties("permission" + perId, PropertiesTools.getConfigProperties("langType"));
                String detail = GlobalCache.userIdCacheMap.get(new Integer(userId)).getLoginName() + "," + GlobalCache.resourceMap.get(new Integer(rm.getId())).getResName() + "," + PropertiesTools.getLangProperties("permission" + perId, PropertiesTools.getConfigProperties("langType")) + "," + info;
                targetNameList.add(detail);
            }
        }
    }

    /**
     * Returns the user ids of a team as map keys with null values, used as a set. An empty teamId
     * gives an empty map.
     */
    public Map<Integer, String> getUserByTeamId(String teamId) throws Exception {
        Map<Integer, String> map = new HashMap<Integer, String>();
        if (StringUtils.isEmpty(teamId)) {
            return map;
        }
        String sql = "select userId from userteammap where teamId =" + teamId;
        List<Map<String, Object>> list = this.jt_cloud.queryForList(sql);
        for (Map<String, Object> rowMap : list) {
            Integer userId = (Integer) rowMap.get("UserId");
            map.put(userId, null);
        }
        return map;

    }

    /**
     * Counts users whose UserType is 2 or higher.
     */
    public int getAllUserCount() throws Exception {
        String sql = "select count(*) from user where UserType>=2";
        int count = this.jt_cloud.queryForInt(sql);
        return count;
    }
    
    //判断当前登录用户的权限tag
    public int getUserTag(){
        // Example: type 0 or 1 gives 0, type 3 gives 2, and type 2 or any type above 3 gives 5.
        int urTag=0;
        User userLogin = (User) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        if (userLogin.getUserType() < 2) {
            urTag = 0;
        } else if (userLogin.getUserType() == 3) {
            urTag=2;
        } else {
            urTag=5;
        }
        return urTag;
    }
    
    //根据部门ID判断当前登录用户的权限tag
    public int getTagByTeamID(String teamId) {
        // Type below 2 gives 0. A type-3 principal with roleIds "41" gets 1 if teamId is a team
        // (or a descendant of one) where they hold role 1, else 2 for role 2, else 5. Everyone
        // else gets 5. teamId is compared as text, so "07" would not match team 7.
        int tTag = 5;
        User userLogin = (User) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        if (userLogin.getUserType() < 2) {
            tTag = 0;
        } else if (userLogin.getUserType() == 3 && userLogin.getRoleIds().equals("41")) { // 部门管理员
            String sql1 = "SELECT teamid FROM userteammap WHERE role=1 AND userid=" + userLogin.getId();
            String sql2 = "SELECT teamid FROM userteammap WHERE role=2 AND userid=" + userLogin.getId();
            Map<String, String> childMap1 = new HashMap<String, String>();
            Map<String, String> childMap2 = new HashMap<String, String>();
            List<Map<String, Object>> list = this.jt_cloud.queryForList(sql1);
            // Any exception, such as a team missing from groupTreeMap, is printed, and the tag
            // found so far is returned.
            try {
                if (list.size() > 0) {
                    for (Map<String, Object> map : list) {
                        Integer tId = (Integer) map.get("TeamId");
                        childMap1.put(tId.toString(), null);
                        Team team = GlobalCache.groupTreeMap.get(tId);
                        if (team.getChildGroupList().size() > 0) {
                            getAllChildbyTeamId(team, childMap1);
                        }
                    }
                    for (String key : childMap1.keySet()) {
                        if (key.equals(teamId)) {
                            tTag = 1;
                            break;
                        }
                    }
                    // Role-2 teams are only checked when no role-1 match was found, so role 1 wins
                    // for a team covered by both.
                    if (tTag==5) {
                        List<Map<String, Object>> list2 = this.jt_cloud.queryForList(sql2);
                        for (Map<String, Object> map : list2) {
                            Integer tId = (Integer) map.get("TeamId");
                            childMap2.put(tId.toString(), null);
                            Team team = GlobalCache.groupTreeMap.get(tId);
                            if (team.getChildGroupList().size() > 0) {
                                getAllChildbyTeamId(team, childMap2);
                            }
                        }
                        for (String key : childMap2.keySet()) {
                            if (key.equals(teamId)) {
                                tTag = 2;
                                break;
                            }
                        }
                    }
                }else {
                    List<Map<String, Object>> list2 = this.jt_cloud.queryForList(sql2);
                    for (Map<String, Object> map : list2) {
                        Integer tId = (Integer) map.get("TeamId");
                        childMap2.put(tId.toString(), null);
                        Team team = GlobalCache.groupTreeMap.get(tId);
                        if (team.getChildGroupList().size() > 0) {
                            getAllChildbyTeamId(team, childMap2);
                        }
                    }                  
                    for (String key : childMap2.keySet()) {
                        if (key.equals(teamId)) {
                            tTag = 2;
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            tTag = 5;
        }
        return tTag;
    }
    
    /**
     * Adds the string ids of all descendants of team, but not the team itself, depth first.
     * Example: team 4 with child 9 and grandchild 12 adds "9" and "12".
     */
    public void getAllChildbyTeamId(Team team,Map<String,String>childMap)throws Exception{
        for (Team childTeam : team.getChildGroupList()) {
            childMap.put(childTeam.getId().toString(), null);
            if (childTeam.getChildGroupList().size() > 0) {
                getAllChildbyTeamId(childTeam,childMap);
            }
        }
    }


}
