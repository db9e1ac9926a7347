/*
 * Hosts the chat feature as a WebView inside the tab navigation screen and keeps the native
 * navigation bar in step with whichever page finishes loading. onCreate sets up the view, a chrome
 * client, a page client and a script bridge registered as "android". It then loads the login page
 * or the chat list, depending on whether a user-ID cookie exists. The static isLogin flag is
 * shared by the page callbacks, the bridge and the options menu, which shows Login or Logout from
 * it. The bridge's view changes are posted through runOnUiThread.
 */
package com.welvivan.app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvivan.app.Common;
import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.navi.ActTabNavigation;
import com.welvivan.db.LocalSharePreference;
import com.welvivan.gcm.GCMConnector;
import com.welvivan.gcm.GCMIntentServiceInheritance;

import org.json.JSONException;

public class ActChat extends ActTabNavigation
{
	private WebView webView;
	/**
	 * Static, so it outlives this instance; it is set true when a user-ID cookie is found or the
	 * chat list is shown, and false on logout or when no cookie exists.
	 */
	public static boolean isLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The chat layout goes into layoutContent, the content area that the parent navigation
		// screen supplies.
		li.inflate(R.layout.layout_chat, layoutContent);
		
		webView = (WebView) findViewById(R.id.webView);
		// With false, only the in-memory cache is cleared and disk cache files are kept.
		webView.clearCache(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.setVerticalScrollBarEnabled(false);
		
		webView.setWebChromeClient
		(
			new WebChromeClient()
			{
				@Override
				public void onProgressChanged(WebView view, int newProgress)
				{
					super.onProgressChanged(view, newProgress);
				}
				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) 
				{
					// The alert is shown as a native dialog, and the script result is confirmed at
					// once so the page keeps running. Returning true stops the WebView from
					// showing its own dialog.
					Common.alertDialogOkMessage_Show(message, (Activity)m_context);
					result.confirm();
					return true;
				}
				@Override
				public void onReceivedTitle(WebView view, String title) 
				{
					super.onReceivedTitle(view, title);
				}
			}
		);
		
		webView.setWebViewClient
		(
			new WebViewClient()
			{
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
				{
					super.onReceivedError(view, errorCode, description, failingUrl);
					// The transparent dialog acts as a loading cover: it is shown in onPageStarted
					// and hidden on finish or error.
					Common.showTransparentDialog(m_context, false);
				}
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					super.onPageStarted(view, url, favicon);
					Common.showTransparentDialog(m_context, true);
				}
				@Override
				public void onPageFinished(WebView view, String url)
				{
					Common.showTransparentDialog(m_context, false);
					
					// Top-level pages wipe the history, so neither the back button nor the
					// hardware back key returns past them; each one picks its own bar layout.
					if(url.equals(URL.LOGIN_PAGE)||url.equals(URL.LOGOUT_PAGE))
					{
						webView.clearHistory();
						btnBack.setVisibility(View.GONE);
						setLoginNavigation();
					}
					else if(url.equals(URL.CHAT_LIST_PAGE))
					{
						webView.clearHistory();
						btnBack.setVisibility(View.GONE);
						setChatListNavigation();
					}
					else if(url.equals(URL.FRIEND_PAGE))
					{
						webView.clearHistory();
						btnBack.setVisibility(View.GONE);
						setFriendListNavigation();
					}
					
					else if(url.equals(URL.LOGIN_PROCESS))
					{
						// login in progress: navigation stays unchanged
					}
					else
					{
						// On any other page, the back button appears only when there is history to
						// return to; otherwise the left label takes its place.
						if(webView.canGoBack())
						{
							btnBack.setVisibility(View.VISIBLE);
							txtNaviLeft.setVisibility(View.GONE);
						}
						else 
						{
							btnBack.setVisibility(View.GONE);
							txtNaviLeft.setVisibility(View.VISIBLE);
						}
					}
					super.onPageFinished(view, url);
				}
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// Pages outside the station's hosts open in the browser, away from the "android" bridge.
					Uri uri = Uri.parse(url);
					// A URL with no host, such as a mailto: link, also goes to an outside app;
					// hosts ending in the domain, subdomains included, stay in the view.
					if(uri.getHost() == null || !uri.getHost().endsWith(URL.DOMAIN))
					{
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
						return true;
					}
					// The default returns false, so the WebView loads the page itself.
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		);
		
