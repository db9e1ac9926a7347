/*
 * Null-safe JSON reads: a null object or a missing key gives an empty string or null instead of
 * throwing.
 */
package com.welvivan.module;

import org.json.JSONObject;

public class JSONParser
{
	public static String getJSONString(JSONObject json, String key)
	{
		return (json == null) ? "" : json.optString(key, "");
	}

	public static JSONObject getJSONObject(JSONObject json, String key)
	{
		return (json == null) ? null : json.optJSONObject(key);
	}
}
