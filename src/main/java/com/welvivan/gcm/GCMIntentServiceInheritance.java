/*
 * Handles GCM callbacks. A new registration id is posted to the push register address together
 * with the stored user id, the device and the group name. Each message becomes a notification that
 * opens the chat. Unregistration and errors do nothing.
 */
package com.welvivan.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.chat.ActChat;
import com.welvivan.db.LocalSharePreference;
import com.welvivan.net.HttpRequest;

import java.util.HashMap;

public class GCMIntentServiceInheritance extends GCMBaseIntentService
{
	public static final String C2DM_INFO = "C2DM_INFO";
	public static final String USER_ID = "USER_ID";

	public GCMIntentServiceInheritance()
	{
		// The base class needs the same sender id that GCMConnector registers with.
		super(GCMConnector.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// The user id comes from the C2DM_INFO preferences, which are written at login; when none
		// is stored, an empty string is sent.
		params.put("usr_id", (String) new LocalSharePreference(context, C2DM_INFO).getValue(USER_ID, ""));
		params.put("device", Config.device);
		params.put("reg_id", registrationId);
		params.put("gr_nm", context.getString(R.string.group_name));

		// With both cache flags false, the call neither answers from the cache nor falls back on
		// it, and the returned body is ignored.
		HttpRequest.getString(context, URL.PUSH_REGISTER, HttpRequest.Method.POST, params, false, false);
	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, ActChat.class), PendingIntent.FLAG_IMMUTABLE);
		// Auto-cancel removes the notification on tap, and the fixed id 0 given to notify makes
		// each message replace the previous one.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(intent.getStringExtra("message"))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();

		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notification);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
	}

	@Override
	protected void onError(Context context, String errorId)
	{
	}
}