		// The bridge is added before the first loadUrl, so the very first page can already call
		// it.
		webView.addJavascriptInterface(new JavascriptInterface(), "android");
		
		// The sync manager must exist before the getInstance calls in onResume, onPause and the
		// logout step.
		CookieSyncManager.createInstance(m_context);
		if(Util.getCookieUserID(m_context)==null)
		{
			isLogin = false;
			webView.loadUrl(URL.LOGIN_PAGE);
		}
		else
		{
			isLogin = true;
			webView.loadUrl(URL.CHAT_LIST_PAGE);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		CookieSyncManager.getInstance().startSync();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item id 2 is the one onOptionsItemSelected handles; only its title depends on isLogin.
		if(isLogin)
		{
			 menu.add(Menu.NONE, 2, Menu.NONE, "Logout");
		}
		else
		{
			 menu.add(Menu.NONE, 2, Menu.NONE, "Login");
		}
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if(isLogin)
		{
			// This runs each time the menu opens, so the title follows isLogin changes made after
			// creation; getItem(0) is the single item added above.
			menu.getItem(0).setTitle("Logout");
		}
		else
		{
			menu.getItem(0).setTitle("Login");
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			switch(item.getItemId())
			{
			case 2:
				// Only logout acts: it loads the logout page, syncs and then removes every cookie,
				// waits 500 ms on this thread, and unregisters from push. Choosing Login does
				// nothing here.
				if(isLogin)
				{
					isLogin = false;
					webView.loadUrl(URL.LOGOUT_PAGE);
					CookieSyncManager.getInstance().sync();
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.removeAllCookie();
					Thread.sleep(500);
					GCMConnector.unregister(m_context);
				}
				break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	private void setLoginNavigation()
	{
		runOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					layoutChat.setVisibility(View.GONE);
					btnEdit.setVisibility(View.GONE);
					// For example, an app name of "Chat" gives the title "Login to Chat".
					setTitle("Login to " + getResources().getText(R.string.app_name));
					textBarTitle.setVisibility(View.VISIBLE);
					txtNaviLeft.setVisibility(View.GONE);
				}
			}
		);
	}
	
