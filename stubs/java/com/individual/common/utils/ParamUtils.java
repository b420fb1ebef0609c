/*
 * Stand-in for com.individual.common.utils.ParamUtils, an outside library that no registry
 * serves; written for this project from its callers, with only the members they call.
 */
package com.individual.common.utils;

import javax.servlet.http.HttpServletRequest;

public class ParamUtils {

	/** The request parameter, trimmed, or the default when it is missing or blank. */
	public static String getParameter(HttpServletRequest request, String name, String defaultValue) {
		String value = request.getParameter(name);
		return StringUtils.isEmpty(value) ? defaultValue : value.trim();
	}

	/** The request attribute as text, or null when it is not set. */
	public static String getAttribute(HttpServletRequest request, String name) {
		Object value = request.getAttribute(name);
		return value == null ? null : value.toString();
	}
}
