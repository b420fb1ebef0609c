/*
 * Serves the external_link_info table through jt_cloud. It provides a filtered, paged listing with
 * a matching total, single-row lookups by id, URL fragment or fetch code, and deletes by one id or
 * a comma list. It also reads the first options row and runs a scheduled purge of expired links
 * together with their link_files_map rows. Listing results take a login name from
 * GlobalCache.userIdCacheMap, so names appear only for users already in that cache.
 * getExternalLinkInfoById reads through both the Hibernate session and JDBC.
 */
package cn.com.tallelix.service;

import base.GlobalCache;
import base.util.DateTools;
import base.util.JdbcTemplateUtil;
import base.util.StringUtils;

import cn.com.tallelix.po.ExternalLinkInfo;
import cn.com.tallelix.po.Options;
import cn.com.tallelix.po.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.hibernate.SessionFactory;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@SuppressWarnings({ "rawtypes"})
@Service
@Transactional
public class LinkManageService  {

	@Resource
	private JdbcTemplate jt_cloud;
	@Resource
	private SessionFactory sessionFactory;

	//外链列表分页
	public Map<String, Object> getList(String startTime, String endTime,String name,int offset,int maxRow) throws Exception {
		// The where text and args are built once and shared by the page query and the count query,
		// so placeholders and values must stay in the same order for both.
		StringBuffer where = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		String sql = "select * from external_link_info where 1=1 ";
		if (!StringUtils.isEmpty(startTime)) {
			where.append(" and Create_tm>=?");
			// A day string is widened to a whole day: the start day gets 00:00:00 and the end day
			// gets 23:59:59, so both end days are included.
			args.add(startTime + " 00:00:00");
		}
		if (!StringUtils.isEmpty(endTime)) {
			where.append(" and Create_tm<=?");
			args.add(endTime + " 23:59:59");
		}
		if (!StringUtils.isEmpty(name)) {
			where.append(" and name like ?");
			// Wrapping in % matches the text anywhere inside name.
			args.add("%" + name + "%");
		}
		sql+=where+" order by id desc";
		// maxRow 0 returns all matching rows; otherwise offset 20 and maxRow 10 give rows 21 to 30
		// of the id-descending order.
		if (maxRow != 0) {
			sql += " limit " + offset + "," + maxRow;
		}
		
		JdbcTemplateUtil<ExternalLinkInfo> jtu = new JdbcTemplateUtil<ExternalLinkInfo>();
		List<ExternalLinkInfo> resList = jtu.queryForList(jt_cloud,sql, ExternalLinkInfo.class, args.toArray());
		User user = null;
		String loginName = null;
		for(ExternalLinkInfo externalLinkInfo:resList){
			// Reset for each row so a link whose user is not in the cache gets null, not the
			// previous row's name.
			loginName = null;
			user = GlobalCache.userIdCacheMap.get(externalLinkInfo.getUserId());
			if(user != null){
				loginName = user.getLoginName();
			}
			externalLinkInfo.setLoginName(loginName);
		}
		// Same filters without order or limit, so count is the total over all pages, not the size
		// of resList.
		String countSql = "select count(*) from external_link_info where 1=1 " + where;
		Integer count = jt_cloud.queryForInt(countSql, args.toArray());
		Map<String, Object> map = new HashMap<>();
		map.put("count", count);
		map.put("result", resList);
		return map;
	}
	
	//根据id获取外链信息
	public ExternalLinkInfo getExternalLinkInfoById(String id) throws Exception{
		// An empty id returns null without querying; a non-numeric id makes new Integer throw
		// NumberFormatException.
		if(!StringUtils.isEmpty(id)){
			ExternalLinkInfo externalLinkInfo =  (ExternalLinkInfo) sessionFactory.getCurrentSession().get(ExternalLinkInfo.class, new Integer(id));
			
			String linkSql = "select * from external_link_info where id="+id;
			JdbcTemplateUtil<ExternalLinkInfo> jtu = new JdbcTemplateUtil<ExternalLinkInfo>();
			List<ExternalLinkInfo> externalLinkInfoList = jtu.queryForList(jt_cloud, linkSql, ExternalLinkInfo.class);
			// When the JDBC query finds the row, that object replaces the session result;
			// otherwise the session result, which may be null, is returned.
			if(externalLinkInfoList.size() > 0){
				externalLinkInfo = externalLinkInfoList.get(0);
			}
			
			return externalLinkInfo;
		}else{
			return null;
		}
	}
	
	//删除外链
		public void delete(HttpServletRequest request,String id) throws Exception {
			String sql = "delete from external_link_info where id=?";
			jt_cloud.update(sql, id);
		}
		
	
	//批量删除外链
	public void deleteLink(HttpServletRequest request,String idsStr) throws Exception {
		// Each comma-separated id is deleted by its own statement, all inside the transaction of
		// this call; a null idsStr throws NullPointerException.
		String[] ids = idsStr.split(",");
		for (int i = 0; i < ids.length; i++) {
			delete(request,ids[i]);
		}

	}
	
