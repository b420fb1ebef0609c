/*
 * Serves the second-level recycle bin: a paged list shown only when recycling is enabled in the
 * cached options, plus restore, zip download, permanent delete, clearing everything, and streaming
 * a single file. Most handlers delegate to SRecyService and answer with short status codes. clean
 * also writes a main log entry through LogConfigService, with the menu found by request URI.
 * xiazai streams a file only if it exists and isInResPath confirms it sits under the configured
 * resource path.
 */
package cn.com.tallelix.web.controller;

import base.GlobalCache;
import base.Pagination;
import base.util.PropertiesTools;

import cn.com.tallelix.po.MRecycled;
import cn.com.tallelix.po.ManLog;
import cn.com.tallelix.po.Options;
import cn.com.tallelix.po.User;
import cn.com.tallelix.service.LogConfigService;
import cn.com.tallelix.service.SRecyService;
import cn.com.tallelix.web.form.Form;

import com.individual.common.utils.ParamUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 *
 * 用户二次回收站控制层<br>
 *
 */
@Controller
@RequestMapping("/srecy")
@SuppressWarnings("unchecked")
public class SRecyController {

    @Resource
    private SRecyService sRecyService; // 回收站文件业务实现类

    private Logger logger = Logger.getLogger(this.getClass());

    /**
     * Used by clean to record the main operation log.
     */
    @Resource
    LogConfigService logConfigService;


    /**
     * 二次回收站列表显示
     *
     * @param request
     * @param response
     * @param form
     * @return
     */
    @RequestMapping("/ajaxList")
    public String ajaxList(HttpServletRequest request,
                           HttpServletResponse response, Form form) {

        try {
            // The list shows 16 rows per page. The same page size is used in clean.
            Pagination pagination = new Pagination(request,
                    16); // 分页控制对象
            String startTm = ParamUtils.getParameter(request, "startTm", null);
            String endTm = ParamUtils.getParameter(request, "endTm", null);
            String userName = ParamUtils.getParameter(request, "userName", null);
            String filePath = ParamUtils.getParameter(request, "filePath", null);
            // If no options are cached, this throws and is logged. The list page is then forwarded
            // to without the model attributes. Any value other than 1 forwards to the prompt page
            // instead.
            int ifRecycled = GlobalCache.options.getIfRecycled();

            if (ifRecycled == 1) {
                // 列出二次回收站下的所有文件目录
                Map<String, Object> srModel = sRecyService.getSecondRecycled(startTm, endTm, userName, filePath,
                        pagination.getOffset(), pagination.getMaxRow());
                // The service result map carries the total under "count" and the page's rows under
                // "result".
                int total = (Integer) srModel.get("count");
                pagination.setTotalRecord(total);

                List<MRecycled> model = (List<MRecycled>) srModel.get("result");
                request.setAttribute("SRModel", model);
                request.setAttribute("pagination", pagination);
            } else {
                return "forward:/srecy/prompt.jsp";
            }
        } catch (Exception e) {
            logger.error(e, e);
        }

        return "forward:/srecy/ajaxList.jsp";
    }

    /**
     * 文件还原
     *
     * @param request
     * @param response
     */
    @RequestMapping("/restore")
    public void restore(HttpServletRequest request,
                        HttpServletResponse response) {
        String idsStr = ParamUtils.getParameter(request, "ids", null);

        try {
            // A service count of 1 answers "3", any other count answers "1", and an exception
            // answers "2".
            int count = sRecyService.restore(idsStr);
            if (count == 1) {
                response.getWriter().print("3");
            } else {
                response.getWriter().print("1");
            }
        } catch (Exception e) {
            try {
                response.getWriter().print("2");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            logger.error(e, e);
        }
    }

    /**
     * 文件下载
     *
     * @param request
     * @param response
     */
    @RequestMapping("/download")
    public void download(HttpServletRequest request,
                         HttpServletResponse response) {
        String idsStr = ParamUtils.getParameter(request, "ids", null);
        String filePath = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // The zip goes into the resource path, named with the current time to the second, for
            // example zip_ followed by fourteen digits. Two downloads in the same second get the
            // same name.
            filePath = GlobalCache.options.getDefaultResPath() + "/zip_" + sdf.format(new Date())
                    + ".zip";
            // A false result answers "2". On success the reply is "1," followed by the zip path,
            // which the caller splits on the comma.
            boolean result = sRecyService.download(idsStr, filePath);
            if (!result) {
                response.getWriter().print("2");
                return;
            }
            response.getWriter().print("1," + filePath);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                response.getWriter().print("3");
                // On failure, any zip already written at that path is deleted.
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            logger.error(e, e);
        }
    }

