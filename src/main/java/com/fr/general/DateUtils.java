package com.fr.general;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates to text and back.
 */
public class DateUtils {

	/**
	 * Tried in order; each must consume the whole text, so a longer form is never cut short by a
	 * shorter pattern.
	 */
	private static final String[] PATTERNS = {
			"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "yyyyMMddHHmmssSSS", "yyyyMMdd"
	};
	private static final String[] US_PATTERNS = {"MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy"};

	private DateUtils() {
	}

	public static String getDate2Str(String pattern, Date date) {
		// A new format each call, as SimpleDateFormat is not thread-safe; it uses the default
		// locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getDate2LStr(Date date) {
		return getDate2Str("yyyy-MM-dd HH:mm:ss", date);
	}

	/**
	 * "yyyyMMddHHmmssSSS", usable in file names.
	 */
	public static String getDate2AllIncludeSSS(Date date) {
		return getDate2Str("yyyyMMddHHmmssSSS", date);
	}

	/**
	 * Reads a date written as "yyyy-MM-dd[ HH:mm[:ss[.SSS]]]", "yyyy/MM/dd[ HH:mm[:ss]]",
	 * "yyyyMMdd" or "yyyyMMddHHmmssSSS"; with usFormat "MM/dd/yyyy[ HH:mm:ss]" (the form date
	 * widgets keep) is tried first. Null when the text is none of them.
	 */
	public static Date string2Date(String str, boolean usFormat) {
		if (str == null) {
			return null;
		}
		str = str.trim();
		// With usFormat "03/01/2018" reads as March 1; when no US pattern fits, the other patterns
		// are still tried.
		Date date = usFormat ? parse(str, US_PATTERNS) : null;
		return date != null ? date : parse(str, PATTERNS);
	}

	private static Date parse(String str, String[] patterns) {
		for (String pattern : patterns) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Not lenient, so "2018-02-30" is rejected instead of rolled into March.
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = format.parse(str, pos);
			// Trailing text makes a pattern fail, so "2018-03-01abc" is no date.
			if (date != null && pos.getIndex() == str.length()) {
				return date;
			}
		}
		return null;
	}

	/**
	 * A date as itself, a number as milliseconds, anything else read by string2Date.
	 */
	public static Date object2Date(Object obj, boolean usFormat) {
		if (obj instanceof Date) {
			return (Date) obj;
		}
		if (obj instanceof Number) {
			// Numbers are milliseconds since the epoch; a fraction is cut off.
			return new Date(((Number) obj).longValue());
		}
		return obj == null ? null : string2Date(obj.toString(), usFormat);
	}

	/**
	 * date1 - date2 in the unit: "s" seconds, "m" minutes, "h" hours, "d" days, else
	 * milliseconds.
	 */
	public static long subtractDate(Date date1, Date date2, String unit) {
		// Division truncates toward zero: 90 seconds is 1 minute, -90 seconds is -1 minute.
		long diff = date1.getTime() - date2.getTime();
		if ("s".equals(unit)) {
			return diff / 1000L;
		} else if ("m".equals(unit)) {
			return diff / 60000L;
		} else if ("h".equals(unit)) {
			return diff / 3600000L;
		} else if ("d".equals(unit)) {
			return diff / 86400000L;
		}
		return diff;
	}

	/**
	 * The year (an Integer) of a date, or of text read as one; other values (numbers are years
	 * already) as they are.
	 */
	public static Object date2Year(Object value) {
		// A number is taken as a year already, not as milliseconds.
		Date date = value instanceof Number ? null : object2Date(value, false);
		if (date == null) {
			// Text that is no date comes back unchanged.
			return value;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// The year in the default time zone.
		return Integer.valueOf(calendar.get(Calendar.YEAR));
	}
}
