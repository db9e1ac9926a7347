/*
 * Static helpers shared by every screen. checkNetwork records the current connection type in four
 * public flags. The alertDialogOkMessage_Show overloads show an OK-only alert that can also finish
 * its activity. A single translucent progress dialog is kept in a static field, so show and
 * dismiss calls from any screen act on the same dialog.
 */
package com.welvivan.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ProgressBar;

public class Common
{
	public static boolean NETWORK_NOT_CONNECTED = false;
	public static boolean NETWORK_WIFI = false;
	public static boolean NETWORK_WIMAX = false;
	public static boolean NETWORK_3G = false;

	private static Dialog transparentDialog = null;

	public static void checkNetwork(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A value of -1 means there is no active network or it is not connected. At most one flag
		// below is true, and a connected type other than Wi-Fi, WiMAX or mobile leaves all four
		// false.
		int type = (info != null && info.isConnected()) ? info.getType() : -1;

		NETWORK_NOT_CONNECTED = (type == -1);
		NETWORK_WIFI = (type == ConnectivityManager.TYPE_WIFI);
		NETWORK_WIMAX = (type == ConnectivityManager.TYPE_WIMAX);
		NETWORK_3G = (type == ConnectivityManager.TYPE_MOBILE);
	}

	public static void alertDialogOkMessage_Show(int messageId, Activity activity)
	{
		alertDialogOkMessage_Show(activity.getString(messageId), activity);
	}

	public static void alertDialogOkMessage_Show(String message, Activity activity)
	{
		alertDialogOkMessage_Show(message, activity, false);
	}

	public static void alertDialogOkMessage_Show(String message, final Activity activity, final boolean finish)
	{
		new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Because the dialog is not cancelable, only this button closes it; with
						// finish true it also closes the activity.
						if (finish) activity.finish();
					}
				}).show();
	}

	public static void showTransparentDialog(Context context, boolean show)
	{
		if (!show)
		{
			dismissTransparentDialog();
		}
		else if (transparentDialog == null)
		{
			transparentDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
			transparentDialog.setContentView(new ProgressBar(context));
			transparentDialog.show();
		}
	}

	public static void dismissTransparentDialog()
	{
		try
		{
			if (transparentDialog != null) transparentDialog.dismiss();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The field is cleared even when dismiss throws, so the next show builds a fresh dialog.
		transparentDialog = null;
	}
}
