package base.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTools {

	/** The date the given number of months before date, in the pattern. */
	public static String getLastMonth(Date date, int months, String pattern) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.MONTH, -months);
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}

	/** Today moved by the given number of days, in the pattern. */
	public static String getFmtTime(int days, String pattern) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}
}
