/*
 * Parses the item passed in the intent, picks its description type and puts the item's ct_name in
 * the top bar. Each parse failure is caught, so the screen still opens.
 */
package com.welvivan.app.content;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvivan.app.R;
import com.welvivan.module.JSONParser;

import org.json.JSONObject;

/**
 * Shows one content item, the JSON in the "jsonItem" extra, whose "ct_desc_type" (TEXT, HTML or URL)
 * tells how its ct_desc is shown.
 */
public class ActDetailContent extends Activity
{
	public static enum DescType {
		TEXT,
		HTML,
		URL
	}

	protected JSONObject jsonItem;
	/**
	 * Stays TEXT when parsing fails or ct_desc_type is missing or is not one of the three names,
	 * because valueOf then throws and the catch keeps this default.
	 */
	protected DescType descType = DescType.TEXT;
	protected TextView textDesc;
	protected WebView webDesc;
	protected TextView layout_detail_top_bar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_detail_content);

		textDesc = (TextView) findViewById(R.id.textDesc);
		webDesc = (WebView) findViewById(R.id.webDesc);
		layout_detail_top_bar = (TextView) findViewById(R.id.layout_detail_top_bar);

		try
		{
			// A missing extra makes this throw, which leaves jsonItem null.
			jsonItem = new JSONObject(getIntent().getStringExtra("jsonItem"));
			descType = DescType.valueOf(JSONParser.getJSONString(jsonItem, "ct_desc_type"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Placed after the try, so with jsonItem null getJSONString still answers and the bar is
		// set to an empty string.
		layout_detail_top_bar.setText(JSONParser.getJSONString(jsonItem, "ct_name"));
	}
}