    /**
     * 二次回收完全删除
     *
     * @param request
     * @param response
     */
    @RequestMapping("/completelyDelete")
    public void completelyDelete(HttpServletRequest request,
                                 HttpServletResponse response) {
        String idsStr = ParamUtils.getParameter(request, "ids", null);
        // The request URI is handed to the service together with the ids.
        String requestUrl = request.getRequestURI();
        try {
            sRecyService.completelyDelete(request, requestUrl, idsStr);
            response.getWriter().print("1");
        } catch (Exception e) {
            try {
                response.getWriter().print("2");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            logger.error(e, e);
        }
    }

    /**
     * 回收站清空方法
     *
     * @param request
     * @param response
     */
    @RequestMapping("/clean")
    public void clean(HttpServletRequest request, HttpServletResponse response) {

        try {
            // Only the first page is fetched, just to learn whether the bin is empty. An empty bin
            // answers "3" and nothing is cleared.
            Pagination pagination = new Pagination(request,
                    16); // 分页控制对象
            // 列出二次回收站下的所有文件目录
            Map<String, Object> srModel = sRecyService.getSecondRecycled(null, null, null, null,
                    pagination.getOffset(), pagination.getMaxRow());
            int total = (Integer) srModel.get("count");
            pagination.setTotalRecord(total);
            List<MRecycled> model = (List<MRecycled>) srModel.get("result");

            if (model.size() == 0) {
                response.getWriter().print("3");
                return;
            }
            String requestUrl = request.getRequestURI();
            User u = (User) SecurityContextHolder.getContext()
                    .getAuthentication().getPrincipal();
            // After clearing, a main log entry is saved. Its menu id is looked up from the request
            // URI, and both detail and memo hold the localized "clean" text.
            sRecyService.clean();
            // 记录主日志
            ManLog manLog = new ManLog();
            manLog.setLoginName(u.getLoginName());
            manLog.setTime(new Date());
            manLog.setIpAddr(request.getRemoteAddr());
            manLog.setMenuId(
                    GlobalCache.urlMenuMap.get(requestUrl).getId());
            manLog.setDetail(PropertiesTools.getLangProperties(
                    "clean",
                    PropertiesTools.getConfigProperties("langType")));
            manLog.setMemo(PropertiesTools.getLangProperties(
                    "clean",
                    PropertiesTools.getConfigProperties("langType")));
            logConfigService.saveMainLog(manLog);
            response.getWriter().print("1");
        } catch (Exception e) {
            try {
                response.getWriter().print("2");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            logger.error(e, e);
        }
    }

    /**
     * 二次回收文件下载
     * @param request
     * @param response
     */
    @RequestMapping("/xiazai")
    public void xiazai(HttpServletRequest request, HttpServletResponse response) {
        try {
            String filePath = ParamUtils.getParameter(request, "filePath", null);
            File file = new File(filePath);
            ServletOutputStream out = response.getOutputStream();
            // The file is served only if it exists and resolves under the resource path. Otherwise
            // a GBK-encoded failure message is written.
            if (file.exists() && isInResPath(file)) {
                BufferedOutputStream bos = null;
                filePath = new String(filePath.getBytes("iso-8859-1"), "gb2312");//解决中文文件名的问题
                response.setContentType("text/html;charset=GB2312");
                response.setContentLength((int) file.length());
                // The name's GB2312 bytes are reinterpreted as ISO-8859-1, so the header carries
                // the raw GB2312 bytes unchanged.
                String isoFileName = new String(file.getName().getBytes("gb2312"), "iso-8859-1");//解决中文文件名的问题
                response.setHeader("Content-Disposition", "attachment; filename=\"" + isoFileName + "\"");
                FileInputStream fis = new FileInputStream(file);
                bos = new BufferedOutputStream(response.getOutputStream());

                // The file is copied in 1024-byte chunks until read returns -1.
                byte[] buffer = new byte[1024];
                int bytesRead = 0;
                while ((bytesRead = fis.read(buffer)) != -1) {
                    bos.write(buffer, 0, bytesRead);
                }
                if (fis != null) {
                    fis.close();
                }
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
            } else {
                out.write("文件生成失败".getBytes("gbk"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 判断文件是否位于资源池目录下
     * @param file
     * @return
     * @throws IOException
     */
    private boolean isInResPath(File file) throws IOException {
        Options options = GlobalCache.options;
        // With no cached options or no resource path, every file is rejected.
        String base = options == null ? null : options.getDefaultResPath();
        if (base == null) {
            return false;
        }
        // Canonical paths resolve ".." and symbolic links before comparing. The separator is
        // appended so that a base of /data/res does not accept /data/res2/x, while /data/res/x
        // passes.
        String basePath = new File(base).getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.equals(basePath) || path.startsWith(prefix);
    }

}
