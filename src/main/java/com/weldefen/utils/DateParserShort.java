/*
 * Parses a string in the default locale's short date style into a Calendar, and returns null
 * instead of throwing when parsing fails.
 */
package com.weldefen.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DateParserShort extends DateParser {
	
	public Calendar parse(String value) {
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		
		Date d = null;
		try {
			d = df.parse(value);
		} catch (ParseException e) {
			return null;
		}
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		return calendar;
	}

}
