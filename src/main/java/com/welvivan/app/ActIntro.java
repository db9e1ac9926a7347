/*
 * Launches the app in two background stages, each handing its result back to the UI thread. The
 * first checks for updates and may empty the HTTP response cache. The second logs in to the
 * station and then the group. A pending update first shows a non-cancelable notice whose OK starts
 * the login. Success opens the chat and closes this screen; failure shows an alert whose OK closes
 * it.
 */
package com.welvivan.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.welvivan.app.chat.ActChat;
import com.welvivan.net.HttpRequest;

/**
 * The launcher: checks for updates, logs in to the station and the group, then opens the chat.
 */
public class ActIntro extends Activity
{
	private CheckClient checkClient;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Config.initialize(this);
		Common.checkNetwork(this);
		checkClient = new CheckClient(this);

		new Thread(new Runnable()
		{
			public void run()
			{
				// Runs off the UI thread because the check reads from the server, so the dialog
				// below has to be built in runOnUiThread.
				final boolean update = checkUpdate();
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (update)
						{
							new AlertDialog.Builder(ActIntro.this).setMessage(R.string.new_version).setCancelable(false)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											login();
										}
									}).show();
						}
						else
						{
							login();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Any exception counts as no update, so the launcher still goes on to log in.
	 */
	private boolean checkUpdate()
	{
		try
		{
			checkClient.initializeUpdateVersion(this);
			boolean update = checkClient.checkUpdateClient();
			if (checkClient.checkClearCache())
			{
				HttpRequest.clearCache(this);
				// Raising the stored version keeps the same clear_cache item from emptying the
				// cache again on the next launch.
				checkClient.increaseUpdateVersion();
			}
			return update;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	private void login()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				// The && short-circuits, so the group login runs only after the station login
				// succeeds. The third argument is true only when updateStationVer reports no
				// change.
				final boolean result = Config.loginByStation(ActIntro.this, Config.GROUP_NAME, !checkClient.updateStationVer(), true)
						&& Config.loginByGroupAPI(ActIntro.this);
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (result)
						{
							startActivity(new Intent(ActIntro.this, ActChat.class));
							// Finishing keeps back from returning to the launcher.
							finish();
						}
						else
						{
							// The true flag makes the alert's OK finish this activity.
							Common.alertDialogOkMessage_Show(getString(R.string.login_failed), ActIntro.this, true);
						}
					}
				});
			}
		}).start();
	}
}
