/*
 * Runs ActIntro end to end under Robolectric against the server that TestSupport starts. The
 * helpers launch the activity, poll until background threads post a dialog or start an activity,
 * and click OK with the main looper idled. The three tests cover a clean login, a failed group
 * login and a newer install that shows the update notice first.
 */
package com.welvivan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.welvivan.app.chat.ActChat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActIntroTest
{
	private String groupLogin;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.startServer();
		// URL and Config keep their statics across tests in this JVM: start from the app's own domain and no station
		URL.setDomain(".streamhost.example");
		// Saved after the domain reset so a test can compare the group login address before and
		// after the station changes the domain.
		groupLogin = URL.GROUP_LOGIN_FOR_APP;
		Config.station = null;
	}

	@After
	public void tearDown()
	{
		TestSupport.stopServer();
	}

	private static void clickOk(AlertDialog dialog) throws Exception
	{
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's work, and anything it posts, runs only once the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ActIntro launch()
	{
		return Robolectric.buildActivity(ActIntro.class).setup().get();
	}

	private static AlertDialog waitForAlert() throws Exception
	{
		// The dialog appears only after background threads finish, so it is polled for.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void assertOpensChat(ActIntro activity) throws Exception
	{
		// Peeking first lets the wait leave the intent in place for the read below.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActChat.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void logsInToStationAndGroupThenOpensChat() throws Exception
	{
		ActIntro activity = launch();
		assertOpensChat(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A successful station login fills Config.station and a saved search type. It also
		// switches URL to the station's domain, which rewrites the group login address.
		assertEquals("VOCTV-0001", Config.station.getString("st_guid"));
		assertEquals("radius", activity.getSharedPreferences("WELVIVAN_API_DB", 0).getString("LBS_SEARCH_TYPE", null));
		assertEquals(".voctv.example", URL.DOMAIN);
		assertEquals(groupLogin.replace(".streamhost.example", ".voctv.example"), URL.GROUP_LOGIN_FOR_APP);

		// a station without a domain leaves the addresses alone
		URL.setDomain("");
		URL.setDomain(null);
		assertEquals(".voctv.example", URL.DOMAIN);
		assertEquals(groupLogin.replace(".streamhost.example", ".voctv.example"), URL.GROUP_LOGIN_FOR_APP);
	}

	@Test
	public void failedGroupLoginShowsAlertWhoseOkFinishes() throws Exception
	{
		// Changing the group's key on the server makes the group login fail.
		TestSupport.edit("groups.properties", "VOCTV=voctv-group-key", "VOCTV=another-key");
		ActIntro activity = launch();
		AlertDialog alert = waitForAlert();
		assertEquals(activity.getString(R.string.login_failed), shadowOf(alert).getMessage().toString());
		assertFalse(activity.isFinishing());

		clickOk(alert);
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With the server down, the login fails as well and the same alert shows. The reset drops
		// the earlier dialog so waitForAlert sees only the new one.
		TestSupport.stopServer();
		ShadowAlertDialog.reset();
		activity = launch();
		assertEquals(activity.getString(R.string.login_failed), shadowOf(waitForAlert()).getMessage().toString());
	}

	@Test
	public void newerInstallShowsUpdateNoticeThenOpensChat() throws Exception
	{
		// install:2 is above versionCode 1, so the notice shows.
		TestSupport.edit("updates.properties", "VOCTV=install:1,clear_cache:1", "VOCTV=install:2,clear_cache:3");
		ActIntro activity = launch();
		AlertDialog alert = waitForAlert();
		assertEquals(activity.getString(R.string.new_version), shadowOf(alert).getMessage().toString());
		// Login does not start until OK is pressed.
		assertNull(shadowOf(activity).peekNextStartedActivity());
		// the newer clear_cache item emptied the response cache and raised the stored update version
		assertTrue(activity.getSharedPreferences("HTTP_RESPONSE_CACHE", 0).getAll().isEmpty());
		assertEquals(3, activity.getSharedPreferences("SharedPreferences_CheckClient", 0).getInt("updateVersion", 0));

		clickOk(alert);
		assertOpensChat(activity);
	}
}
