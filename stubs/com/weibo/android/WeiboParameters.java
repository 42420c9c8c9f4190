// Stand-in for the Sina Weibo SDK's WeiboParameters (imported as com.weibo.android): request parameters.
package com.weibo.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void add(String key, String value) {
        values.put(key, value);
    }

    public String getValue(String key) {
        return values.get(key);
    }
}
