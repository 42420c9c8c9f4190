/*
 * Maps a data center name, matched case-insensitively, to one of four constants, each pairing that
 * name with a host; every constant holds the same host string.
 */
package com.weldefen.web;

import com.weldefen.utils.StringUtils;

public enum DataCenterInfo {
	AMAZON("amazon","platform01.dc.example"),GFAN("gfan","platform01.dc.example"),P91("p91","platform01.dc.example"),WELDEFEN("weldefen","platform01.dc.example");
	String name, host;

	private DataCenterInfo(String name, String host) {
		this.name = name;
		this.host = host;
	}

	public static DataCenterInfo value(String name) {
		// Names are compared in the order gfan, p91, weldefen, amazon, and a name matching none of
		// them yields null.
		return StringUtils.equalsIgnoreCase(name, GFAN.name) ? GFAN : 
			StringUtils.equalsIgnoreCase(name, P91.name) ? P91:
				 StringUtils.equalsIgnoreCase(name, WELDEFEN.name) ? WELDEFEN: 
					 StringUtils.equalsIgnoreCase(name, AMAZON.name) ? AMAZON: null;
	}
}
