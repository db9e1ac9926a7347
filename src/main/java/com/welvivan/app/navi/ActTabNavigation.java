/*
 * Base screen with a top bar and a chat tab row around a content frame. Subclasses call
 * super.onCreate, inflate their page into layoutContent and implement onClick, which receives the
 * edit button and the three chat tabs. The back button calls onBackPressed instead. setTitle also
 * writes to the bar's title text.
 */
package com.welvivan.app.navi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivan.app.R;

public abstract class ActTabNavigation extends Activity implements View.OnClickListener
{
	protected Context m_context;
	protected FrameLayout layoutContent;
	protected Button btnBack;
	protected Button btnEdit;
	protected TextView txtNaviLeft;
	protected TextView textBarTitle;
	protected LinearLayout layoutChat;
	protected Button chatList;
	protected Button chatFriend;
	protected Button chatSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.act_tab_navigation);
		m_context = this;

		layoutContent = (FrameLayout) findViewById(R.id.layoutContent);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnEdit = (Button) findViewById(R.id.btnEdit);
		txtNaviLeft = (TextView) findViewById(R.id.txtNaviLeft);
		textBarTitle = (TextView) findViewById(R.id.textBarTitle);
		layoutChat = (LinearLayout) findViewById(R.id.layoutChat);
		chatList = (Button) findViewById(R.id.chatList);
		chatFriend = (Button) findViewById(R.id.chatFriend);
		chatSetting = (Button) findViewById(R.id.chatSetting);

		// Back has its own listener, so subclass onClick never sees it.
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		btnEdit.setOnClickListener(this);
		chatList.setOnClickListener(this);
		chatFriend.setOnClickListener(this);
		chatSetting.setOnClickListener(this);
	}

	@Override
	public void setTitle(CharSequence title)
	{
		super.setTitle(title);
		// Needs textBarTitle, so setTitle works only after onCreate has run.
		textBarTitle.setText(title);
	}
}
