/*
 * Holds a POST target URL and its form parameters; the body is set after construction and read
 * back either as an array or as a list.
 */
package com.weldefen;

import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;

public class SharePostMethod {

	private String url;

	private NameValuePair[] requestBody;

	public SharePostMethod(final String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public NameValuePair[] getRequestBody() {
		return requestBody;
	}

	public void setRequestBody(NameValuePair[] requestBody) {
		this.requestBody = requestBody;
	}

	/**
	 * The list is fixed-size and backed by the array, and Arrays.asList throws
	 * NullPointerException if no body was set.
	 */
	public List<NameValuePair> getRequestParamList() {
		return Arrays.asList(requestBody);
	}

}
