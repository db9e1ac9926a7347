/*
 * Robolectric tests that broadcast phone-call intents while ServerAudioInfo plays a stream, then
 * check whether playback continues. Ringing and an outgoing call are expected to stop it; off-hook
 * and then idle are expected to leave it running.
 */
package com.welvivan.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.welvivan.app.media.ServerAudioInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PhoneReceiverTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * ServerAudioInfo is a single shared instance, so stopAudio runs after every test to keep one
	 * test's playback from carrying into the next.
	 */
	private final ServerAudioInfo audio = ServerAudioInfo.getInstance();

	@After
	public void stopAudio()
	{
		audio.stopAudio(context);
	}

	private void play()
	{
		String url = "http://files.voctv.example/files/radio.mp3";
		// ShadowMediaPlayer must have media info registered for a data source before it can
		// prepare that source: here a duration of 60000 ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		audio.playAudio(context, url);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(audio.isAudioPlaying(context));
	}

	private void send(Intent intent)
	{
		// Draining the main looper delivers the broadcast to its receivers before the caller
		// checks the playback state.
		context.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent phoneState(String state)
	{
		return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
	}

	@Test
	public void ringingOrAnOutgoingCallPausesTheAudio()
	{
		play();
		send(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
		assertFalse(audio.isAudioPlaying(context));

		play();
		send(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "0101234567"));
		assertFalse(audio.isAudioPlaying(context));
	}

	@Test
	public void offhookAndIdleLeaveTheAudioPlaying()
	{
		play();
		// Both states are sent in order, and playback must survive each of them.
		send(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
		send(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
		assertTrue(audio.isAudioPlaying(context));
	}
}
