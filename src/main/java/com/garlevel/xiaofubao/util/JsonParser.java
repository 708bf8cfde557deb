package com.garlevel.xiaofubao.util;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParser {
	private JsonParser() {
	}

	/** 请求参数转为只含一个对象的JSON数组 */
	public static JSONArray toJSONArray(Map<String, Object> map) {
		// e.g. a map with key a mapped to 1 becomes [{"a":1}].
		return new JSONArray().put(new JSONObject(map));
	}

	/**
	 * Throws JSONException when the text is not a JSON object.
	 */
	public static JSONObject stringToJSONObject(String json) throws JSONException {
		return new JSONObject(json);
	}
}
