package base.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/** The date in the pattern, or an empty string for no date. */
	public static String formatDate(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}
}
