package com.weldefen;

import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;

public class SharePostMethod {

	private String url;

	private NameValuePair[] map;

	public SharePostMethod(final String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public NameValuePair[] getMap() {
		return map;
	}

	public void setRequestBody(NameValuePair[] map) {
		this.map = map;
	}

	/**
	 * The list is backed by the array, and a null body set before this call throws here.
	 */
	public List<NameValuePair> getRequestParamList() {
		return Arrays.asList(map);
	}

}
