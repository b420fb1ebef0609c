/*
 * Two data calls on separate Hibernate session factories: sessionFactory lists every LogConfig
 * row, and sessionLogFactory stores ManLog records.
 */
package cn.com.tallelix.service;

import cn.com.tallelix.po.LogConfig;
import cn.com.tallelix.po.ManLog;

import java.util.List;

import javax.annotation.Resource;

import org.hibernate.SessionFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@SuppressWarnings("unchecked")
@Service
@Transactional
public class LogConfigService {
	@Resource
	private SessionFactory sessionFactory;
	@Resource
	private SessionFactory sessionLogFactory;

	//获取日志配置列表
	public List<LogConfig> getlogConfigList() {
		return sessionFactory.getCurrentSession().createCriteria(LogConfig.class)
				.list();
	}
	
	//保存用户日志
			public ManLog saveMainLog(ManLog manLog) throws Exception {
				// merge returns the instance attached to the session, so callers should use the
				// returned object rather than the argument.
				return (ManLog) sessionLogFactory.getCurrentSession().merge(manLog);
			}
}
