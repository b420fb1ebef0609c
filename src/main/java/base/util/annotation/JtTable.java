/*
 * Runtime-retained annotation that names a class through its cla element, which code can read by
 * reflection.
 */
package base.util.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JtTable {
	/**
	 * @return 实际对应的类
	 */
	@SuppressWarnings("rawtypes")
	public Class cla();

}
