package com.weldefen.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
	private static final long HOUR = 3600 * 1000L;
	private static final TimeZone SERVER_ZONE = TimeZone.getTimeZone("GMT+8:00");
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

	public static String formatDateToString(Date date, TimeZone zone, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(zone);
		return f.format(date);
	}

	public static Date parseStringToDate(String text, TimeZone zone, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(zone);
		try {
			return f.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** A date as the server writes it ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd", GMT+8); null if absent or unreadable. */
	public static Date parseStringToDate(String text) {
		if (text == null) {
			return null;
		}
		for (String pattern : PATTERNS) {
			Date d = parseStringToDate(text, SERVER_ZONE, pattern);
			if (d != null) {
				return d;
			}
		}
		return null;
	}

	/** Whole days from now to end, a started day counted as one. */
	public static int getDaysBetweenDates(Date end, Date now) {
		return (int) ((getHoursBetweenDates(end, now) + 23) / 24);
	}

	/** Whole hours from now to end, a started hour counted as one. */
	public static long getHoursBetweenDates(Date end, Date now) {
		return (end.getTime() - now.getTime() + HOUR - 1) / HOUR;
	}
}
