/*
 * Reads and writes authorization and registration rows through the injected JdbcTemplate, and the
 * class-level annotation runs each public method in a Spring transaction. Registration rows are
 * keyed by ServerID, so callers can count them, fetch the newest one, insert one, or update every
 * row for that ID.
 */
package cn.com.tallelix.service;

import base.util.JdbcTemplateUtil;

import cn.com.tallelix.po.Authorize;
import cn.com.tallelix.po.RegInfo;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Resource;

import org.hibernate.SessionFactory;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class AuthorizeService {
	@Resource
	private SessionFactory sessionFactory;

	@Resource
	private JdbcTemplate jt_cloud;

	/**
	 * Takes no key and returns whichever single row the database yields first, or null when the
	 * table is empty, since LIMIT 1 without ORDER BY fixes no row.
	 */
	public Authorize getAuthByKeyId() throws Exception {
		String sql = "select * from authorize LIMIT 1 ";	        
		JdbcTemplateUtil<Authorize> jtRes = new JdbcTemplateUtil<Authorize>();		
        List<Authorize> list = jtRes.queryForList(jt_cloud,sql, Authorize.class);
		if (list!=null && list.size()>0) {
			return list.get(0);
		}
        return null;
	}
	
	public boolean getAuthByServerId(String serverId) {
		boolean flag = false;
		String sql = "Select COUNT(*) from Authorize where ServerID=?";
		// Any count above zero gives true, so several matching rows act like one.
		Integer rowIndex = jt_cloud.queryForInt(sql, serverId);
		if (rowIndex > 0) {
			flag = true;
		}
		return flag;
	}

    public RegInfo GetModelByServerID(String serverID)
    {
		try {
			// Descending ID with LIMIT 1 picks the newest row when a ServerID has several, e.g.
			// IDs 3 and 7 give row 7.
			String sql = "SELECT * FROM reginfo where ServerID=? ORDER BY ID DESC LIMIT 1";	        
			List<RegInfo> list = jt_cloud.query(sql, new Object[] { serverID },
					new BeanPropertyRowMapper<RegInfo>(RegInfo.class));
			if (list!=null && list.size()>0) {
				return list.get(0);
			}			
		} catch (Exception ex) {
			// Errors are printed and fall through to null, so callers see a failure the same as no
			// match.
			ex.printStackTrace();
		}
    	return null;
    }
	
	public Integer GetRegInfoByServerID(String serverID) throws Exception  {
		int rowIndex = 0;
    	String sql = "SELECT COUNT(*) FROM reginfo WHERE ServerID=?";
		rowIndex = jt_cloud.queryForInt(sql, serverID);
		return rowIndex;
	}

	public void SavaRegInfo(RegInfo model) throws Exception {
		String sql = "INSERT INTO reginfo (ServerID,ComName,ComAddr,Contact,Tel,Mail)"
				+ "VALUES(?,?,?,?,?,?)";
		// Values follow the column list order, so reordering either one silently swaps fields.
		jt_cloud.update(sql,new Object[] {
				model.getServerID(),model.getComName(),model.getComAddr(),
				model.getContact(),model.getTel(),model.getMail() });
	}
	
	public void UpdateRegInfo(final RegInfo model) throws Exception {
		String sql = "UPDATE reginfo set ComName=?,ComAddr=?,Contact=?,Tel=?,"
				+ "Mail=? where ServerID=?";
		jt_cloud.update(sql, new PreparedStatementSetter() {
			public void setValues(PreparedStatement preparedStatement) throws SQLException {
				preparedStatement.setString(1, model.getComName());
				preparedStatement.setString(2, model.getComAddr());
				preparedStatement.setString(3, model.getContact());
				preparedStatement.setString(4, model.getTel());
				preparedStatement.setString(5, model.getMail());
				// The sixth value feeds the WHERE clause. Every row with that ServerID is updated,
				// and none is inserted if no row matches.
				preparedStatement.setString(6, model.getServerID());
			}
		});
	}
}
