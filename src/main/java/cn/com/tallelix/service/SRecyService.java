/*
 * Manages the movers_recycled recycle-bin table and the files it points to, which sit under the
 * default resource path in GlobalCache.options. Listing shows rows with position 1 and adds a
 * readable size to each. Restore re-reads each row by id and, when its user name is in
 * GlobalCache.userNameCacheMap, sets position 0 with a timestamp. Download zips the stored files
 * after passing encrypted ones through UdpReceive into wesTemp copies. Permanent deletion logs
 * each item, then removes its file and its row, and clean truncates the table and recreates the
 * RecycleBin folder.
 */
package cn.com.tallelix.service;

import base.CommonUtil;
import base.GlobalCache;
import base.UdpReceive;
import base.util.JdbcTemplateUtil;
import base.util.PoUtil;
import base.util.PropertiesTools;
import base.util.StringUtils;

import cn.com.tallelix.po.MRecycled;
import cn.com.tallelix.po.ManLog;
import cn.com.tallelix.po.User;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.hibernate.SessionFactory;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SRecyService {
	@Resource
	private JdbcTemplate jt_cloud;
	@Resource
	private SessionFactory sessionFactory;
	@Resource
	private CacheService cacheService;
	@Resource
	LogConfigService logConfigService;
	
	public Map<String, Object> getSecondRecycled(String startTm,String endTm,
			String userName,String filePath,int offset, int maxRow)throws Exception {
		
		// Only rows with position 1 are listed. A day-only start or end value is widened to that
		// day's first or last second, and the name and path filters match any substring.
		StringBuffer where = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		where.append(" AND position=1");
		if(!StringUtils.isEmpty(startTm)){
			where.append(" AND Modify_time>=?");
			args.add(startTm+" 00:00:00");
		}
		if(!StringUtils.isEmpty(endTm)){
			where.append(" AND Modify_time<=?");
			args.add(endTm+" 23:59:59");
		}
		if(!StringUtils.isEmpty(userName)){
			where.append(" AND User_name like ?");
			args.add("%"+userName+"%");
		}
		if(!StringUtils.isEmpty(filePath)){
			where.append(" AND PATH like ?");
			args.add("%"+filePath+"%");
		}
				
		String limit = "";
		// maxRow 0 means no paging. Otherwise, for example, offset 20 and maxRow 10 give "limit
		// 20,10", which skips 20 rows and returns 10.
		if(maxRow!=0)
			limit += "limit "+ offset +","+maxRow;
		
		
		// The count query reuses the same where text and arguments but has no limit, so count is
		// the total of all matches rather than this page's size. The modifyTM alias gives the bean
		// row mapper a second column for a modifyTM property.
		String sql = "select *, Modify_time AS modifyTM from movers_recycled where 1=1 " +where.toString()+ " order by id desc "+limit;
		String countSql = "select count(*) from movers_recycled where 1=1 " + where.toString();
		List<MRecycled> resList = jt_cloud.query(sql, args.toArray(), new BeanPropertyRowMapper<MRecycled>(MRecycled.class));
		for(MRecycled mRecycled : resList){
			String sizeStr = "0";
			double kValue = 0;
			double mValue = 0;
			double gValue = 0;
			DecimalFormat df = new DecimalFormat("0.00");
			// Size is shown with two decimals in the largest fitting unit: 1536 gives 1.50KB and
			// 3145728 gives 3.00M. Any size from 1 to 1023 shows as 1KB, and 0 or less shows as
			// 0KB.
			if(mRecycled.getSize() > 0){
				if((0 < mRecycled.getSize()) && (mRecycled.getSize() < 1024)){
					sizeStr = "1KB";
				}else if((1024 <= mRecycled.getSize()) && (mRecycled.getSize() < 1024*1024)){
					kValue = mRecycled.getSize()/1024.0;
					sizeStr = df.format(kValue) + "KB";
				} else if((1024*1024 <= mRecycled.getSize()) && (mRecycled.getSize() < 1024*1024*1024)){
					mValue = mRecycled.getSize()/(1024.0*1024.0);
					sizeStr = df.format(mValue) + "M";
				} else if((1024*1024*1024 <= mRecycled.getSize())){
					gValue = mRecycled.getSize()/(1024.0*1024.0*1024.0);
					sizeStr = df.format(gValue)+ "G";
				}else{
					sizeStr = "-1";
				}
			}else{
				sizeStr = "0KB";
			}
			mRecycled.setSizeStr(sizeStr);
		}
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("result", resList);
		map.put("count", jt_cloud.queryForInt(countSql, args.toArray()));
		return map;
	}
	
	public MRecycled getMRecycledById(String id) throws Exception {
		// An empty id returns null. The row is read through the session and again through JDBC,
		// and when the JDBC query finds it, that copy is returned instead.
		if(!StringUtils.isEmpty(id)){
			MRecycled mRecycled=(MRecycled)sessionFactory.getCurrentSession().get(MRecycled.class,new Integer(id));
			String recycledSql = "select * from movers_recycled where id="+id; 
			JdbcTemplateUtil<MRecycled> jtu = new JdbcTemplateUtil<MRecycled>();
			List<MRecycled> mRecycledList = jtu.queryForList(jt_cloud, recycledSql, MRecycled.class);
					if(mRecycledList.size()>0){
						mRecycled = mRecycledList.get(0);
					}
					return mRecycled;
			}
		return null;
		
	}
	
	public int saveMRecycled(MRecycled mRecycled,boolean refCache)throws Exception{
		int count = 0;
		// The passed entity is merged first, then its row is re-read. The return is 1 only when
		// the row exists and its user name is not in GlobalCache.userNameCacheMap; otherwise it is
		// 0.
		sessionFactory.getCurrentSession().merge(mRecycled);
		String recycledSql = "select * from movers_recycled where id="+mRecycled.getId(); 
		JdbcTemplateUtil<MRecycled> jtu = new JdbcTemplateUtil<MRecycled>();
		List<MRecycled> mRecycledList = jtu.queryForList(jt_cloud, recycledSql, MRecycled.class);
				if(mRecycledList.size()>0){
					MRecycled mr = mRecycledList.get(0);
					// Rows whose owner is in the user-name cache get position 0 and a deleteTMLV2
					// of now, which drops them out of getSecondRecycled's position=1 listing.
					if(GlobalCache.userNameCacheMap.containsKey(mr.getUserName())){
						mr.setPosition(0);
						mr.setDeleteTMLV2(new Date());
						sessionFactory.getCurrentSession().merge(mr);
					}else{
						count = 1;
					}
				}
		if(refCache){
			cacheService.refMRecycledCache(mRecycled);
		}
		return count;
	}
	
	public void delete(String id,String userName) throws Exception{
		// Both filters are optional and combine with and, so id 5 with user u1 gives where id=?
		// and user_name=?. With both empty, no where clause is added and every row is deleted.
		String sql = "delete from movers_recycled";
		List<Object> args = new ArrayList<Object>();
		if(!StringUtils.isEmpty(id)){
			sql +=" where id=?";
			args.add(id);
		}
		if(!StringUtils.isEmpty(userName)){
			sql += args.isEmpty() ? " where user_name=?" : " and user_name=?";
			args.add(userName);
		}
		jt_cloud.update(sql, args.toArray());
		
	}
	/**
	 * Restores each comma-separated id in turn, refreshing the cache each time. Returns 1 if any
	 * item reported 1 from saveMRecycled, else 0.
	 */
	public int restore(String idsStr)throws Exception{
		String[] ids=idsStr.split(",");
		int count = 0;
		for(int i=0;i<ids.length;i++){
			MRecycled mRecycled=getMRecycledById(ids[i]);
			int countRes = saveMRecycled(mRecycled,true);
			if(countRes == 1){
				count = 1;
			}
		}
		return count;
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean download(String idsStr,String filePath) throws Exception{
		PoUtil poUtil = new PoUtil();
		UdpReceive udpReceive = new UdpReceive();
		String optionPath = GlobalCache.options.getDefaultResPath();
		File zip = new File(filePath);
		String[] ids = idsStr.split(",");
		File[] files = new File[ids.length];
		int count = 0;
		// Every id is resolved to a File under the resource path even if the file is missing. Only
		// when all of them are missing does the method return false without writing a zip.
		for (int i = 0; i < ids.length; i++) {
			MRecycled mRecycled = getMRecycledById(ids[i]);

			String path = optionPath + mRecycled.getsPath();
			File recycledFile = new File(path);
			if (!recycledFile.exists()) {
				count++;
			}
			files[i] = recycledFile;
		}
		if (ids.length == count) {
			return false;
		}
		Map<String,String> pathMap = new HashMap<String,String>();
		// getIsRichECloudEncryFile yields a comma-separated path string. Each listed file is
		// written to a wesTemp target chosen by replaceFilePath, with its parent folder created
		// and any old copy deleted first.
		String encryptedPaths = poUtil.getIsRichECloudEncryFile(files);
		String wesPath = optionPath+"/wesTemp/";
		if(StringUtils.isNotEmpty(encryptedPaths)){
			String[] encryptedPathArray = encryptedPaths.split(",");
			String oldFilePath ="";
			for (String encryptedPath : encryptedPathArray) {
				String wszPath = wesPath;
				if(StringUtils.isNotEmpty(replaceFilePath(encryptedPath))){
					wszPath = replaceFilePath(encryptedPath);
				}
				File file = new File(wszPath);
				oldFilePath = file.getPath().substring(0, file.getPath().indexOf(file.getName()));
				file = new File(oldFilePath);
				if(!file.exists()){
					file.mkdirs();
				}
				file = new File(wszPath);
				if(file.exists()){
					file.delete();
				}
				int status = udpReceive.isEnteyFileByUdp(encryptedPath,wszPath);
				// Only a status of 0 records the copy in pathMap, keyed by the target's parent
				// folder name plus its file name.
				if(status == 0){
					// 对加密过后的路径转换成解密之后的路径 比如 wesTemp\\qq.we ->1\qq.txt
					String[] fileS = file.getPath().split("[\\\\/]");
					pathMap.put(fileS[fileS.length-2]+"/"+file.getName(), wszPath);
				}
			}
		}
		poUtil.ZipFiles(zip, zip.getName(), pathMap, files);
		return true;
	}
	public void completelyDelete(HttpServletRequest request,String requestUrl,String idsStr) throws Exception{
		// requestUrl must be a key of GlobalCache.urlMenuMap, because its menu id is read for
		// every log entry.
		User u = (User) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		String path = GlobalCache.options.getDefaultResPath();	
		
		String[] ids=idsStr.split(",");
		for(int i=0;i<ids.length;i++){
			// Each row is loaded first because both the log text and the file path come from it.
			// The log is saved, then the file at the resource path plus sPath is deleted, then the
			// row.
			MRecycled mRecycled=getMRecycledById(ids[i]);
			//增加主菜单日志记录操作
			ManLog manLog=new ManLog();
			manLog.setLoginName(u.getLoginName());
			manLog.setTime(new Date());
			manLog.setIpAddr(request.getRemoteAddr());
			manLog.setMenuId(GlobalCache.urlMenuMap.get(requestUrl).getId());
			String detail = null;
			detail = PropertiesTools.getLangProperties("log_jiang", PropertiesTools.getConfigProperties("langType"));
			detail += PropertiesTools.getLangProperties("rm_filename", PropertiesTools.getConfigProperties("langType"));
			detail += mRecycled.getPath();
			detail += PropertiesTools.getLangProperties("completelyDelete", PropertiesTools.getConfigProperties("langType"));
			manLog.setDetail(detail);
			manLog.setMemo(PropertiesTools.getLangProperties("completelyDelete", PropertiesTools.getConfigProperties("langType")));
			logConfigService.saveMainLog(manLog);
			
			CommonUtil.deleteFile(path + mRecycled.getSPath());
			
			delete(ids[i],null);
		}
	
	}
	public void clean() throws Exception{
		truncateTable();
		// The folder is deleted and, after a two-second pause, recreated if absent, so a
		// RecycleBin folder exists once the table is truncated.
		String path = GlobalCache.options.getDefaultResPath() + "/RecycleBin";
		CommonUtil.deleteFile(path);
		Thread.sleep(2000);
		File file = new File(path);  
		if  (!file.exists()){  
			file.mkdirs();           //如果不存在该文件夹，则创建这个文件夹
		}
	}
	public void truncateTable() throws Exception{
		String sql = "truncate table movers_recycled";
		jt_cloud.execute(sql);
	}
	
	/**
	 * Each marker is tested and replaced against the original path, so only one marker's
	 * occurrences end up swapped. For example, /d/UserRes/1/a.we becomes /d/wesTemp/1/a.we, and
	 * with several markers the last matching check in this order wins. Paths without a marker come
	 * back unchanged.
	 */
	public String replaceFilePath(String path){
		String resPath = path;
		if(path.indexOf("GroupRes")>-1){
			resPath = path.replace("GroupRes", "wesTemp");
		}
		if(path.indexOf("PubRes")>-1){
			resPath = path.replace("PubRes", "wesTemp");
		}
		if(path.indexOf("UserRes")>-1){
			resPath = path.replace("UserRes", "wesTemp");
		}
		if(path.indexOf("RecycleBin")>-1){
			resPath = path.replace("RecycleBin", "wesTemp");
		}
		return resPath;
	}
}
