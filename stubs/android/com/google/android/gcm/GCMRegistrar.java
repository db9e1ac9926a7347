/*
 * Stand-in for Google's GCM client library and its push service (neither can be had here). register
 * gives the device a new registration id and unregister takes it back, each answered to the app's
 * receiver as the push service would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar
{
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String PREFERENCES = "com.google.android.gcm";

	public static void register(Context context, String... senderIds)
	{
		// Makes its own id and answers at once. The library asks Google's servers.
		String registrationId = senderIds[0] + ":" + UUID.randomUUID();
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("regId", registrationId).commit();
		answer(context, "registration_id", registrationId);
	}

	public static void unregister(Context context)
	{
		String registrationId = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("regId", "");
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove("regId").commit();
		answer(context, "unregistered", registrationId);
	}

	private static void answer(Context context, String key, String value)
	{
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra(key, value);
		context.sendBroadcast(intent);
	}
}
