/*
 * Stand-in for com.individual.common.utils.DateUtil, an outside library that no registry
 * serves; written for this project from its callers, with only the members they call.
 */
package com.individual.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/** The date in the pattern, or an empty string for no date. */
	public static String formatDate(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}
}