	private void setChatListNavigation()
	{
		// isLogin is set on the calling thread before the UI work is posted, so the menu sees it
		// at once.
		isLogin = true;
		runOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					layoutChat.setVisibility(View.VISIBLE);
					btnEdit.setVisibility(View.VISIBLE);
					textBarTitle.setVisibility(View.GONE);
					// Shows the stored user ID, or an empty label if none was saved.
					txtNaviLeft.setText(getUserID());
					txtNaviLeft.setVisibility(View.VISIBLE);
					chatList.setSelected(true);
					chatFriend.setSelected(false);
				}
			}
		);
	}
	
	private void setFriendListNavigation()
	{
		runOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					layoutChat.setVisibility(View.VISIBLE);
					btnEdit.setVisibility(View.VISIBLE);
					textBarTitle.setVisibility(View.GONE);
					txtNaviLeft.setVisibility(View.VISIBLE);
					chatList.setSelected(false);
					chatFriend.setSelected(true);
				}
			}
		);
	}

	/**
	 * Page script calls these as android.name(...). Bridge calls arrive on a WebView background
	 * thread, so view changes are posted to the UI thread.
	 */
	public class JavascriptInterface
	{
		/**
		 * Called by the page after a login. It copies the cookie's user ID into preferences,
		 * registers for push and switches the bar to the chat list; any exception is only logged.
		 */
		public void sendLoginSuccess()
		{
			try
			{
				setUserID(Util.getCookieUserID(m_context));
				startNotification();
				setChatListNavigation();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		public void sendChatWindowLoad(String friendName)
		{
			Intent i = new Intent(m_context, ActChatWindow.class);
			i.putExtra("FriendName", friendName);
			// The chat URL is CHAT_MESSAGE with the friend name appended; "friend1" gives
			// CHAT_MESSAGE + "friend1".
			i.putExtra("ChatUrl", (URL.CHAT_MESSAGE + friendName));
			startActivityForResult(i, 0);
			runOnUiThread(
					new Runnable()
					{
						@Override
						public void run()
						{
							// Steps the list view back one page once the chat window is launched.
							webView.goBack();
						}
					}
				);
		}
		
		public void FriendSubTabClick(String TabName)
		{
			runOnUiThread(
					new Runnable()
					{
						@Override
						public void run()
						{
							// Each sub-tab click wipes history; only "find" and "request" also
							// hide the edit button, and other names leave it as it is.
							webView.clearHistory();
						}
					}
				);
			if(TabName.equals("find")){
				runOnUiThread(
						new Runnable()
						{
							@Override
							public void run()
							{
								btnEdit.setVisibility(View.GONE);
							}
						}
					);	
			}
			else if(TabName.equals("request")){
				runOnUiThread(
						new Runnable()
						{
							@Override
							public void run()
							{
								btnEdit.setVisibility(View.GONE);
							}
						}
					);	
			}
		}
		
		public String getGroupID(){
			String st_guid = null;
			try {
				// Returns null when the station JSON has no st_guid and a JSONException is thrown.
				st_guid = Config.station.getString("st_guid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return st_guid;
		}
	}
	
	private void startNotification()
	{
		GCMConnector.register(m_context);
	}
	
	private void setUserID(String ID) 
	{
		// The ID is saved under USER_ID in the C2DM_INFO preference store, which getUserID reads
		// back.
		LocalSharePreference share = new LocalSharePreference(m_context,GCMIntentServiceInheritance.C2DM_INFO);
		
		share.addValueEditor(GCMIntentServiceInheritance.USER_ID, ID);
		share.commit();
	}
	
	private String getUserID(){
		LocalSharePreference share = new LocalSharePreference(m_context,GCMIntentServiceInheritance.C2DM_INFO);
		return (String) share.getValue(GCMIntentServiceInheritance.USER_ID, "");
	}
	
	

	@Override
	public void onClick(View v) 
	{
		// Tab buttons only load the page; the bar itself is updated later in onPageFinished.
		if(v.equals(chatList))
		{
			webView.loadUrl(URL.CHAT_LIST_PAGE);
			v.setSelected(true);
		}
		else if(v.equals(chatFriend))
		{
			webView.loadUrl(URL.FRIEND_PAGE);
			v.setSelected(true);
		}
		else if(v.equals(chatSetting))
		{
			
		}
		else if(v.equals(btnEdit))
		{
			// The edit button runs a page script function that matches the current page; on any
			// other page it does nothing.
			if(webView.getUrl().equals(URL.FRIEND_PAGE))
			{
				webView.loadUrl("javascript:friend_edit();");
			}
			else if(webView.getUrl().equals(URL.CHAT_LIST_PAGE))
			{
				webView.loadUrl("javascript:talk_edit();");
			}
		}
	}

	@Override
	public void onBackPressed() 
	{
        // Back walks web history first; on top-level pages the history is empty, so back leaves
        // the activity.
        if(webView.canGoBack())
        {
        	webView.goBack();
        }
        else
        {
        	super.onBackPressed();
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 100 from the chat window moves the web view one more page back.
		if(resultCode==100)
		{
			webView.goBack();
		}
	}

}
