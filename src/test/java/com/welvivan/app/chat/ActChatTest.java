/*
 * Robolectric tests of the chat screens through shadow objects. Login state comes from cookies on
 * the login domain, and the page calls ActChat through the JavaScript interface named android.
 * Push registration shows up as started GCM service intents. The tests also cover tabs, back steps
 * in the WebView, outside links and ActChatWindow.
 */
package com.welvivan.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.gcm.GCMIntentServiceInheritance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActChatTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	private static WebView webView(Activity activity)
	{
		return (WebView) activity.findViewById(R.id.webView);
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private Intent nextStartedService()
	{
		// Runs posted work first, then checks that a service start was recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull(service);
		assertEquals("welvivan.VOCTV.app.GCMIntentService", service.getComponent().getClassName());
		return service;
	}

	@Test
	public void loggedOutUserLogsInOpensAChatAndLogsOut() throws Exception
	{
		// A blank login id cookie makes ActChat open the login page.
		CookieManager.getInstance().setCookie(URL.LOGIN_DOMAIN, "mobile_login_id=");
		ActChat activity = Robolectric.buildActivity(ActChat.class).setup().get();
		WebView webView = webView(activity);
		assertEquals(URL.LOGIN_PAGE, shadowOf(webView).getLastLoadedUrl());
		// Set before sendLoginSuccess, which stores this cookie's user id for push registration.
		CookieManager.getInstance().setCookie(URL.LOGIN_DOMAIN, "mobile_login_id=alice");
		ActChat.JavascriptInterface bridge = (ActChat.JavascriptInterface) shadowOf(webView).getJavascriptInterface("android");
		bridge.sendLoginSuccess();
		assertEquals("alice", app.getSharedPreferences(GCMIntentServiceInheritance.C2DM_INFO, Context.MODE_PRIVATE).getString(GCMIntentServiceInheritance.USER_ID, null));
		assertNotNull(nextStartedService().getStringExtra("registration_id"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutChat).getVisibility());

		// Lets the page's go-back request take effect in the shadow WebView.
		shadowOf(webView).setCanGoBack(true);
		// The bridge is called off the main thread, as page JavaScript would be. Its WebView
		// changes are posted, so nothing happens until the looper idles.
		Thread page = new Thread(() -> { bridge.FriendSubTabClick("find"); bridge.sendChatWindowLoad("bob"); });
		page.start();
		page.join();
		assertFalse(shadowOf(webView).wasClearHistoryCalled());
		assertEquals(0, shadowOf(webView).getGoBackInvocations());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(webView).wasClearHistoryCalled());
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		// Between them the two calls clear the history, go back once, hide the edit button and
		// open ActChatWindow.
		assertEquals(View.GONE, activity.findViewById(R.id.btnEdit).getVisibility());
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActChatWindow.class.getName(), chat.getComponent().getClassName());
		assertEquals("bob", chat.getStringExtra("FriendName"));
		assertEquals(URL.CHAT_MESSAGE + "bob", chat.getStringExtra("ChatUrl"));

		// Menu item 2 logs out: the cookie user id goes, the service gets an unregistered extra
		// and the logout page loads.
		shadowOf(activity).clickMenuItem(2);
		assertNull(Util.getCookieUserID(activity));
		assertNotNull(nextStartedService().getStringExtra("unregistered"));
		assertEquals(URL.LOGOUT_PAGE, shadowOf(webView).getLastLoadedUrl());
		// The tabs hide and the title changes only after the logout page finishes.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, URL.LOGOUT_PAGE);
		assertEquals(View.GONE, activity.findViewById(R.id.layoutChat).getVisibility());
		assertEquals("Login to " + activity.getString(R.string.app_name), text(activity, R.id.textBarTitle));
	}

	@Test
	public void loggedInUserSeesTheChatListAndBackStepsThroughTheWebView() throws Exception
	{
		// With both the cookie and the stored user id set, ActChat opens on the chat list.
		CookieManager.getInstance().setCookie(URL.LOGIN_DOMAIN, "mobile_login_id=alice");
		app.getSharedPreferences(GCMIntentServiceInheritance.C2DM_INFO, Context.MODE_PRIVATE).edit().putString(GCMIntentServiceInheritance.USER_ID, "alice").commit();
		ActChat activity = Robolectric.buildActivity(ActChat.class).setup().get();
		WebView webView = webView(activity);
		assertEquals(URL.CHAT_LIST_PAGE, shadowOf(webView).getLastLoadedUrl());

		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Chat addresses stay in the WebView; an outside address returns true and opens an
		// ACTION_VIEW intent.
		assertFalse(client.shouldOverrideUrlLoading(webView, URL.CHAT_MESSAGE + "bob"));
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://outside.example/page"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://outside.example/page", browser.getDataString());
		activity.findViewById(R.id.chatFriend).performClick();
		assertEquals(URL.FRIEND_PAGE, shadowOf(webView).getLastLoadedUrl());
		client.onPageFinished(webView, URL.FRIEND_PAGE);
		activity.findViewById(R.id.chatList).performClick();
		assertEquals(URL.CHAT_LIST_PAGE, shadowOf(webView).getLastLoadedUrl());

		String profile = "http://message.streamhost.example/profile/bob";
		// Builds a two-entry history so that back has a page to return to.
		shadowOf(webView).pushEntryToHistory(URL.CHAT_LIST_PAGE);
		shadowOf(webView).pushEntryToHistory(profile);
		// Away from the chat list, back steps through the WebView instead of finishing.
		client.onPageFinished(webView, profile);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnBack).getVisibility());
		activity.findViewById(R.id.btnBack).performClick();
		assertEquals(URL.CHAT_LIST_PAGE, webView.getUrl());
		assertFalse(activity.isFinishing());

		// Back on the list, the back button hides, the list tab is selected and the left text
		// shows the user id. Back then finishes the activity.
		client.onPageFinished(webView, URL.CHAT_LIST_PAGE);
		assertEquals(View.GONE, activity.findViewById(R.id.btnBack).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutChat).getVisibility());
		assertTrue(activity.findViewById(R.id.chatList).isSelected());
		assertFalse(activity.findViewById(R.id.chatFriend).isSelected());
		assertEquals("alice", text(activity, R.id.txtNaviLeft));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cookiesOfTheLoginHostTellWhoIsLoggedIn() throws Exception
	{
		CookieManager cookies = CookieManager.getInstance();
		assertFalse(Util.isLogin(app));
		assertNull(Util.getCookieUserID(app));

		// Cookies set on the login page address do not count; only those on the login domain do.
		cookies.setCookie(URL.LOGIN_PAGE, "mobile_login_id=bob");
		cookies.setCookie(URL.LOGIN_PAGE, "usr_auth=true");
		assertFalse(Util.isLogin(app));
		assertNull(Util.getCookieUserID(app));

		cookies.setCookie(URL.LOGIN_DOMAIN, "mobile_login_id=alice");
		// The user id is read whatever usr_auth holds, but isLogin needs usr_auth=true.
		cookies.setCookie(URL.LOGIN_DOMAIN, "usr_auth=false");
		assertFalse(Util.isLogin(app));
		assertEquals("alice", Util.getCookieUserID(app));

		cookies.setCookie(URL.LOGIN_DOMAIN, "usr_auth=true");
		assertTrue(Util.isLogin(app));
	}

	@Test
	public void chatWindowShowsTheFriendAndLoadsTheChatUntilBack() throws Exception
	{
		Intent intent = new Intent(app, ActChatWindow.class).putExtra("FriendName", "bob").putExtra("ChatUrl", URL.CHAT_MESSAGE + "bob");
		ActChatWindow activity = Robolectric.buildActivity(ActChatWindow.class, intent).setup().get();
		assertEquals("bob", text(activity, R.id.textBarTitle));
		assertEquals(URL.CHAT_MESSAGE + "bob", shadowOf(webView(activity)).getLastLoadedUrl());
		// The base class's back listener calls onBackPressed, which finishes this activity.
		activity.findViewById(R.id.btnBack).performClick();
		assertTrue(activity.isFinishing());
	}
}
