package base.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * Criteria queries from maps: a parameter key is "property,operator" (eq, ne, like), e.g.
 * "type,eq" = 0; the alias map is taken but not used (callers pass none); the order map gives each
 * property asc or desc; maxRow 0 means all rows.
 */
public class HibernateUtils<T> {

	private Criteria criteria(SessionFactory sessionFactory, Map<String, Object> param, Class<T> cla) {
		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(cla);
		if (param != null) {
			for (Map.Entry<String, Object> entry : param.entrySet()) {
				String[] key = entry.getKey().split(",");
				String property = key[0].trim();
				String operator = key.length > 1 ? key[1].trim() : "eq";
				Object value = entry.getValue();
				if ("ne".equals(operator)) {
					criteria.add(Restrictions.ne(property, value));
				} else if ("like".equals(operator)) {
					criteria.add(Restrictions.like(property, "%" + value + "%"));
				} else {
					criteria.add(Restrictions.eq(property, value));
				}
			}
		}
		return criteria;
	}

	@SuppressWarnings("unchecked")
	public List<T> getList(SessionFactory sessionFactory, Map<String, Object> param,
			Map<String, String> aliasMap, Map<String, String> orderMap, int offset, int maxRow,
			Class<T> cla) {
		Criteria criteria = criteria(sessionFactory, param, cla);
		if (orderMap != null) {
			for (Map.Entry<String, String> order : orderMap.entrySet()) {
				criteria.addOrder("desc".equalsIgnoreCase(order.getValue()) ? Order.desc(order.getKey())
						: Order.asc(order.getKey()));
			}
		}
		if (maxRow != 0) {
			criteria.setFirstResult(offset);
			criteria.setMaxResults(maxRow);
		}
		return criteria.list();
	}

	public Long getListCount(SessionFactory sessionFactory, Map<String, Object> param,
			Map<String, String> aliasMap, Class<T> cla) {
		Number count = (Number) criteria(sessionFactory, param, cla)
				.setProjection(Projections.rowCount()).uniqueResult();
		return count == null ? 0L : count.longValue();
	}

	/** The page of rows under "result" and the number of all matching rows under "count". */
	public Map<String, Object> getSearchResult(SessionFactory sessionFactory, Map<String, Object> param,
			Map<String, String> aliasMap, Map<String, String> orderMap, int offset, int maxRow,
			Class<T> cla) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("result", getList(sessionFactory, param, aliasMap, orderMap, offset, maxRow, cla));
		map.put("count", getListCount(sessionFactory, param, aliasMap, cla).intValue());
		return map;
	}
}
