/*
 * Unchecked exception for an error reported by the server; the three-argument form also holds a
 * numeric code and a separate message, while the one-argument form leaves them 0 and null.
 */
package com.dorrevik.error;

/**
 * 当有错误发生，返回DownjoyErro
 * 
 */
public class DorrevikError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private int mErrorCode;

	private String mErrorMessage;

	public DorrevikError(String message) {
		super(message);
	}

	public DorrevikError(String message, int errorcode, String errorMessage) {
		super(message);
		mErrorCode = errorcode;
		mErrorMessage = errorMessage;
	}

	public int getMErrorCode() {
		return mErrorCode;
	}

	public String getMErrorMessage() {
		return mErrorMessage;
	}

}
