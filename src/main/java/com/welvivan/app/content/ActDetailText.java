/*
 * Shows one content item's description in one of three ways, picked by descType: plain text,
 * inline HTML in a web view, or a web page whose address is held in ct_desc. jsonItem, descType
 * and the views come from ActDetailContent, whose onCreate runs first. Any JSON or view error
 * during setup is only logged. On destroy, the web view is paused on newer platforms and blanked
 * on older ones.
 */
package com.welvivan.app.content;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvivan.app.R;
import com.welvivan.module.JSONParser;

public class ActDetailText extends ActDetailContent
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			switch(descType)
			{
			case TEXT:
				findViewById(R.id.scrollTextDesc).setVisibility(View.VISIBLE);
				// When ct_no_title is exactly "Y", the item name is shown instead of the
				// description text.
				if(jsonItem.getString("ct_no_title").compareTo("Y") == 0)
				{
					textDesc.setText(jsonItem.getString("ct_name"));
				}
				else
				{
					textDesc.setSelected(true);
					textDesc.setText(JSONParser.getJSONString(jsonItem, "ct_desc"));
				}
				break;
			case HTML:
				layout_detail_top_bar.setVisibility(View.GONE);
				findViewById(R.id.descriptionTitle).setVisibility(View.GONE);
				webDesc.setVisibility(View.VISIBLE);
				webDesc.getSettings().setJavaScriptEnabled(true);
				webDesc.getSettings().setLoadsImagesAutomatically(true);
				webDesc.setVerticalScrollbarOverlay(true);
				// The HTML is prefixed with a zero-margin body tag, so the content sits flush with
				// the view edges; no base URL is given.
				webDesc.loadDataWithBaseURL("", "<body style=\"margin:0px;padding:0px;\">" + jsonItem.getString("ct_desc"), "text/html", "utf-8", null);
				webDesc.setWebChromeClient(new WebChromeClient());
				
				break;
			case URL:
				layout_detail_top_bar.setVisibility(View.GONE);
				findViewById(R.id.descriptionTitle).setVisibility(View.GONE);				
				webDesc.setVisibility(View.VISIBLE);
				webDesc.getSettings().setJavaScriptEnabled(true);
				webDesc.getSettings().setLoadsImagesAutomatically(true);
				webDesc.getSettings().setBuiltInZoomControls(true);
				webDesc.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webDesc.getSettings().setSupportMultipleWindows(false);
				webDesc.getSettings().setPluginState(WebSettings.PluginState.ON);
				webDesc.setVerticalScrollbarOverlay(true);
				// Downloads leave the view: the file URL is handed to whatever app handles
				// ACTION_VIEW.
				webDesc.setDownloadListener(new DownloadListener()
				{
					@Override
					public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
					{
					    Intent i = new Intent(Intent.ACTION_VIEW);
					    i.setData(Uri.parse(url));
					    startActivity(i);
					}
				});
				webDesc.setWebViewClient(new WebViewClient()
				{
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
					{
					}
					@Override
					public void onPageFinished(WebView view, String url)
					{
						try
						{
							// After each load, focus moves into the page; a failure here is logged
							// and ignored.
							view.requestFocus(View.FOCUS_DOWN);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) 
					{
					}
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						// Every link loads inside this same view. It returns true only when
						// loadUrl did not throw; otherwise false lets the WebView handle the link
						// itself.
						boolean result = false;
						
						try
						{
							view.loadUrl(url);
							result = true;
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						
						return result;
					}
				});
				webDesc.loadUrl(jsonItem.getString("ct_desc"));
				webDesc.setWebChromeClient(new WebChromeClient());
				break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() 
	{
		// WebView.onPause exists from Honeycomb on; older platforms instead load about:blank to
		// stop the page.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			webDesc.onPause();
		}
		else
		{
			webDesc.loadUrl("about:blank");
		}
		
		super.onDestroy();
	}
}
