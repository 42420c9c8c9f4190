/*
 * Runtime exception for a failed page load in the login dialog, carrying the WebView error code
 * and the failing URL; the one-argument form leaves them at 0 and null.
 */
package com.weldefen.mobile.plat.error;

public class WeldeFenDialogError extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private int mError;
	private String mFailingUrl;

	public WeldeFenDialogError(String message) {
		super(message);
	}

	public WeldeFenDialogError(String message,int mError, String mFailingUrl) {
		super(message);
		this.mError = mError;
		this.mFailingUrl = mFailingUrl;
	}

	public int getMError() {
		return mError;
	}

	public String getMFailingUrl() {
		return mFailingUrl;
	}



}
