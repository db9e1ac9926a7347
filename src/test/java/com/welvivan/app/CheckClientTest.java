/*
 * Tests CheckClient's update and station version checks against the server's data files. Stored
 * versions carry over in preferences from one step to the next within a test.
 */
package com.welvivan.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckClientTest
{
	private Context context;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.startServer();
		context = RuntimeEnvironment.getApplication();
		Config.GROUP_NAME = context.getString(R.string.group_name);
	}

	@After
	public void tearDown()
	{
		TestSupport.stopServer();
	}

	/** A launcher's CheckClient that has read the update items; versionCode is 1. */
	private CheckClient readUpdates(String items, boolean expectUpdate) throws Exception
	{
		// Overwrites the whole updates file, so only the given items exist.
		Files.writeString(TestSupport.data.resolve("updates.properties"), "VOCTV=" + items);
		CheckClient client = new CheckClient(context);
		client.initializeUpdateVersion(context);
		// The items string is the failure message, so it names the case that broke.
		assertTrue(items, expectUpdate == client.checkUpdateClient());
		return client;
	}

	@Test
	public void updateAndClearCacheFollowItemVersions() throws Exception
	{
		// With versionCode 1, install:1 is not newer and gives no update. clear_cache:2 clears
		// without updating, and install:2 alone updates without clearing.
		assertFalse(readUpdates("install:1,clear_cache:1", false).checkClearCache());
		assertTrue(readUpdates("clear_cache:2", false).checkClearCache());
		assertFalse(readUpdates("install:2", true).checkClearCache());

		CheckClient client = readUpdates("clear_cache:2,install:3", true);
		assertTrue(client.checkClearCache());
		// Once the version is stored, the same items no longer ask for a clear.
		client.increaseUpdateVersion();
		assertFalse(client.checkClearCache());
		// the highest item (install:3) was stored, not the clear_cache one
		assertFalse(readUpdates("clear_cache:3", false).checkClearCache());
		assertTrue(readUpdates("clear_cache:4", false).checkClearCache());
	}

	@Test
	public void stationVersionGrowsOnceAndUnreachableServerIsNoChange() throws Exception
	{
		CheckClient client = new CheckClient(context);
		// The first check reports the server's version as new and stores it, so an unchanged
		// version then reports false.
		assertTrue(client.updateStationVer());
		assertFalse(client.updateStationVer());

		TestSupport.edit("stations.properties", "VOCTV.version=1", "VOCTV.version=2");
		assertTrue(client.updateStationVer());
		assertFalse(client.updateStationVer());

		// An unreachable server reads as no change.
		TestSupport.stopServer();
		assertFalse(client.updateStationVer());
	}
}