	//根据链接获取外链
	public ExternalLinkInfo getExtrLink(String keyword) throws Exception{
		
		// INSTR(url,?)>0 matches any link whose url contains keyword; only the first row is used,
		// and no match yields an empty ExternalLinkInfo, not null.
		String sqlStr = "SELECT * FROM external_link_info WHERE INSTR(url,?)>0";
		ExternalLinkInfo externalLinkInfo = new ExternalLinkInfo();
		List<ExternalLinkInfo> externalLinkInfoList = jt_cloud.query(sqlStr, new Object[] { keyword },
				new BeanPropertyRowMapper<ExternalLinkInfo>(ExternalLinkInfo.class));
		if(externalLinkInfoList.size()>0){
			externalLinkInfo = externalLinkInfoList.get(0);
		}
		return externalLinkInfo;
	}
	//根据userid取用户名
	public User getUserNameById(int userid) throws Exception{
		// Only loginname is selected, so other User fields keep their defaults; no match returns a
		// new empty User.
		String sqlStr = "SELECT loginname FROM USER WHERE userid="+userid;
		JdbcTemplateUtil<User> jtu = new JdbcTemplateUtil<User>();
		User model = new User();
		List<User> userList = jtu.queryForList(jt_cloud,
				sqlStr,User.class);
		if(userList.size()>0){
			model = userList.get(0);
		}
		return model;
	}
	// Finds a link whose url contains url and whose fetch_code equals code, but only while END is
	// later than the database's current time. Unlike getExtrLink it returns null on no match. Both
	// arguments are trimmed, so a null one throws NullPointerException.
	public ExternalLinkInfo checkRecordByFCode(String url, String code) throws Exception {

		ExternalLinkInfo externalLinkInfo = new ExternalLinkInfo();

		String sqlStr = "SELECT * FROM external_link_info WHERE INSTR(url,?)>0 AND fetch_code=? AND now()<END";

		List<ExternalLinkInfo> externalLinkInfoList = jt_cloud.query(sqlStr,
				new Object[] { url.trim(), code.trim() },
				new BeanPropertyRowMapper<ExternalLinkInfo>(ExternalLinkInfo.class));
		if (externalLinkInfoList.size() > 0) {
			externalLinkInfo = externalLinkInfoList.get(0);
		} else {
			externalLinkInfo = null;
		}
		return externalLinkInfo;
	}

	
	public ExternalLinkInfo checkLinkByIDandUrl(String url,String id) throws Exception {
		// Same url substring match narrowed to one ID; no match returns an empty ExternalLinkInfo
		// rather than null.
		String sqlStr = "SELECT * FROM external_link_info WHERE INSTR(url,?)>0 AND ID=?";
		ExternalLinkInfo model= new ExternalLinkInfo();
		List<ExternalLinkInfo> lists = jt_cloud.query(sqlStr, new Object[] { url.trim(), id.trim() },
				new BeanPropertyRowMapper<ExternalLinkInfo>(ExternalLinkInfo.class));
		if(lists.size()>0){
			model= lists.get(0);
		}
		return model;

	}
	//获取系统设置
		public Options getOptionInfo() throws Exception{
			Options options = new Options();
			JdbcTemplateUtil<Options> jtu = new JdbcTemplateUtil<Options>();
			// Only the first options row is read; an empty table gives null, so callers must check
			// for it.
			String sql = "select * from options limit 1";
			List<Options> optionList = jtu.queryForList(jt_cloud,sql, Options.class);
			if(optionList!=null && optionList.size() > 0){
				options = optionList.get(0);
			}else{
				options = null;
			}
			return options;
		}
		
		//定时删除失效的外链
		public void executeDelLinkByQuartz(){
			try{
				String today = DateTools.getFmtTime(0, "yyyy-MM-dd HH:mm:ss");
				String sql = "select id from external_link_info where End <= ?";
				JdbcTemplateUtil<ExternalLinkInfo> jtu = new JdbcTemplateUtil<ExternalLinkInfo>();
				List<ExternalLinkInfo> list = jtu.queryForList(jt_cloud, sql, ExternalLinkInfo.class, today);
				if(list.size() > 0){
					// Ids are joined into one list, e.g. 3, 7 and 9 become 3,7,9 once the trailing
					// comma is cut, so each table is cleared in a single statement.
					StringBuffer idS = new StringBuffer();
					for(ExternalLinkInfo info : list){
						idS.append(info.getId()).append(",");
					}
					if(idS.length()>0){
						String idStr = idS.substring(0,idS.length()-1);
						String delInfo = "delete from external_link_info where id in ("+idStr+")";
						jt_cloud.update(delInfo);
						// The mapping rows of the same links are removed as well, so no
						// link_files_map row is left for a deleted link.
						String delLinkFile = "delete from link_files_map where Link_id in ("+idStr+")";
						jt_cloud.update(delLinkFile);
					}
					
				}
			}catch(Exception e){
				// A failure is only printed, so a scheduled run never passes an exception to its
				// caller.
				e.printStackTrace();
			}
		}
}
