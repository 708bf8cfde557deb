/*
 * Formats and parses dates with SimpleDateFormat, building a new formatter on each call, and
 * measures gaps in minutes.
 */
package com.garlevel.xiaofubao.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateTool {
	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private DateTool() {
	}

	public static String getTime(Date date) {
		return getDate(date, TIME_PATTERN);
	}

	/** getTime的反向，格式不对时为null */
	public static Date getDateStr(String time) {
		try {
			return new SimpleDateFormat(TIME_PATTERN).parse(time);
		} catch (ParseException e) {
			// Text that does not fit the pattern yields null rather than an exception.
			return null;
		}
	}

	/** 两个时间相差的分钟数 */
	public static double getMinuteDiff(Date from, Date to) {
		// Fractional, and negative when to is earlier than from, e.g. a gap of 90000 ms gives 1.5.
		return (to.getTime() - from.getTime()) / 60000.0;
	}

	public static String getDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
