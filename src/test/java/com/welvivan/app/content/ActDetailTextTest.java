/*
 * Robolectric tests that start ActDetailText with a JSON item in the "jsonItem" extra and check
 * which views it shows for each ct_desc_type. A TEXT item goes to the scrolling text view. HTML
 * and URL items go to the WebView with the top bar hidden. WebView results are read from
 * Robolectric's shadow, which records the last data or URL handed to it.
 */
package com.welvivan.app.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvivan.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActDetailTextTest
{
	/**
	 * setup() runs create, start and resume, so the views are filled in before any assertion reads
	 * them.
	 */
	private ActDetailText start(String item)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActDetailText.class).putExtra("jsonItem", item);
		return Robolectric.buildActivity(ActDetailText.class, intent).setup().get();
	}

	@Test
	public void textItemShowsItsDescriptionOrItsNameWithoutTitle() throws Exception
	{
		JSONObject item = new JSONObject().put("ct_desc_type", "TEXT").put("ct_name", "News").put("ct_desc", "Today's news").put("ct_no_title", "N");
		ActDetailText activity = start(item.toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollTextDesc).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.webDesc).getVisibility());
		assertEquals("Today's news", ((TextView) activity.findViewById(R.id.textDesc)).getText().toString());
		assertEquals("News", ((TextView) activity.findViewById(R.id.layout_detail_top_bar)).getText().toString());

		// put changes the same JSONObject, so this second launch differs only in ct_no_title; with
		// "Y" the description view shows ct_name ("News") instead of ct_desc.
		activity = start(item.put("ct_no_title", "Y").toString());
		assertEquals("News", ((TextView) activity.findViewById(R.id.textDesc)).getText().toString());
	}

	@Test
	public void htmlItemLoadsItsDescriptionWithTheTopBarHidden() throws Exception
	{
		ActDetailText activity = start(new JSONObject().put("ct_desc_type", "HTML").put("ct_name", "Page").put("ct_desc", "<b>Hello</b>").toString());
		WebView webDesc = (WebView) activity.findViewById(R.id.webDesc);
		assertEquals(View.VISIBLE, webDesc.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_detail_top_bar).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.scrollTextDesc).getVisibility());
		// The shadow keeps the markup given to loadDataWithBaseURL, so this checks that the
		// zero-margin body tag is put in front of ct_desc unchanged.
		assertEquals("<body style=\"margin:0px;padding:0px;\"><b>Hello</b>", shadowOf(webDesc).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void urlItemLoadsTheAddressInItsDescription() throws Exception
	{
		ActDetailText activity = start(new JSONObject().put("ct_desc_type", "URL").put("ct_name", "Site").put("ct_desc", "http://www.example.com/page").toString());
		WebView webDesc = (WebView) activity.findViewById(R.id.webDesc);
		assertEquals(View.VISIBLE, webDesc.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_detail_top_bar).getVisibility());
		assertEquals("http://www.example.com/page", shadowOf(webDesc).getLastLoadedUrl());
	}
}
