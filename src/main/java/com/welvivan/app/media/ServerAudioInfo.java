/*
 * Keeps at most one MediaPlayer through a lazily created singleton. playAudio releases any current
 * player before preparing a new one, and stopAudio releases it.
 */
package com.welvivan.app.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * The one player of the station's streamed audio.
 */
public class ServerAudioInfo
{
	private static ServerAudioInfo instance = null;
	private MediaPlayer player = null;

	public static synchronized ServerAudioInfo getInstance()
	{
		if (instance == null) instance = new ServerAudioInfo();
		return instance;
	}

	public void playAudio(Context context, String url)
	{
		// A new call replaces the stream that is playing instead of playing alongside it.
		stopAudio(context);
		try
		{
			player = new MediaPlayer();
			player.setDataSource(context, Uri.parse(url));
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				public void onPrepared(MediaPlayer mp)
				{
					mp.start();
				}
			});
			// Playback begins in the prepared listener, so isAudioPlaying stays false until
			// preparation ends.
			player.prepareAsync();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean isAudioPlaying(Context context)
	{
		return player != null && player.isPlaying();
	}

	public void pauseAudio(Context context)
	{
		if (player != null) player.pause();
	}

	public void stopAudio(Context context)
	{
		if (player != null)
		{
			player.release();
			// Nulled so that later pause and isPlaying calls skip the released player.
			player = null;
		}
	}
}
