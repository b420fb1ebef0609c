/*
 * Queries and purges the manLog table through jt_log. It returns a filtered page of admin
 * operation logs with its total, an unpaged list for one month's export, and deletes entries older
 * than a chosen number of months. Both readers build a where clause and an argument list once and
 * use them for the row query and the count query, so placeholders and values stay aligned.
 */
package cn.com.tallelix.service;

import base.util.DateTools;
import base.util.JdbcTemplateUtil;
import base.util.StringUtils;

import cn.com.tallelix.po.ManLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.hibernate.SessionFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ManLogService {
	@Resource
	private SessionFactory sessionLogFactory;
	@Resource
	private JdbcTemplate jt_log;

	// 查询管理员后台操作日志
	@SuppressWarnings("unchecked")
	public Map<String, Object> getManLogList(String startTm, String endTm, String logName,
			String menuIds, int offset, int maxRow) throws Exception {
		StringBuffer where = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		if (!StringUtils.isEmpty(startTm)) {
			where.append(" AND TIME>=?");
			args.add(startTm + " 00:00:00");
		}
		if (!StringUtils.isEmpty(endTm)) {
			where.append(" AND TIME<=?");
			args.add(endTm + " 23:59:59");
		}
		if (!StringUtils.isEmpty(logName)) {
			where.append(" AND ( TARGETNAME LIKE ? OR TARGETNAME1 LIKE ? OR TARGETNAME2 LIKE ?)");
			// One keyword fills three placeholders, matching any of the three target name columns.
			Collections.addAll(args, "%" + logName + "%", "%" + logName + "%", "%" + logName + "%");
		}
		// Each comma-separated id gets its own placeholder, e.g. 2,5 becomes MENUID IN (?,?) with
		// args 2 and 5; the value -3 skips this filter.
		if (!StringUtils.isEmpty(menuIds) && !"-3".equals(menuIds)) {
			StringBuffer marks = new StringBuffer();
			for (String id : menuIds.split(",")) {
				marks.append(marks.length() == 0 ? "?" : ",?");
				args.add(id.trim());
			}
			where.append(" AND MENUID IN (" + marks + ")");
		}
		String limit = "";
		// maxRow 0 returns all rows without a limit.
		if (maxRow != 0) {
			limit += "limit " + offset + "," + maxRow;
		}

		String sql = "select * from manLog where 1=1 " + where.toString() + " order by id desc " + limit;
		String countSql = "select count(*) from manLog where 1=1 " + where.toString();

		Map<String, Object> resMap = new HashMap<String, Object>();
		JdbcTemplateUtil<ManLog> jtu = new JdbcTemplateUtil<ManLog>();
		List<ManLog> resList = jtu.queryForList(jt_log, sql, ManLog.class, args.toArray());
		resMap.put("result", resList);
		// The count ignores the limit, so it is the total across pages.
		resMap.put("count", jt_log.queryForInt(countSql, args.toArray()));
		return resMap;
	}
	
	
	// 查询管理员后台操作日志Excel
	@SuppressWarnings("unchecked")
	public Map<String, Object> downLoadManLogSql(String startTm) throws Exception {
		StringBuffer where = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		if (!StringUtils.isEmpty(startTm)) {
			where.append(" AND TIME >=? AND TIME <=?");
			// startTm is a year-month string, and the suffixes -01 and -31 with times bound the
			// range to that month.
			Collections.addAll(args, startTm + "-01 00:00:00", startTm + "-31 23:59:59");
		}

		String sql = "select * from manLog where 1=1 " + where.toString() + " order by id desc ";
		String countSql = "select count(*) from manLog where 1=1 " + where.toString();

		Map<String, Object> resMap = new HashMap<String, Object>();
		JdbcTemplateUtil<ManLog> jtu = new JdbcTemplateUtil<ManLog>();
		List<ManLog> resList = jtu.queryForList(jt_log, sql, ManLog.class, args.toArray());
		resMap.put("result", resList);
		resMap.put("count", jt_log.queryForInt(countSql, args.toArray()));
		return resMap;
	}
	
	
	public void deleteManLog(String delType){
		
		int numMonth = 0;
		// delType 1 to 4 picks 1, 3, 6 or 12 months; a non-numeric value throws
		// NumberFormatException before anything is deleted.
		switch(Integer.parseInt(delType)){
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
		
		// The cutoff is formatted with the pattern yyyy-MM-01 after going back numMonth months,
		// and rows with time before it are removed.
		String month = DateTools.getLastMonth(new Date(), numMonth, "yyyy-MM-01");
		String delManLog = "delete from manLog where time < '"+month+"'";
		jt_log.update(delManLog);
	}
}
