/*
 * Fetches a URL as a UTF-8 string and caches each successful body in SharedPreferences, keyed by
 * the URL plus the sorted query. readCache lets a cached body answer before any request.
 * requireCache returns the cached body when the request fails.
 */
package com.welvivan.net;

import android.content.Context;

import com.welvivan.db.LocalSharePreference;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class HttpRequest
{
	private static final String RESPONSE_CACHE = "HTTP_RESPONSE_CACHE";

	public static enum Method {
		GET,
		POST
	}

	public static String getString(Context context, String url, Method method, HashMap<String, String> params, boolean readCache, boolean requireCache)
	{
		String query = "";
		String cached = null;

		try
		{
			StringBuilder sb = new StringBuilder();
			// Sorting makes the query and the cache key independent of HashMap order, so {b=2,
			// a=1} becomes a=1&b=2.
			for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet())
			{
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			query = sb.toString();

			LocalSharePreference cache = new LocalSharePreference(context, RESPONSE_CACHE);
			// The key includes the query for POST too, so POST responses are cached the same way.
			String key = url + "?" + query;
			// Read before the request so that a failure can still return it.
			cached = (String) cache.getValue(key, null);
			if (readCache && cached != null) return cached;

			// A GET carries the query in the address; a POST sends it below as a form body.
			String address = (method == Method.GET && query.length() > 0) ? url + "?" + query : url;
			HttpURLConnection conn = (HttpURLConnection) new java.net.URL(address).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (method == Method.POST)
			{
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200 goes to the catch just like a network error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) throw new Exception("HTTP " + conn.getResponseCode() + " " + address);

			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) body.write(buffer, 0, read);
			in.close();

			String result = body.toString("UTF-8");
			cache.addValueEditor(key, result);
			cache.commit();
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// After any failure, including null params or values, the result is the cached body (null
		// if none) when requireCache is set, and null otherwise.
		return requireCache ? cached : null;
	}

	public static void clearCache(Context context)
	{
		// Empties the whole cache file, for every URL.
		context.getSharedPreferences(RESPONSE_CACHE, Context.MODE_PRIVATE).edit().clear().commit();
	}

	//json host: {"success":true, ...}
	public static boolean isValidResponse(JSONObject json)
	{
		// A missing success field counts as failure.
		return json.optBoolean("success", false);
	}

	//api host: {"result_code":"000", ...}
	public static String getWelvivanAPI2ResultCode(JSONObject json)
	{
		// Returns an empty string when result_code is missing.
		return json.optString("result_code", "");
	}
}
