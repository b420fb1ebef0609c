package base.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import javax.persistence.Column;

/**
 * Adds the set fields of a search object to a parameter map of {@link HibernateUtils}: text
 * fields as "field,like", others as "field,eq"; only mapped columns count, and keys already in
 * the map stay.
 */
public class ParamMapUtil<T> {

	public Map<String, Object> getParamMap(T object, Class<T> cla, Map<String, Object> param) {
		if (object == null) {
			return param;
		}
		for (Field field : cla.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.getAnnotation(Column.class) == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				Object value = field.get(object);
				if (value == null || (value instanceof String && StringUtils.isEmpty((String) value))) {
					continue;
				}
				String name = field.getName();
				if (param.containsKey(name + ",eq") || param.containsKey(name + ",like")) {
					continue;
				}
				param.put(name + (value instanceof String ? ",like" : ",eq"), value);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return param;
	}
}
