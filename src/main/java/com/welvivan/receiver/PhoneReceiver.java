/*
 * Pauses the app's audio when a phone call starts, either an outgoing call or an incoming call
 * while it rings. Playback is reached through the ServerAudioInfo singleton, which is asked
 * whether audio is playing before each pause. Off-hook and idle states leave playback alone.
 */
package com.welvivan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.welvivan.app.media.ServerAudioInfo;

public class PhoneReceiver extends BroadcastReceiver {

    private final String CALL_RECEIVED = "android.intent.action.PHONE_STATE";
    private static int pState = 0;
    Context mContext;

    public void onReceive( Context context, Intent intent ) {
        Bundle bundle = intent.getExtras();
        String sstate = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // Outgoing calls are handled first, whatever call state the intent carries.
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            if(ServerAudioInfo.getInstance().isAudioPlaying(context)) {
                ServerAudioInfo.getInstance().pauseAudio(context);
            }
        } else if (sstate.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
        } else if (intent.getAction().equals(CALL_RECEIVED)) {
            // The state is read again from the extras bundle, and an IDLE state never reaches here
            // because the branch above has already taken it.
            if (bundle != null) {
                String state = bundle.getString(TelephonyManager.EXTRA_STATE);
                if ( state.equals(TelephonyManager.EXTRA_STATE_RINGING) ) {
                    // Pause playback while the phone is ringing
                    if(ServerAudioInfo.getInstance().isAudioPlaying(context)) {
                        ServerAudioInfo.getInstance().pauseAudio(context);
                    }
                } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                }
            }
        }
    }
		
}
