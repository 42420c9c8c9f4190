package com.weldefen.utils;

import java.util.Date;

public class DateRange {
	private final Date start;
	private final Date end;

	public DateRange(Date start, Date end) {
		this.start = start;
		this.end = end;
	}

	/** Inside the range, both ends included; an open end (null) does not limit it. */
	public boolean contains(Date date) {
		return (start == null || !date.before(start)) && (end == null || !date.after(end));
	}
}
