/*
 * Reads and prunes the userlog table through the jt_log template. It offers a filtered, paged
 * listing with a total count, an unpaged query for one month, and deletion of entries older than a
 * chosen number of months.
 */
package cn.com.tallelix.service;

import base.util.DateTools;
import base.util.JdbcTemplateUtil;
import base.util.StringUtils;

import cn.com.tallelix.po.UserLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class UserLogService {
	@Resource
	private JdbcTemplate jt_log;
	
/*****************************************日志*************************************/	
	public Map<String, Object> getUserLogList(UserLog userLog,String startTm,String endTm,
			String userName,String filePath,int offset, int maxRow)throws Exception {
		StringBuffer where = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// Date bounds are widened to whole days, and the name and path filters match substrings.
		// maxRow 0 returns every match, and the count query reuses the where clause and arguments
		// without the limit.
		if(!StringUtils.isEmpty(startTm)){
			where.append(" AND TIME>=?");
			args.add(startTm+" 00:00:00");
		}
		if(!StringUtils.isEmpty(endTm)){
			where.append(" AND TIME<=?");
			args.add(endTm+" 23:59:59");
		}
		if(!StringUtils.isEmpty(userName)){
			where.append(" AND loginName like ?");
			args.add("%"+userName+"%");
		}
		if(!StringUtils.isEmpty(filePath)){
			where.append(" AND filePath like ?");
			args.add("%"+filePath+"%");
		}
				
		String limit = "";
		if(maxRow!=0)
			limit += "limit "+ offset +","+maxRow;
		
		String sql = "select * from userlog where 1=1 " +where.toString()+ " order by id desc "+limit;
		String countSql = "select count(*) from userlog where 1=1 " + where.toString();
		Map<String,Object> resMap = new HashMap<String, Object>();
		List<UserLog> resList = jt_log.query(sql, args.toArray(), new BeanPropertyRowMapper<UserLog>(UserLog.class));
		resMap.put("result", resList);
		resMap.put("count", jt_log.queryForInt(countSql, args.toArray()));
		return resMap;
	}
	public Map<String,Object> downLoadManLogSql(String startTm)throws Exception{
		StringBuffer where = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// startTm is used as a year-month prefix: a value M yields bounds M-01 00:00:00 through
		// M-31 23:59:59. An empty value applies no date filter, and no limit is added, so all
		// matching rows are returned.
		if(!StringUtils.isEmpty(startTm)){
			where.append(" AND TIME >=? AND TIME <=?");
			args.add(startTm+"-01 00:00:00");
			args.add(startTm+"-31 23:59:59");
		}
		String sql = "select * from userlog where 1=1 " +where.toString()+ " order by id desc ";
		String countSql = "select count(*) from userlog where 1=1 " + where.toString();
		Map<String,Object> resMap = new HashMap<String, Object>();
		List<UserLog> resList = jt_log.query(sql, args.toArray(), new BeanPropertyRowMapper<UserLog>(UserLog.class));
		resMap.put("result", resList);
		resMap.put("count", jt_log.queryForInt(countSql, args.toArray()));
		return resMap;
	}
	public void deleteUserLog(String delType){
		//delType 1--1个月,2--3个月,3--6个月,4--12个月
	    int numMonth = 0;
		// Any other delType leaves numMonth at 0, and a non-numeric one makes parseInt throw
		// NumberFormatException.
		switch(Integer.parseInt(delType)){
		case 1:numMonth = 1;break;
		case 2:numMonth = 3;break;
		case 3:numMonth = 6;break;
		case 4:numMonth = 12;break;
		default:break;
		}
		// The cutoff is DateTools.getLastMonth of now and numMonth, formatted with day 01. Rows
		// whose time sorts before that string are deleted.
		String month = DateTools.getLastMonth(new Date(), numMonth, "yyyy-MM-01");
		String delUserLog = "delete from userLog where time < '"+month+"'";
		jt_log.update(delUserLog);
	}

}
