package com.platform;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	private static final Pattern PAIR = Pattern.compile("(\\w+)=(\"([^\"]*)\"?|([^&}]*))");

	/**
	 * Reads the fields of an Alipay result: the part after "result={" when present, else the text itself,
	 * as key="value" pairs joined by '&' (quotes dropped; the last value may lack its closing quote).
	 */
	public static Map<String, String> wrapMap(String text) {
		Map<String, String> map = new HashMap<String, String>();
		int i = text.indexOf("result={");
		Matcher m = PAIR.matcher(i < 0 ? text : text.substring(i + 8));
		while (m.find()) {
			map.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(4));
		}
		return map;
	}
}
