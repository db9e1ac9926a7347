/*
 * Checks the cache flags of HttpRequest.getString against the station version address, changing
 * the server's data between calls.
 */
package com.welvivan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.welvivan.net.HttpRequest;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final HashMap<String, String> params = new HashMap<String, String>();

	@Before
	public void setUp() throws Exception
	{
		TestSupport.startServer();
		params.put("st_name", "VOCTV");
	}

	@After
	public void tearDown()
	{
		TestSupport.stopServer();
	}

	private String get(boolean readCache, boolean requireCache)
	{
		// The URL and params are the same every time, so all calls share one cache key.
		return HttpRequest.getString(context, URL.STATION_INFOMATION_VERSION, HttpRequest.Method.GET, params, readCache, requireCache);
	}

	@Test
	public void cacheFlagsDecideBetweenCachedAndFetchedBodies() throws Exception
	{
		String first = get(false, false);
		assertEquals("{\"si_ver\":\"1\"}", first);

		TestSupport.edit("stations.properties", "VOCTV.version=1", "VOCTV.version=2");
		// readCache returns the stored first body even though the server now answers version 2.
		assertEquals(first, get(true, false));
		// Without readCache the request goes out and its body replaces the cached one.
		String second = get(false, false);
		assertEquals("{\"si_ver\":\"2\"}", second);

		// the request fails (404): only requireCache answers, with the body cached last
		TestSupport.edit("stations.properties", "VOCTV.domain", "OTHER.domain");
		assertEquals(second, get(false, true));
		assertNull(get(false, false));

		// With the cache emptied and the request still failing, even both flags together give
		// null.
		HttpRequest.clearCache(context);
		assertNull(get(true, true));
	}
}
