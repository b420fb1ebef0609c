/*
 * Backs the option settings pages: the basic page, saving the basic settings, a directory-tree
 * picker for choosing paths, the extended (LDAP, recycle, history, domain) page with its save, and
 * an LDAP connection test. GlobalCache.options is the shared state; when it exists, the save
 * handlers change that cached object in place, persist it through optionService, and then ask
 * cacheService to reload. When nothing is cached, the save handlers fill in defaults on the
 * submitted form object and save that instead. The AJAX handlers answer with short status codes
 * written straight to the response: "1" for success, with "2", "3" or the raw LDAP test result
 * otherwise. If the saved resource path changes, restartService stops and starts a system service
 * with the net command.
 */
package cn.com.tallelix.web.controller;

import base.GlobalCache;
import base.util.PropertiesTools;

import cn.com.tallelix.po.Menu;
import cn.com.tallelix.po.Options;
import cn.com.tallelix.po.User;
import cn.com.tallelix.service.CacheService;
import cn.com.tallelix.service.LdapUserService;
import cn.com.tallelix.service.MenuService;
import cn.com.tallelix.service.OptionService;
import cn.com.tallelix.service.UserService;
import cn.com.tallelix.util.SpecialCrypter;
import cn.com.tallelix.vo.Tree;
import cn.com.tallelix.web.form.Form;

import com.individual.common.utils.ParamUtils;
import com.individual.common.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.log4j.Logger;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 基本配置控制器类
 */ 
@Controller
@SuppressWarnings("unchecked")
@RequestMapping("/option")
public class OptionController {

    @Resource
    private OptionService optionService; // 基本配置表业务实现类

    @Resource
    private CacheService cacheService; // 获取业务层接口缓存层

    @Resource
    private LdapUserService ldapUserService; // LDAP用户业务实现类

    /**
     * Used by saveExtenSet to attach the "ldapUser" menu entry under "userManageTop" or to detach
     * it.
     */
    @Resource
    private MenuService menuService;

    @Resource
    private UserService userService;

    /**
     * Written to only by restartService, which logs the net command output at error level.
     */
    private Logger logger = Logger.getLogger(this.getClass());

    // ID计数器
    private int dirId = 0;

    /**
     * 基础设置方法
     *
     * @param request
     * @param response
     * @param form
     */ 
    @RequestMapping("/ajaxpage")
    public String ajaxpage(HttpServletRequest request,
                           HttpServletResponse response, Form form) {
        User u = (User) SecurityContextHolder.getContext()
                .getAuthentication().getPrincipal();
        // With nothing cached, the page shows a fresh Options filled with the defaults below. That
        // object is not saved or cached here.
        Options opt = GlobalCache.options;

        if (null == opt) {
            opt = new Options();
            opt.setDefaultUserSpace(10); // 个人根目录默认空间大小
            opt.setDefaultTeamSpace(100); // 团队根目录默认空间大小
            opt.setDefaultResSpace(100); // 资源池默认空间大小
            opt.setUserSpaceUnit("G"); // 个人根目录默认空间大小单位
            opt.setResSpaceUnit("G"); // 资源池默认空间大小单位
            opt.setTeamSpaceUnit("G"); // 团队根目录默认空间大小单位
            opt.setDiskChar("U:"); // 默认盘符
            opt.setLogKeepBack(2); // 日志保存最大时间
        }

        // osType is "2" for any os.name not starting with "Windows". It is "1" for Windows or when
        // the property is empty. It goes into the session, not just the request, so it outlives
        // this page.
        String osName = System.getProperty("os.name");
        String osType = "1";
        if (StringUtils.isNotEmpty(osName)) {
            if (!osName.startsWith("Windows")) {
                osType = "2";
            }
        }
        request.getSession().setAttribute("osType", osType);
        request.setAttribute("options", opt);
        return "forward:/optionset/ajaxPage.jsp";
    }

