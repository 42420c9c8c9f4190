/*
 * Abstract contract for turning a date string into a Calendar.
 */
package com.weldefen.utils;

import java.util.Calendar;

public abstract class DateParser {

	public abstract Calendar parse(String value);
}
