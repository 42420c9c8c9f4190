package com.weldefen.utils;

/** The spans the invoice list offers; the code, sent to the pay server, is the span in days. */
public enum Period {
	DAY(1), WEEK(7), MONTH(30);

	private final int code;

	Period(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
