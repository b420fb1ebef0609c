package base.util;

import base.util.annotation.JtColumn;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Maps the rows of a query to objects: each field marked with {@link JtColumn} takes the column
 * of that name (case ignored); columns without a field and fields without a column are skipped.
 */
public class JdbcTemplateUtil<T> {

	public List<T> queryForList(JdbcTemplate jdbcTemplate, String sql, final Class<T> cla, Object... args) {
		return jdbcTemplate.query(sql, args, new RowMapper<T>() {
			/** Each mapped field with the index of its column, worked out from the first row. */
			private Map<Field, Integer> bindings;

			public T mapRow(ResultSet rs, int rowNum) throws SQLException {
				if (bindings == null) {
					bindings = bind(rs.getMetaData(), cla);
				}
				try {
					T row = cla.newInstance();
					for (Map.Entry<Field, Integer> binding : bindings.entrySet()) {
						Field field = binding.getKey();
						field.set(row, convert(rs.getObject(binding.getValue()), field.getType()));
					}
					return row;
				} catch (InstantiationException | IllegalAccessException e) {
					throw new SQLException(e);
				}
			}
		});
	}

	private static Map<Field, Integer> bind(ResultSetMetaData meta, Class<?> cla) throws SQLException {
		Map<String, Integer> columns = new HashMap<String, Integer>();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			columns.put(meta.getColumnLabel(i).toLowerCase(), i);
		}
		Map<Field, Integer> bindings = new HashMap<Field, Integer>();
		for (Class<?> c = cla; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				JtColumn column = field.getAnnotation(JtColumn.class);
				Integer index = column == null ? null : columns.get(column.name().toLowerCase());
				if (index != null) {
					field.setAccessible(true);
					bindings.put(field, index);
				}
			}
		}
		return bindings;
	}

	private static Object convert(Object value, Class<?> type) {
		if (value == null) {
			return null;
		}
		if (type == String.class) {
			return value.toString();
		}
		if (value instanceof Number) {
			if (type == Integer.class) {
				return ((Number) value).intValue();
			}
			if (type == Long.class) {
				return ((Number) value).longValue();
			}
		}
		return value;
	}
}
