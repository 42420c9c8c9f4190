/*
 * Runtime exception for errors the member server reports. The three-argument form carries the
 * numeric code and the server's message; the one-argument form leaves them at 0 and null.
 */
package com.weldefen.mobile.plat.error;

public class WeldeFenMobilePlatError extends RuntimeException {
	
	
	private static final long serialVersionUID = 1L;
	
	private int mErrorCode;
	private String mErrorMessage;
	
	public WeldeFenMobilePlatError(String message) {
		super(message);
	}
	
	public WeldeFenMobilePlatError(String message,int mErrorCode,String mErrorMessage) {
		super(message);
		this.mErrorCode = mErrorCode;
		this.mErrorMessage = mErrorMessage;
	}


	public int getMErrorCode() {
		return mErrorCode;
	}


	public String getMErrorMessage() {
		return mErrorMessage;
	}


}
