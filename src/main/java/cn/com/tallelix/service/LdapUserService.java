/*
 * Synchronizes local user accounts with an LDAP directory, which may be Active Directory or
 * OpenLDAP. getoptions turns the stored domain name, IP, port and account into the base DN, host
 * URL and bind DN used for binding. getLDAPList binds, searches and returns normalized users.
 * saveLdap and the scheduled delOrAddLdapUser match those users case-insensitively against
 * GlobalCache.userNameCacheMap, update DN and nickname through jt_cloud, and create missing
 * accounts while the authorized user limit allows; delOrAddLdapUser also deletes LDAP-flagged
 * accounts the directory no longer returns. Both finish with cacheService.cacheUser so the cache
 * reflects the direct SQL updates.
 */
package cn.com.tallelix.service;

import base.GlobalCache;
import base.util.JdbcTemplateUtil;
import base.util.StringUtils;

import cn.com.tallelix.po.Authorize;
import cn.com.tallelix.po.Options;
import cn.com.tallelix.po.User;
import cn.com.tallelix.util.SpecialCrypter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Resource;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.hibernate.SessionFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class LdapUserService {
    @Resource
    private SessionFactory sessionFactory;
    @Resource
    private CacheService cacheService;
    @Resource
    private TeamService teamService;
    @Resource
    UserService userService;
    @Resource
    private ResourceManagementService resourceManagementService;
    @Resource
    private AuthorizeService authorizeService;
    /**
     * Runs the direct UPDATE USER statements and the options lookup; changes made through it reach
     * GlobalCache only when cacheService.cacheUser reloads.
     */
    @Resource
    private JdbcTemplate jt_cloud;

    /**
     * 获取LDAP用户
     *
     * @param options LDAP
     */
    public List<User> getLDAPList(Options options) throws Exception {
        // Stays null when options is null, and the method then returns an empty list rather than
        // null.
        List<User> list = null;
        if (options != null) {
            Properties env = new Properties();
            String searchBase = "";
            // getoptions rewrites baseDN, host and userDN on the caller's object, so the bind
            // below uses values derived from domain name, IP, port and account.
            options = getoptions(options);
            env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
            env.put("java.naming.security.authentication", "simple");
            env.put("java.naming.security.principal", options.getUserDN());
            env.put("java.naming.security.credentials", options.getLdapPassword());
            env.put("java.naming.provider.url", options.getHost());
            LdapContext ctx = new InitialLdapContext(env, null);
            SearchControls searchCtls = new SearchControls();
            searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            String searchFilter = "";
            String[] returnedAtts = null;
            // ad 用户 登录名：userPrincipalName 用户全称：name
            if (options.getIsOpenLdap() == 0) {
                searchFilter = "(&(objectCategory=person)(objectClass=user)(name=*))";
                returnedAtts = new String[] { "userPrincipalName", "name" };
            } else {// openLdap 用户 登录名：cn
                searchFilter = "uid=*";
                returnedAtts = new String[] { "cn" };
            }
            searchCtls.setReturningAttributes(returnedAtts);
            list = new ArrayList<User>();
            if (StringUtils.isNotEmpty(options.getOu())) {
                // Each comma-separated entry is one OU path written from top to bottom with '|'
                // separators, and the loop reverses it into DN order: 'Sales|East' gives
                // 'ou=East,ou=Sales,' followed by baseDN. Each path is searched on its own, so a
                // user under two listed paths appears twice.
                String[] ouArr = options.getOu().split(",");
                for (String ou : ouArr) {
                    StringBuffer ouStr = new StringBuffer();
                    String[] str = ou.split("\\|");
                    for (int i = 1; i < str.length + 1; i++) {
                        ouStr.append("ou=").append(str[str.length - i]).append(",");
                    }
                    searchBase = ouStr + options.getBaseDN();
                    NamingEnumeration<SearchResult> answer = ctx.search(searchBase, searchFilter, searchCtls);
                    while (answer.hasMoreElements()) {
                        User user = new User();
                        SearchResult sr = answer.next();
                        // The full DN is recorded before attributes are read; a user whose
                        // attributes come back null is never added.
                        user.setUserDn(sr.getNameInNamespace());
                        Attributes Attrs = sr.getAttributes();
                        if (Attrs != null) {
                            try {
                                for (NamingEnumeration ne = Attrs.getAll(); ne.hasMore(); ) {
                                    Attribute Attr = (Attribute) ne.next();
                                    String attributeID = Attr.getID().toString();
                                    NamingEnumeration e = Attr.getAll();
                                    while (e.hasMore()) {
                                        // userPrincipalName (AD) or cn (OpenLDAP) becomes the
                                        // login name and AD's name becomes the nickname; for a
                                        // multi-valued attribute every value is read and the last
                                        // one wins.
                                        if (attributeID.equals("userPrincipalName") || attributeID.equals("cn")) {
                                            user.setLoginName(e.next().toString());
                                        } else if (attributeID.equals("name")) {
                                            user.setNickname(e.next().toString());
                                        }
                                    }
                                }
                                // Added only after all attributes were read; a NamingException
                                // while reading skips this user and the search goes on.
                                list.add(user);
                            } catch (NamingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // With no OU configured, the whole tree under baseDN is searched once.
                searchBase = options.getBaseDN();
                NamingEnumeration<SearchResult> answer = ctx.search(searchBase, searchFilter, searchCtls);
                while (answer.hasMoreElements()) {
                    SearchResult sr = answer.next();
                    User user = new User();
                    Attributes Attrs = sr.getAttributes();
                    user.setUserDn(sr.getNameInNamespace());
                    if (Attrs != null) {
                        try {
                            for (NamingEnumeration ne = Attrs.getAll(); ne.hasMore(); ) {
                                Attribute Attr = (Attribute) ne.next();
                                String attributeID = Attr.getID().toString();
                                NamingEnumeration e = Attr.getAll();
                                while (e.hasMore()) {
                                    if (attributeID.equals("userPrincipalName") || attributeID.equals("cn")) {
                                        user.setLoginName(e.next().toString());
                                    } else if (attributeID.equals("name")) {
                                        user.setNickname(e.next().toString());
                                    }
                                }
                            }
                            list.add(user);
                        } catch (NamingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            ctx.close();
        }
        List<User> resList = new ArrayList<User>();
        if (list != null) {
            for (User u : list) {
                // Entries lacking a login name or a DN are dropped here.
                if (StringUtils.isNotEmpty(u.getLoginName()) && StringUtils.isNotEmpty(u.getUserDn())) {
                    // 登录名
                    String uName = u.getLoginName();
                    if (uName.indexOf("@") > -1) {
                        u.setLoginName(uName.substring(0, uName.indexOf("@")));
                    }
                    // 为Null则取登录名
                    if (StringUtils.isEmpty(u.getNickname())) {
                        u.setNickname(u.getLoginName());
                    }
                    resList.add(u);
                }
            }
        }
        return resList;
    }

    /**
     * 直接生成账户
     */
    public int saveLdap(Options options) throws Exception {
        // Returns 2 when options is null or a connection field is missing, and 1 otherwise; bind
        // and search failures propagate as exceptions from getLDAPList.
        int result = 1;
        if (options == null) {
            return 2;
        } else {
            if (StringUtils.isEmpty(options.getIp()) || StringUtils.isEmpty(options.getPort() + "") || StringUtils.isEmpty(options.getDomainName()) || StringUtils.isEmpty(options.getLdapAccounts()) || StringUtils.isEmpty(options.getLdapPassword())) {
                return 2;
            }
        }
        // Counted once up front and incremented locally, so the limit check also counts accounts
        // created earlier in this loop. With limit 100 and 98 existing users, two new accounts are
        // created and later directory users are skipped.
        int userCount = userService.getAllUserCount();
        Authorize authorize = authorizeService.getAuthByKeyId();
        List<User> list = this.getLDAPList(options);
        Map<String, User> temMap = new HashMap<String, User>();
        // Keys are lower-cased login names of every cached user, LDAP or local, so a directory
        // user matching a local account by name updates that account instead of creating a new
        // one.
        for (User userTemp : GlobalCache.userNameCacheMap.values()) {
            temMap.put(userTemp.getLoginName().toLowerCase(), userTemp);
        }
        if (list != null) {
            for (User user : list) {
                String userName = user.getLoginName().toLowerCase();
                // 根据集合判断key是否存在
                if (temMap.containsKey(userName)) {
                    System.out.println(" same user : " + user.getLoginName());
                    User ldUser = (User) temMap.get(userName);
                    String sqlStr = "";
                    // The DN is written only if the local account has none, so an existing DN is
                    // never overwritten; the nickname is rewritten whenever it differs.
                    if (StringUtils.isEmpty(ldUser.getUserDn())) {
                        sqlStr = "UPDATE USER SET user_dn=? WHERE loginname=?";
                        jt_cloud.update(sqlStr, user.getUserDn(), ldUser.getLoginName());
                    }
                    if (!user.getNickname().equals(ldUser.getNickname())) {
                        sqlStr = "UPDATE USER SET nickname=? WHERE loginname=?";
                        jt_cloud.update(sqlStr, user.getNickname(), ldUser.getLoginName());
                    }
                } else {
                    if (authorize.getUserLimit() > userCount) {
                        this.setSaveLdapUser(user);
                        userCount++;
                    }
                }
            }
            // Reloads the user cache because the UPDATE statements above went straight to the
            // database.
            cacheService.cacheUser();
        } else {
            return 2;
        }
        return result;
    }

    /**
     * 直接生成账户
     */
    private void setSaveLdapUser(User user) throws Exception {
        // New LDAP accounts get the default space quota and unit from GlobalCache.options, are
        // active and unencrypted, have user type 2, and are flagged for first login.
        user.setSpaceLimit(GlobalCache.options.getDefaultUserSpace());
        user.setSpaceUnit(GlobalCache.options.getUserSpaceUnit());
        user.setEncrypt(0);
        user.setUserType(2);
        user.setIsStop(0);
        char[] arr = user.getLoginName().toCharArray();
        String pinyinName = "";
        // Builds initials. A character that chineseFormatPinyin leaves unchanged is kept
        // upper-cased, a converted one adds the first letter of its pinyin, and an empty
        // conversion adds nothing; 'ab' gives 'AB'.
        for (int i = 0; i < arr.length; i++) {
            String word = arr[i] + "";
            String pinyin = StringUtils.chineseFormatPinyin(word);
            if (word.equals(pinyin)) {
                pinyinName = pinyinName + pinyin.toUpperCase();
            } else if (!StringUtils.isEmpty(pinyin)) {
                pinyinName = pinyinName + pinyin.substring(0, 1);
            }
        }
        user.setPinYin(pinyinName);
        user.setFirstLogin(1);
        // isLDAP 2 is the marker delOrAddLdapUser and delLdapUser use to pick out directory-synced
        // accounts.
        user.setIsLDAP(2);// ldap
        userService.saveUser(user);
        // Saved to the database first, then added to the user cache.
        cacheService.refUserCache(user);
    }

    /**
     * Scheduled sync. It takes the first options row and does nothing unless ifLDAP is 1. Every
     * exception is printed and swallowed; a failure in getLDAPList happens before any change, so a
     * failed bind or search leaves all accounts as they were.
     */
    public void delOrAddLdapUser() {
        try {
            Options options = null;
            JdbcTemplateUtil<Options> jtu = new JdbcTemplateUtil<Options>();
            String sql = "select * from options limit 1";
            List<Options> optionList = (List<Options>) jtu.queryForList(jt_cloud, sql, Options.class);
            if (null != optionList) {
                if (optionList.size() > 0) {
                    options = optionList.get(0);
                }
            }
            int userCount = userService.getAllUserCount();
            Authorize authorize = authorizeService.getAuthByKeyId();
            // 如果配置了LDAP 则根据LDAP定时同步，没有配置则按全部都没有做处理
            if (options != null) {
                if ((options.getIfLDAP() + "").equals("1")) {
                    options = getoptions(options);
                    SpecialCrypter.getInstance().init();
                    // The stored LDAP password is encrypted, so SpecialCrypter is initialized and
                    // the password decrypted before getLDAPList binds with it; saveLdap uses the
                    // password it is given instead.
                    options.setLdapPassword(SpecialCrypter.decrypt(options.getLdapPassword()));

                    // ldap用户列表
                    List<User> list = this.getLDAPList(options);
                    // 已同步的用户， LDap ，放入容器 匹配已存在，不存在删除
                    Map<String, User> tmpMap = new HashMap<String, User>();
                    // tmpMap starts as every LDAP-flagged account; matched directory users are
                    // removed from it below, so what remains afterwards is the set to delete.
                    for (User user : GlobalCache.userNameCacheMap.values()) {
                        if (null != user.getIsLDAP()) {
                            if (user.getIsLDAP() == 2) {
                                tmpMap.put(user.getLoginName().toLowerCase(), user);
                            }
                        }
                    }
                    // 所有用户储存集合
                    Map<String, User> allMap = new HashMap<String, User>();
                    // allMap covers every account, so a directory user whose name a local account
                    // already has is neither created nor deleted.
                    for (User userTemp : GlobalCache.userNameCacheMap.values()) {
                        allMap.put(userTemp.getLoginName().toLowerCase(), userTemp);
                    }

                    if (list != null) {
                        for (User user : list) {
                            String userName = user.getLoginName().toLowerCase();
                            // 根据集合判断key是否存在
                            if (tmpMap.containsKey(userName)) {
                                User ldUser = (User) tmpMap.get(userName);
                                String sqlStr = "";
                                if (StringUtils.isEmpty(ldUser.getUserDn())) {
                                    sqlStr = "UPDATE USER SET user_dn=? WHERE loginname=?";
                                    jt_cloud.update(sqlStr, user.getUserDn(), ldUser.getLoginName());
                                }
                                if (!user.getNickname().equals(ldUser.getNickname())) {
                                    sqlStr = "UPDATE USER SET nickname=? WHERE loginname=?";
                                    jt_cloud.update(sqlStr, user.getNickname(), ldUser.getLoginName());
                                }
                                // Removing the match keeps this account out of the deletion pass.
                                tmpMap.remove(userName);
                            } else {
                                // 防止域内有重复用户
                                if (!allMap.containsKey(userName)) {
                                    if (authorize.getUserLimit() > userCount) {
                                        this.setSaveLdapUser(user);
                                        userCount++;
                                    }
                                }

                            }
                        }

                        // 要删除的用户
                        List<String> targetNameList = new ArrayList<String>();
                        // Every LDAP-flagged account the directory did not return is deleted,
                        // which means all of them when the search returned no users.
                        if (tmpMap.size() > 0) {
                            for (User user : tmpMap.values()) {
                                String userId = user.getId() + "";

                                // The login name is read from the ID cache before deletion, and
                                // both cache entries for the account are then removed.
                                String userName = GlobalCache.userIdCacheMap.get(new Integer(userId)).getLoginName();
                                userService.delUser(userId,false,targetNameList);
                                cacheService.delUserCacheByUserName(userName);
                                cacheService.delUserCacheByUserId(new Integer(userId));
                            }
                        }
                    }
                    // Runs after the updates, creations and deletions above, so the cache reflects
                    // all of them.
                    cacheService.cacheUser();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除LDAP用户
     */
    public void delLdapUser() throws Exception {
        // Deletes every LDAP-flagged account, whatever the directory holds.
        userService.getAllUserList();
        // 已同步的用户， LDap ，放入容器 匹配已存在，不存在删除
        Map<String, User> tmpMap = new HashMap<String, User>();
        for (User user : GlobalCache.userNameCacheMap.values()) {
            if (null != user.getIsLDAP()) {
                if (user.getIsLDAP() == 2) {
                    // Keys here are not lower-cased; the map only gathers the accounts to iterate,
                    // each under its own login name.
                    tmpMap.put(user.getLoginName(), user);
                }
            }
        }

        // 要删除的用户
        List<String> targetNameList = new ArrayList<String>();
        if (tmpMap.size() > 0) {
            for (User user : tmpMap.values()) {
                String userId = user.getId() + "";
                userService.delUser(userId, false,targetNameList);
                cacheService.delUserCacheByUserName(user.getLoginName());
                cacheService.delUserCacheByUserId(new Integer(userId));
            }
        }
    }

    /**
     * LDAP连通性测试
     */
    public int getTestConnLdap(Options options) {
        // Returns 2 for missing options or fields, 1 when a simple bind with the derived user DN
        // succeeds, and 0 when the bind throws.
        int result = 0;
        if (options != null) {
            if (StringUtils.isEmpty(options.getIp()) || StringUtils.isEmpty(options.getPort() + "") || StringUtils.isEmpty(options.getDomainName()) || StringUtils.isEmpty(options.getLdapAccounts()) || StringUtils.isEmpty(options.getLdapPassword())) {
                return 2;
            }
            options = getoptions(options);
            Hashtable env = new Hashtable();
            env.put(Context.SECURITY_AUTHENTICATION, "simple"); // LDAP访问安全级别(none,simple,strong)
            env.put(Context.SECURITY_PRINCIPAL, options.getUserDN()); // 用户名
            env.put(Context.SECURITY_CREDENTIALS, options.getLdapPassword()); // 密码
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, options.getHost());// LDAP访问地址
            try {
                // Opening the context performs the bind, so success here confirms host, port, DN
                // and password; the context is closed at once.
                DirContext ctx = new InitialDirContext(env);
                ctx.close();
                result = 1;
            } catch (NamingException err) {
                err.printStackTrace();
                return result;
            }
        } else {
            result = 2;
        }
        return result;
    }

    /**
     * LDAP连通性测试 登录
     */
    public int getTestConnLdapByLogin(Options options) {
        // Same result codes as getTestConnLdap, but getoptions is not applied, so options must
        // already carry userDN and host; bind errors are not printed.
        int result = 0;
        if (options != null) {
            if (StringUtils.isEmpty(options.getIp()) || StringUtils.isEmpty(options.getPort() + "") || StringUtils.isEmpty(options.getDomainName()) || StringUtils.isEmpty(options.getLdapAccounts()) || StringUtils.isEmpty(options.getLdapPassword())) {
                return 2;
            }
            Hashtable env = new Hashtable();
            env.put(Context.SECURITY_AUTHENTICATION, "simple"); // LDAP访问安全级别(none,simple,strong)
            env.put(Context.SECURITY_PRINCIPAL, options.getUserDN()); // 用户名
            env.put(Context.SECURITY_CREDENTIALS, options.getLdapPassword()); // 密码
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, options.getHost());// LDAP访问地址
            try {
                DirContext ctx = new InitialDirContext(env);
                ctx.close();
                result = 1;
            } catch (NamingException err) {
                return result;
            }
        } else {
            result = 2;
        }
        return result;
    }

    /**
     * 数据封装
     */
    private Options getoptions(Options options) {
        // A null options is returned unchanged.
        if (options != null) {
            String baseDN = "";
            // A domain with two or more labels gives one DC component per label, e.g.
            // 'corp.example.com' gives 'DC=corp,DC=example,DC=com'; a single-label domain leaves
            // baseDN empty.
            if (options.getDomainName().split("\\.").length > 1) {
                for (String dc : options.getDomainName().split("\\.")) {
                    baseDN = baseDN + "DC=" + dc + ",";
                }
                if (StringUtils.isNotEmpty(baseDN)) {
                    baseDN = baseDN.substring(0, (baseDN.length() - 1));
                }
            }
            options.setBaseDN(baseDN);
            String ldapURL = "LDAP://" + options.getIp() + ":" + options.getPort();
            options.setHost(ldapURL);
            // The bind DN is the configured account followed by baseDN, e.g. 'CN=svc,CN=Users'
            // gives 'CN=svc,CN=Users,DC=corp,DC=example,DC=com'; with an empty baseDN it ends in a
            // bare comma. The values are recomputed from the inputs on each call, so applying this
            // twice gives the same result.
            String userDN = (options.getLdapAccounts()) + "," + baseDN;
            options.setUserDN(userDN);
        }
        return options;
    }

    /**
     * Prints 20 minus a small value with two decimals: 19.992957... formats as '19.99' under
     * DecimalFormat's default half-even rounding, and that text is then parsed back into a Double.
     */
    public static void main(String[] args) {
        double gValue = 0.007042868062853813;
        try {
            DecimalFormat df = new DecimalFormat("#.00");
            double ls = 20 - gValue;

            System.out.print(df.format(ls));
            Double ddd = Double.valueOf(df.format(ls));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