    @RequestMapping("/saveOptions")
    public void saveOptions(HttpServletRequest request,
                            HttpServletResponse response, Form form) {
        // Despite their names, the three *Space parameters carry the unit strings and defaultPanfu
        // carries the disk letter. The numeric sizes come from the bound form options instead.
        String defaultPanfu = ParamUtils.getParameter(request, "defaultPanfu",
                null);
        String defaultResSpace = ParamUtils.getParameter(request,
                "defaultResSpace", null);
        String defaultTeamSpace = ParamUtils.getParameter(request,
                "defaultTeamSpace", null);
        String defaultUserSpace = ParamUtils.getParameter(request,
                "defaultUserSpace", null);
        // oldOption is the cached instance itself, so the setters below change GlobalCache.options
        // before saveOption runs.
        Options oldOption = GlobalCache.options;
        Options opt = form.getOptions();
        List<String> targetNameList = new ArrayList<String>();
        // The log detail starts as three commas. The localized action word ("log_edit" or
        // "log_add") and the "optionSet" label are then appended, and the result is exposed as the
        // targetNameList request attribute.
        String detail = ",,,";

        try {
            if (null != oldOption) {
                // 比对之前的资源池路径是否一致，不一致重启服务
                String oldDefaultResPath = oldOption.getDefaultResPath();
                oldOption.setDiskChar(defaultPanfu);
                oldOption.setUserSpaceUnit(defaultUserSpace);
                oldOption.setTeamSpaceUnit(defaultTeamSpace);
                oldOption.setResSpaceUnit(defaultResSpace);
                oldOption.setDefaultResPath(opt.getDefaultResPath());
                oldOption.setDefaultUserSpace(opt.getDefaultUserSpace());
                oldOption.setDefaultTeamSpace(opt.getDefaultTeamSpace());
                oldOption.setDefaultResSpace(opt.getDefaultResSpace());
                // A missing login stat from the form is stored as 0.
                if (opt.getLoginStat() == null) {
                    oldOption.setLoginStat(0);
                } else {
                    oldOption.setLoginStat(opt.getLoginStat());
                }
                optionService.saveOption(oldOption);
                // Objects.equals treats two nulls as equal, so going from null to a path triggers
                // a restart but null to null does not. The restart runs after the save and before
                // updateResPath.
                if (!Objects.equals(oldDefaultResPath, opt.getDefaultResPath())) {
                    restartService();
                }
                optionService.updateResPath(oldOption);
                detail = detail
                        + PropertiesTools.getLangProperties("log_edit",
                        PropertiesTools.getConfigProperties("langType"))
                        + PropertiesTools.getLangProperties("optionSet",
                        PropertiesTools.getConfigProperties("langType"));
            } else {
                // First save with no cached options: the fixed defaults are recycling on, LDAP
                // off, both auto-clears on and history version 10.
                opt.setDiskChar(defaultPanfu);
                opt.setUserSpaceUnit(defaultUserSpace);
                opt.setTeamSpaceUnit(defaultTeamSpace);
                opt.setResSpaceUnit(defaultResSpace);
                if (opt.getLoginStat() == null) {
                    opt.setLoginStat(0);
                }
                opt.setLoginStat(opt.getLoginStat());
                opt.setIfRecycled(1);
                opt.setIfLDAP(0);
                opt.setAutoClearUser(1);
                opt.setAutoClearRecycled(1);
                opt.setIfHistoryVer(10);
                optionService.saveOption(opt);
                detail = detail
                        + PropertiesTools.getLangProperties("log_add",
                        PropertiesTools.getConfigProperties("langType"))
                        + PropertiesTools.getLangProperties("optionSet",
                        PropertiesTools.getConfigProperties("langType"));
            }

            // Both branches end by reloading the cached options and resource map, so later
            // requests see the saved values.
            cacheService.cacheSysteOptions();
            cacheService.cacheResourceMap();
            // "1" is written before the log list is set. Any exception above answers "2" instead.
            response.getWriter().print("1");
            targetNameList.add(detail);
            request.setAttribute("targetNameList", targetNameList);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                response.getWriter().print("2");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 设置资源池，团队空间，个人空间路径
     *
     * @param request
     * @param response
     * @param form
     */
    @RequestMapping("/setSystemFilePath")
    public String setSystemFilePath(HttpServletRequest request,
                                 HttpServletResponse response, Form form) {
        return "forward:/optionset/selectPath.jsp";
    }

    /**
     * 获取目录节点树
     *
     * @param request
     * @param response
     * @param form
     */
    @RequestMapping("/getDirNodes")
    public void getDirNodes(HttpServletRequest request,
                            HttpServletResponse response, Form form) {
        User u = (User) SecurityContextHolder.getContext()
                .getAuthentication().getPrincipal();
        // With no filePath the handler lists the filesystem roots. Otherwise it lists the
        // immediate subdirectories of filePath, and "id" is the parent node id to attach them to.
        String filePath = ParamUtils.getParameter(request, "filePath", null);
        String parentId = ParamUtils.getParameter(request, "id", null);
        List<Tree> treeList = new ArrayList<Tree>();
        File[] roots = File.listRoots();

        if (StringUtils.isEmpty(filePath)) {
            for (File root : roots) {
                // dirId is an instance field, so ids keep rising across calls instead of
                // restarting at zero. They stay distinct between successive expansions.
                dirId++;
                Tree tree = new Tree();
                tree.setOpen(true);
                // Free space is bytes divided by 1024 three times in integer math. For example,
                // 53,687,091,200 bytes shows as 50 plus "G" and the localized "available" word.
                tree.setName(root.getPath()
                        + "（"
                        + root.getFreeSpace()
                        / 1024
                        / 1024
                        / 1024
                        + "G"
                        + PropertiesTools.getLangProperties("available",
                        PropertiesTools.getConfigProperties("langType"))
                        + "）");
                tree.setId(dirId + "");
                tree.setIsParent(true);
                tree.setFilePath(root.getPath());
                // Roots hang under pId "0", the tree's top level.
                tree.setpId("0");
                treeList.add(tree);
            }
        } else {
            File file = new File(filePath);
            File[] childFiles = file.listFiles();
            // listFiles returns null for a non-directory or on an I/O error. Those cases, a
            // missing path and an empty directory all produce "[]".
            if (file.exists() && childFiles != null && childFiles.length > 0) {
                for (File childFile : childFiles) {
                    // The counter advances for every child, including plain files that are
                    // skipped, so directory ids can have gaps.
                    dirId++;
                    if (childFile.isDirectory()) {
                        Tree tree = new Tree();
                        tree.setOpen(true);
                        tree.setName(childFile.getName());
                        tree.setId(dirId + "");
                        tree.setIsParent(true);
                        // A trailing "/" is added so the path sent back on the next expansion
                        // names the directory itself.
                        tree.setFilePath(childFile.getPath() + "/");
                        tree.setpId(parentId);
                        treeList.add(tree);
                    }
                }
            }
        }

        response.setContentType("text/json;charset=UTF-8");
        String jsonStr = "" + JSONArray.fromObject(treeList).toString() + "";

        try {
            response.getWriter().write(jsonStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取此子节点下所有目录
     *
     * @param root
     * @param dirId
     * @param treeList
     */
    private void getChildDir(File root, String dirId, List<Tree> treeList) {
        // 判断是否存在才执行查询动作
        File files[] = root.listFiles();
        // Ids are built as parent id plus "_" plus a counter that counts directories only. For
        // parent "3", the first two subdirectories get "3_1" and "3_2". Unlike getDirNodes, no
        // filePath is set on these nodes.
        if (root.isDirectory() && files != null && files.length > 0) {
            int fileId = 0;

            for (File file : files) {
                // 如果是文件夹,则得到合法，为其设置属性，并加入到treeList
                if (file.isDirectory()) {
                    fileId++;
                    String thisDirId = dirId + "_" + fileId;

                    Tree tree = new Tree();
                    tree.setOpen(true);
                    tree.setName(file.getName());
                    tree.setId(thisDirId);
                    tree.setpId(dirId);
                    tree.setIsParent(true);
                    treeList.add(tree);
                }
            }
        }
    }

    /**
     * 扩展配置适配
     *
     * @param request
     * @param response
     * @param form
     */
    @RequestMapping("/extenSet")
    public String extenSet(HttpServletRequest request,
                           HttpServletResponse response, Form form) {
        // When options are cached, the normalized domain and decrypted password below are written
        // into the cached instance itself.
        Options opt = GlobalCache.options == null ? new Options() : GlobalCache.options;

        // 对域名进行检测，如果有http://开头，去掉并补上
        String ipOrDomain = opt.getIpOrDomain();
        String domainUrl = "";
        if (ipOrDomain != null && !"".equals(ipOrDomain)) {
            ipOrDomain = ipOrDomain.replaceAll("http://", "");
            domainUrl = "http://" + ipOrDomain;
            opt.setIpOrDomain(domainUrl);
        }

        // 解密ldap用户密码
        if (StringUtils.isNotEmpty(opt.getLdapPassword())) {
            try {
                // The key is initialized before decrypting. If decryption throws, the stored value
                // is left as it was and the page still renders.
                SpecialCrypter.getInstance().init(); // 初始化密钥
                String pwd = SpecialCrypter.decrypt(opt.getLdapPassword());
                opt.setLdapPassword(pwd);
                cacheService.cacheSysteOptions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        request.setAttribute("options", opt);
        request.setAttribute("ipdomain", ipOrDomain);
        return "forward:/optionset/extenSet.jsp";
    }

    /**
     * 保存扩展配置适配
     *
     * @param request
     * @param response
     * @param form
     */
    @RequestMapping("/saveExtenSet")
    public void saveExtenSet(HttpServletRequest request,
                             HttpServletResponse response, Form form) {
        Options oldOption = GlobalCache.options;
        Options opt = form.getOptions();
        // These raw strings are parsed with new Integer further down. A missing or non-numeric
        // value throws, which lands in the outer catch and answers "2". The history value comes
        // from the "ifHistoryVer_" parameter, not the bound form field.
        String autoClearUser = ParamUtils.getParameter(request,
                "autoClearUser", null);
        String autoClearRecycled = ParamUtils.getParameter(request,
                "autoClearRecycled", null);
        String ifHistoryVer = ParamUtils.getParameter(request, "ifHistoryVer_",
                null);
        String logKeepBack = ParamUtils.getParameter(request, "logKeepBack",
                null);

        // 对域名进行匹配，如果没有http://加上
        String ipOrDomain = opt.getIpOrDomain();
        if (ipOrDomain != null && !"".equals(ipOrDomain)) {
            if (ipOrDomain.indexOf("http://") == -1) {
                ipOrDomain = "http://" + ipOrDomain;
            }
            opt.setIpOrDomain(ipOrDomain);
        }

        try {
            // 添加LDAP检测，如果LDAP为开启状态，执行测试并保存；未开启则删除LDAP用户数据
            if (opt.getIfLDAP() == 1) {
                if (opt.getIfLDAP() == 1) {
                    try {
                        // The connection is tested before anything is saved. Any result other than
                        // 1 is written back as is, and the handler stops. An exception during the
                        // test answers "3".
                        int result = ldapUserService.getTestConnLdap(opt);
                        if (result != 1) {
                            response.getWriter().print(result);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            response.getWriter().print("3");
                            return;
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            return;
                        }
                    }
                    // A saveLdap result of 2 aborts with "2". Otherwise the "ldapUser" menu is
                    // moved under "userManageTop".
                    int result = ldapUserService.saveLdap(opt);
                    if (result == 2) {
                        response.getWriter().print("2");
                        return;
                    } else {
                        // 开启ldap用户添加到机构下
                        Menu menuInstance = menuService.getMenuByName("ldapUser");
                        menuInstance.setParentName("userManageTop");
                        menuService.editMenu(menuInstance);
                    }
                }
            } else {
                // 未开启ldap删除ldap用户数据
                Menu menuInstance = menuService.getMenuByName("ldapUser");
                menuInstance.setParentName(null);
                menuService.editMenu(menuInstance);
                ldapUserService.delLdapUser();
            }

            if (oldOption != null) {

                if (opt.getIfRecycled() == 0) {
                    oldOption.setIfRecycled(0);
                } else {
                    oldOption.setIfRecycled(opt.getIfRecycled());
                }

                oldOption.setAutoClearUser(new Integer(autoClearUser));
                oldOption.setAutoClearRecycled(new Integer(autoClearRecycled));

                // A history value of 0 on the form stores 0. Any other value stores the parsed
                // "ifHistoryVer_" parameter.
                if (opt.getIfHistoryVer() == 0) {
                    oldOption.setIfHistoryVer(0);
                } else {
                    oldOption.setIfHistoryVer(new Integer(ifHistoryVer));
                }

                oldOption.setLogKeepBack(new Integer(logKeepBack));
                oldOption.setIsOpenLdap(new Integer(opt.getIsOpenLdap()));

                if (opt.getIfLDAP() == 0) {
                    oldOption.setIfLDAP(0);
                } else {
                    oldOption.setIfLDAP(opt.getIfLDAP());
                }

                if (opt.getStartLink() == null) {
                    oldOption.setStartLink(0);
                } else {
                    oldOption.setStartLink(opt.getStartLink());
                }

                oldOption.setIpOrDomain(opt.getIpOrDomain());
                oldOption.setIp(opt.getIp());
                oldOption.setPort(opt.getPort());
                oldOption.setDomainName(opt.getDomainName());
                oldOption.setLdapAccounts(opt.getLdapAccounts());
                // The key must be initialized before encrypting. A null password on the form
                // leaves the stored one untouched. Otherwise the new one is stored encrypted from
                // its UTF-8 form.
                SpecialCrypter.getInstance().init(); // 初始化密钥
                if (opt.getLdapPassword() != null) {
                    oldOption.setLdapPassword(SpecialCrypter.encrypt(
                            opt.getLdapPassword(), "utf-8"));
                }

                oldOption.setOu(opt.getOu());
                optionService.saveOption(oldOption);
            } else {
                // No cached options: the submitted object is completed with zero defaults for
                // missing flags and saved as the first record.
                if (opt.getIfRecycled() == null) {
                    opt.setIfRecycled(0);
                } else {
                    opt.setIfRecycled(opt.getIfRecycled());
                }

                opt.setAutoClearUser(new Integer(autoClearUser));
                opt.setAutoClearRecycled(new Integer(autoClearRecycled));

                if (opt.getIfHistoryVer() == null) {
                    opt.setIfHistoryVer(0);
                } else {
                    opt.setIfHistoryVer(new Integer(ifHistoryVer));
                }

                opt.setLogKeepBack(new Integer(logKeepBack));

                if (opt.getIfLDAP() == null) {
                    opt.setIfLDAP(0);
                } else {
                    opt.setIfLDAP(opt.getIfLDAP());
                }

                if (opt.getStartLink() == null) {
                    opt.setStartLink(0);
                } else {
                    opt.setStartLink(opt.getStartLink());
                }

                SpecialCrypter.getInstance().init(); // 初始化密钥
                if (opt.getLdapPassword() != null) {
                    opt.setLdapPassword(SpecialCrypter.encrypt(
                            opt.getLdapPassword(), "utf-8"));
                }

                optionService.saveOption(opt);
            }
            // ldap通过检测并保存后再更新缓存
            cacheService.cacheSysteOptions();
            response.getWriter().print("1");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                response.getWriter().print("2");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * LDAP测试连接
     *
     * @param request
     * @param response
     * @param opt
     */
    @RequestMapping("/linkTest")
    public void linkTest(HttpServletRequest request,
                         HttpServletResponse response, Options opt) {

        try {
            // Tests with the Options bound from this request, not the cached ones. The cache is
            // reloaded and the numeric result is printed as is. An exception answers "3".
            int result = ldapUserService.getTestConnLdap(opt);
            cacheService.cacheSysteOptions();
            response.getWriter().print(result);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                response.getWriter().print("3");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 重启更改路径服务
     */
    public void restartService() {
        // Called from saveOptions when the resource path changes. It runs "net stop", waits five
        // seconds, then runs "net start". Each command's standard output is decoded with the
        // charset that PropertiesTools picks for the OS name, and every line is logged.
        Process p;
        BufferedReader in;
        try {
            String osName = System.getProperty("os.name");
            Runtime rt = Runtime.getRuntime();
            p = rt.exec("net stop rfs_serversrv");
            in = new BufferedReader(new InputStreamReader(p.getInputStream(), PropertiesTools.codingBySystem(osName)));
            String output = null;
            logger.error("服务停止信息：");
            while ((output = in.readLine()) != null)
                logger.error(output);
            Thread.sleep(5000); // 进程暂时等待...毫秒
            p = rt.exec("net start rfs_serversrv");
            in = new BufferedReader(new InputStreamReader(p.getInputStream(), PropertiesTools.codingBySystem(osName)));
            logger.error("服务启动信息：");
            while ((output = in.readLine()) != null)
                logger.error(output);
        } catch (Exception e) {
            // Failures are printed and swallowed, so saveOptions carries on to updateResPath even
            // if the restart fails.
            e.printStackTrace();
        }
    }

}
