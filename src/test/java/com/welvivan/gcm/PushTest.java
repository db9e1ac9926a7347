/*
 * Robolectric tests of push registration and delivery through the GCM classes. The first test logs
 * in through ActChat's JavaScript interface, runs the registration intent that follows in
 * GCMIntentService, and reads the line the station server appends to push_registrations.txt. The
 * second test broadcasts a RECEIVE intent and checks the notification the service posts and the
 * activity it opens.
 */
package com.welvivan.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.welvivan.app.R;
import com.welvivan.app.TestSupport;
import com.welvivan.app.URL;
import com.welvivan.app.chat.ActChat;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import welvivan.VOCTV.app.GCMIntentService;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void loginSuccessRegistersTheUserWithTheStation() throws Exception
	{
		TestSupport.startServer();
		try
		{
			ActChat chat = Robolectric.buildActivity(ActChat.class).setup().get();
			// The login cookie carries the user id that the registration line is expected to
			// contain.
			CookieManager.getInstance().setCookie(URL.LOGIN_DOMAIN, "mobile_login_id=alice");
			WebView webView = (WebView) chat.findViewById(R.id.webView);
			((ActChat.JavascriptInterface) shadowOf(webView).getJavascriptInterface("android")).sendLoginSuccess();
			shadowOf(Looper.getMainLooper()).idle();

			// Robolectric records started services instead of running them, so each test builds
			// GCMIntentService itself from the captured intent.
			Intent registration = shadowOf(app).getNextStartedService();
			GCMIntentService service = Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1).get();
			// Polls until the service has stopped itself before reading the file. The expected
			// line is group name, user id, device and registration id, separated by tabs and ended
			// by a newline.
			TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
			assertEquals(app.getString(R.string.group_name) + "\talice\tandroid\t" + registration.getStringExtra("registration_id") + "\n",
					Files.readString(TestSupport.data.resolve("push_registrations.txt")));
		}
		finally
		{
			TestSupport.stopServer();
		}
	}

	@Test
	public void deliveredMessageNotifiesAndOpensTheChat() throws Exception
	{
		// Setting both the category and the package to the app's own package lets the broadcast
		// reach the app's GCM receiver, which forwards it as a started service.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName()).putExtra("message", "Hello from bob"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull(service);
		Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);

		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		TestSupport.waitFor(() -> notifications.size() == 1);
		Notification notification = notifications.getAllNotifications().get(0);
		assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Hello from bob", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The tap intent saved in the notification must target ActChat.
		assertEquals(ActChat.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
