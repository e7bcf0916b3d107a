/*
 * Converts between Date and String with a caller-given SimpleDateFormat pattern and measures the
 * gap between two date strings. Each call builds its own formatter, and dateDiff parses both ends
 * through stringToDate.
 */
package com.torrorio.rmtj.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 日期工具
 */
public class SDUtils {

	public static String dateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static Date stringToDate(String str, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(str);
	}

	/**
	 * 从 a 到 b 相差的整天数（b - a）；unit 为 "d"。无法解析时为 0
	 */
	public static long dateDiff(String a, String b, String pattern, String unit) {
		try {
			// The gap is negative when b is earlier. toDays truncates toward zero, so a 36-hour
			// gap (129600000 ms) gives 1. Any unit other than "d" returns the raw milliseconds.
			long ms = stringToDate(b, pattern).getTime() - stringToDate(a, pattern).getTime();
			return "d".equals(unit) ? TimeUnit.MILLISECONDS.toDays(ms) : ms;
		} catch (ParseException e) {
			return 0;
		}
	}
}
