/*
 * Tells whether a string is JSON text whose top value is an object or an array.
 */
package com.torrerio.android.commons;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BeanUtil {
	/**
	 * 是否为JSON对象或数组文本；null为false
	 */
	public static boolean isJSON(String text) {
		if (text == null) {
			return false;
		}
		try {
			// nextValue reads only the first value, so "42" gives an Integer and the method
			// returns false.
			Object value = new JSONTokener(text).nextValue();
			return value instanceof JSONObject || value instanceof JSONArray;
		} catch (JSONException e) {
			return false;
		}
	}
}
