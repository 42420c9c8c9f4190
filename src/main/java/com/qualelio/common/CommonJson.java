/*
 * Reads one field from a JSON object string. It returns an empty string or -2 when the input is
 * null, has no brace or fails to parse.
 */
package com.qualelio.common;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonJson {
	public String doJson(String result,String key){
		String value="";
		if(result!=null&&result.indexOf("{")>=0){
			JSONObject js;
			try {
				js = new JSONObject(result);
				value=js.optString(key);
				if(value==null){
					value="";
				}
			} catch (JSONException e) {
				
			}
		}
		return value;
	}
	public int doJsonInt(String result,String key){
		int num=-2;
		if(result!=null&&result.indexOf("{")>=0){
			JSONObject js;
			try {
				js = new JSONObject(result);
				// A key missing from valid JSON gives 0 here, not -2.
				num=js.optInt(key);
			} catch (JSONException e) {
				
			}
		}
		return num;
	}
}
