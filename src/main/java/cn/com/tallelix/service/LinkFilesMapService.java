/*
 * Reads and deletes rows of link_files_map by their Link_id column through the jt_cloud
 * JdbcTemplate.
 */
package cn.com.tallelix.service;

import base.util.JdbcTemplateUtil;

import cn.com.tallelix.po.LinkFilesMap;

import java.util.List;

import javax.annotation.Resource;

import org.hibernate.SessionFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@SuppressWarnings({ "rawtypes" })
@Service
@Transactional
public class LinkFilesMapService {

	@Resource
	private JdbcTemplate jt_cloud;
	@Resource
	private SessionFactory sessionFactory;

	// 获取映射列表
	public List<LinkFilesMap> getList(int linkId) throws Exception {
		// Rows come back newest id first; linkId is an int, so only digits are joined into the SQL
		// text.
		String sql = "select * from link_files_map where Link_id=" + linkId + " order by id desc";
		JdbcTemplateUtil<LinkFilesMap> jtu = new JdbcTemplateUtil<LinkFilesMap>();
		return jtu.queryForList(jt_cloud, sql, LinkFilesMap.class);
	}

	// 根据链接删除映射列表
	public void delete(String id) throws Exception {
		// Removes every mapping row of one link in one statement; no matching rows is not an
		// error, since update just reports a count of zero.
		String sql = "delete from link_files_map where Link_id=?";
		jt_cloud.update(sql, id);
	}

}
