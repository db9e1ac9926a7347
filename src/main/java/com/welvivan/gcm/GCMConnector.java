/*
 * Registers and unregisters the app for GCM push messages under one fixed sender id.
 */
package com.welvivan.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

public class GCMConnector
{
	public static final String SENDER_ID = "voctv-push";

	public static void register(Context context)
	{
		GCMRegistrar.register(context, SENDER_ID);
	}

	public static void unregister(Context context)
	{
		GCMRegistrar.unregister(context);
	}
}
