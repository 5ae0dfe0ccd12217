/*
 * Parses "HH:MM:SS[.fff]" strings into milliseconds, and formats epoch-millisecond timestamps as
 * date strings using SimpleDateFormat with the US locale and a yyyy-MM-dd default pattern.
 */
package com.nornezo.vast.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeUtil {
	public static String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
	
	/**
	 * The result is milliseconds, not seconds; a null string or one with no match returns 0.
	 */
	public static int HHMMSSToSeconds(String timeStr) {
		if (timeStr == null)
			return 0;
		final Pattern durationPattern = Pattern
				.compile("(\\d{1,2})\\:(\\d{1,2})\\:(\\d{1,2})(?:\\.(\\d{1,3}))?");
		Matcher positionMatch = durationPattern.matcher(timeStr.trim());
		boolean foundMatch = positionMatch.find();

		if (!foundMatch)
			return 0;

		int value = 0;

		int hours = Integer.parseInt(positionMatch.group(1));
		int minutes = Integer.parseInt(positionMatch.group(2));
		int seconds = Integer.parseInt(positionMatch.group(3));
		int milliseconds = 0;

		if (positionMatch.groupCount() >= 4 && positionMatch.group(4) != null) {
			try {
				// The fraction is padded on the right to three digits: "1:02:03.5" yields 500 ms,
				// and the total is (3600+120+3)*1000+500 = 3723500.
				milliseconds = Integer.parseInt((positionMatch.group(4) + "00").substring(0, 3));
			} catch (Exception e) {
				milliseconds = 0;
				e.printStackTrace();
			}
		}

		value = (hours * 3600 + minutes * 60 + seconds) * 1000;
		value += milliseconds;

		return value;
	}
	/**
	 * 将时间戳（毫秒）转换为时间
	 */
	public static Date getDate(long millis) {
		return new Date(millis);
	}
	
	/**
	 * 将时间戳（毫秒）转换为日期字符串
	 */
	public static String getStringDate(long millis) {
		// Zero and negative timestamps return null instead of a date string.
		if (millis <= 0) {
			return null;
		}
		return convertDate2String(getDate(millis), DEFAULT_DATE_FORMAT);
	}


	/**
	 * 时间转换为特定格式的字符串
	 */
	public static String convertDate2String(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		SimpleDateFormat format = null;
		try {
			if (pattern != null) {
				format = new SimpleDateFormat(pattern, Locale.US);
			} else {
				format = new SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.US);
			}
		} catch (Exception e) {
			format = new SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.US);
		}
		return format.format(date);
	}
	
}
