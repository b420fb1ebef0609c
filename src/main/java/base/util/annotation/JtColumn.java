/*
 * Runtime-retained annotation that gives a field's column name, readable through reflection.
 */
package base.util.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JtColumn {
	/**
	 * @return 列名
	 */
	public String name();
}
