/*
 * Shows one chat as a JavaScript-enabled web page inside the tab navigation frame, titled with the
 * FriendName extra and with its back button shown.
 */
package com.welvivan.app.chat;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvivan.app.R;
import com.welvivan.app.navi.ActTabNavigation;

/**
 * One conversation: the chat page at the ChatUrl extra, under the FriendName extra.
 */
public class ActChatWindow extends ActTabNavigation
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must follow super.onCreate, which sets layoutContent.
		getLayoutInflater().inflate(R.layout.layout_chat, layoutContent);

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this view.
		webView.setWebViewClient(new WebViewClient());

		setTitle(getIntent().getStringExtra("FriendName"));
		btnBack.setVisibility(View.VISIBLE);
		webView.loadUrl(getIntent().getStringExtra("ChatUrl"));
	}

	/**
	 * Left empty, so the edit and tab buttons wired by the base class do nothing on this screen.
	 */
	@Override
	public void onClick(View v)
	{
	}
}
