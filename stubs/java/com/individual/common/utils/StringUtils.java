/*
 * Stand-in for com.individual.common.utils.StringUtils, an outside library that no registry
 * serves; written for this project from its callers, with only the members they call.
 */
package com.individual.common.utils;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** Whether the text is a whole number, such as "12" or "-3". */
	public static boolean isNumber(String str) {
		return isNotEmpty(str) && str.trim().matches("-?\\d+");
	}

	/** The number the text holds, or 0 when it holds none. */
	public static int stringToInt(String str) {
		return isNumber(str) ? Integer.parseInt(str.trim()) : 0;
	}
}
