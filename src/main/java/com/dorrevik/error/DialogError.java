/*
 * Unchecked exception for a failed page load in the web dialog, holding the WebView error code and
 * the URL that failed next to the message.
 */
package com.dorrevik.error;

/**
 * 关于浏览器打开的异常
 * 
 * @see RuntimeException
 */
public class DialogError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private int mError;

	private String mFailingUrl;

	public DialogError(String message) {
		super(message);
	}

	public DialogError(String message, int error, String failingUrl) {
		super(message);
		mError = error;
		mFailingUrl = failingUrl;
	}

	public int getMError() {
		return mError;
	}

	public String getMFailingUrl() {
		return mFailingUrl;
	}

}
