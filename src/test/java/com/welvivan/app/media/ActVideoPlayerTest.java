/*
 * Robolectric tests of ActVideoPlayer covering local and remote SAMI subtitles, blocked content
 * and a missing URL. Before each test the network flag is cleared and TestSupport's server is
 * started, and the remote addresses on the example host are served from it. start keeps the
 * ActivityController in a field so a test can drive the lifecycle later. Dialog answers go through
 * click, and the subtitle and image checks poll with TestSupport.waitFor instead of asserting at
 * once.
 */
package com.welvivan.app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.app.TestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActVideoPlayerTest
{
	private static final String VIDEO = "http://files.voctv.example/files/video.mp4";

	@Before
	public void connected() throws Exception
	{
		// Common.NETWORK_NOT_CONNECTED is static, so it is reset before every test and no value
		// left by an earlier test carries over.
		Common.NETWORK_NOT_CONNECTED = false;
		TestSupport.startServer();
	}

	@After
	public void stop()
	{
		TestSupport.stopServer();
	}

	private ActivityController<ActVideoPlayer> player;

	/**
	 * setClass keeps the caller's extras and only points the intent at ActVideoPlayer.
	 */
	private Activity start(Intent intent)
	{
		intent.setClass(RuntimeEnvironment.getApplication(), ActVideoPlayer.class);
		player = Robolectric.buildActivity(ActVideoPlayer.class, intent).setup();
		return player.get();
	}

	/**
	 * The main looper is drained after the click so that any work the button posts has run before
	 * the test checks the result.
	 */
	private void click(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String videoUri(Activity activity)
	{
		// Reads the URI given to VideoViewCustom from its shadow; the remote-subtitle test expects
		// null here while the download dialog is still open.
		return shadowOf((VideoViewCustom) activity.findViewById(R.id.videoplayer)).getVideoURIString();
	}

	private void assertCueAt(final Activity activity, int position, final String text) throws Exception
	{
		((VideoViewCustom) activity.findViewById(R.id.videoplayer)).seekTo(position);
		// Polls after the seek until the subtitle view shows the expected cue.
		TestSupport.waitFor(() -> text.equals(((TextView) activity.findViewById(R.id.subtitle)).getText().toString()));
	}

	@Test
	public void localSubtitleFollowsThePlaybackPosition() throws Exception
	{
		File smi = File.createTempFile("subtitle", ".smi");
		smi.deleteOnExit();
		// Cues start at 1000, 2000 and 3000 ms, and the file is written in MS949, so the Korean
		// first cue also checks how the player decodes that encoding.
		Files.write(smi.toPath(), "<SAMI>\n<BODY>\n<SYNC Start=1000><P Class=KRCC>\uccab\uc9f8\n<SYNC Start=2000><P Class=KRCC>Second\n<SYNC Start=3000><P Class=KRCC>Third\n</BODY>\n</SAMI>\n".getBytes("MS949"));
		Activity activity = start(new Intent().putExtra(ActVideoPlayer.URL, VIDEO).putExtra(ActVideoPlayer.LOC_SUBTITLE, smi.getPath()));
		assertEquals(VIDEO, videoUri(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.subtitle).getVisibility());
		// 2500 lies between the 2000 and 3000 syncs, so "Second" is expected. The seeks then go
		// back to 500, before the first sync, expecting the first cue, and forward to 3500, past
		// the last sync, expecting "Third".
		assertCueAt(activity, 2500, "Second");
		assertCueAt(activity, 500, "\uccab\uc9f8");
		assertCueAt(activity, 3500, "Third");

		// After destroy the view is cleared and left for 700 ms with the looper drained; it must
		// stay empty, so no subtitle updates continue once the activity is gone.
		player.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		TextView subtitle = (TextView) activity.findViewById(R.id.subtitle);
		subtitle.setText("");
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", subtitle.getText().toString());
	}

	@Test
	public void remoteSubtitleIsDownloadedOnOkAndSkippedOnNo() throws Exception
	{
		// With a remote subtitle the player asks before downloading, and no video URI is set until
		// the dialog is answered.
		Intent intent = new Intent().putExtra(ActVideoPlayer.URL, VIDEO).putExtra(ActVideoPlayer.SUBTITLE, "http://files.voctv.example/files/sample.smi");
		Activity activity = start(intent);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.check_subtitle_download), shadowOf(alert).getTitle().toString());
		assertNull(videoUri(activity));
		click(AlertDialog.BUTTON_POSITIVE);
		// The served sample.smi is a different file from the local one, so "Third" is expected at
		// 2500 ms here.
		assertCueAt(activity, 2500, "Third");
		assertEquals(VIDEO, videoUri(activity));

		// A second launch with the same intent; answering No plays the video at once with the
		// subtitle view gone.
		activity = start(intent);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(VIDEO, videoUri(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.subtitle).getVisibility());
	}

	@Test
	public void failedSubtitleDownloadPlaysWithoutSubtitle() throws Exception
	{
		// missing.smi is not among the server's files, so the download gets a 404; the video must
		// still start, which is polled for, with no subtitle shown.
		final Activity activity = start(new Intent().putExtra(ActVideoPlayer.URL, VIDEO).putExtra(ActVideoPlayer.SUBTITLE, "http://files.voctv.example/files/missing.smi"));
		click(AlertDialog.BUTTON_POSITIVE);
		TestSupport.waitFor(() -> VIDEO.equals(videoUri(activity)));
		assertEquals(View.GONE, activity.findViewById(R.id.subtitle).getVisibility());
	}

	@Test
	public void blockedContentShowsTheCopyrightImageInsteadOfTheVideo() throws Exception
	{
		final Activity activity = start(new Intent().putExtra(ActVideoPlayer.URL, VIDEO).putExtra(ActVideoPlayer.BLOCK, "true").putExtra(ActVideoPlayer.COPYRIGNT, "http://files.voctv.example/files/copyright.png"));
		final ImageView image = (ImageView) activity.findViewById(R.id.copyright_image);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.videoplayer).getVisibility());
		TestSupport.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void missingUrlEndsInAnAlertThatFinishes() throws Exception
	{
		// With no URL extra the activity stays open until the positive button of its alert is
		// pressed, and only then finishes.
		Activity activity = start(new Intent());
		assertFalse(activity.isFinishing());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
