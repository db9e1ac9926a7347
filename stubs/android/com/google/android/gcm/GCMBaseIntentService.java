/*
 * Stand-in for Google's GCM client library (served by no registry): only the members that the app
 * calls. The service receives the intents that GCMBroadcastReceiver hands it and calls the app's
 * callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService
{
	protected GCMBaseIntentService(String... senderIds)
	{
		super("GCMIntentService-" + senderIds[0]);
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected final void onHandleIntent(Intent intent)
	{
		if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction()))
		{
			onMessage(this, intent);
		}
		else if (intent.getStringExtra("registration_id") != null)
		{
			onRegistered(this, intent.getStringExtra("registration_id"));
		}
		else if (intent.getStringExtra("unregistered") != null)
		{
			onUnregistered(this, intent.getStringExtra("unregistered"));
		}
		else
		{
			// Every error goes to onError here. The library first retries SERVICE_NOT_AVAILABLE.
			onError(this, intent.getStringExtra("error"));
		}
	}
}
