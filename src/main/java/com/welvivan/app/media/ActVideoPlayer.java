package com.welvivan.app.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.control.WebImage;
import com.welvivan.net.HttpFileDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ActVideoPlayer extends Activity implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener {
	public static final String URL = "url";
	public static final String SUBTITLE = "subTitle";
	public static final String BLOCK = "block_mobile";
	public static final String COPYRIGNT = "copyright";
	public static final String LOC_SUBTITLE= "LOCAL_SUBTITLE";
	private VideoViewCustom mVideoPlayer;
	private TextView subtitle;
	private int screen_width, screen_height;
	private boolean mIsStorage;
	private int media_width, media_height;
	private boolean landscape;
	private WebImage copyright_image = null;
	private String url = "";
	private ProgressDialog dialogProgress = null;
	private HttpFileDownloader fileDownloader;
	private ProgressDialog progressDialog;

	/**
	 * Built during field initialisation, so it is bound to the thread that creates the activity
	 * and updates the TextView there. Each message looks up the cue for the current playback
	 * position, using cue 0 if the player is gone; any failure is swallowed, so the overlay just
	 * keeps its old text.
	 */
	private Handler subTitleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				int countSmi = 0;
				if(mVideoPlayer!=null){
					countSmi = getSyncIndex(mVideoPlayer.getCurrentPosition());
				}
				subtitle.setText(Html.fromHtml(parsedSmi.get(countSmi).gettext()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private String subTitleUrl;
	private Thread subtitleThread;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			// Cancelling the download stops it and starts the video without subtitles.
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(true);
			progressDialog.setMessage("Download...");
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					Common.alertDialogOkMessage_Show(R.string.cancel_download, ActVideoPlayer.this);
					fileDownloader.stopDownload();
					startVideo();
				}
			});
			dialog = progressDialog;
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		try {

			switch (id) {
			case 0:
				// Runs each time dialog 0 is shown, so every showDialog(0) starts a fresh download
				// whose messages go to downloadHandler.
				fileDownloader = new HttpFileDownloader();
				fileDownloader.startDownload(downloadHandler, subTitleUrl);
				break;				
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		try {
			Intent intent = getIntent();
			// A true value marks local content, and startVideo then skips the network wait dialog.
			mIsStorage = intent.getBooleanExtra("STORAGE_CONTENT_LIST", false);
			url = intent.getStringExtra(URL);
			if (url == null) {
				Common.alertDialogOkMessage_Show("URL is not available", this, true);
				return;
			}

			copyright_image = (WebImage) findViewById(R.id.copyright_image);
			mVideoPlayer = (VideoViewCustom) findViewById(R.id.videoplayer);
			subtitle = (TextView) findViewById(R.id.subtitle);
			try {
				// A missing extra makes compareTo throw, and the empty catch treats that as not
				// blocked; only the exact string "true" blocks playback.
				if (intent.getStringExtra(BLOCK).compareTo("true") == 0) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					mVideoPlayer.setVisibility(View.GONE);
					copyright_image.load(intent.getStringExtra(COPYRIGNT), true);
					copyright_image.setVisibility(View.VISIBLE);
					return;
				}
			} catch (Exception e) {
				// nothing
			}
			try{
	           // A local subtitle takes precedence. If parsing it fails, the video still starts
	           // without subtitles, and a remote subtitle is offered only while the network is
	           // marked connected.
	           if(!Util.IsEmpty(intent.getStringExtra(LOC_SUBTITLE)).equals("")){
                   if(parsingSubtitle(intent.getStringExtra(LOC_SUBTITLE))){
                       startSyncSubtitle();
                   }
	           } else if(!Util.IsEmpty(intent.getStringExtra(SUBTITLE)).equals("") && !Common.NETWORK_NOT_CONNECTED){
	               subTitleUrl = intent.getStringExtra(SUBTITLE);
	               subTitleDownloadOkOrCancel();
	               // Playback is deferred here; it starts from the dialog's NO button, a cancelled
	               // download, or downloadHandler.
	               return;
	           }
	           startVideo();
	        }catch(Exception e){
	            e.printStackTrace();
	        }

		} catch (Exception e) {
			Log.d(getClass().getName(), e.toString());
		}
	}

	@Override
	protected void onDestroy() {
		if (mVideoPlayer != null) {
			mVideoPlayer.stopPlayback();
			mVideoPlayer = null;
		}
		if (subtitleThread != null) {
			// The interrupt breaks the subtitle thread's sleep and ends its loop.
			subtitleThread.interrupt();
		}
		
		Common.dismissTransparentDialog();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// landscape stays false until the first configuration change; resize swaps the stored
		// screen dimensions when it is true.
		landscape = (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation);
		// screen size changed
		if (mVideoPlayer != null) {
			// A new controller is attached so it lays itself out for the new screen size.
			MediaController mc = new MediaController(this);
			mVideoPlayer.setMediaController(mc);
		}
		resize();
	}

	private void startVideo() {
		// Stop any audio streaming before playing the video
		ServerAudioInfo.getInstance().stopAudio(getApplicationContext());

		// Screen size is captured once per playback start and then reused by resize.
		Display display = getWindowManager().getDefaultDisplay();
		screen_width = display.getWidth();
		screen_height = display.getHeight();

		if (!mIsStorage) {
			if (Common.NETWORK_WIFI || Common.NETWORK_WIMAX) {
				// The wait dialog appears only when streaming over Wi-Fi, WiMAX or 3G. It is
				// dismissed from onPrepared, onVideoSizeChanged or onError.
				showWaitSign(true, "wifi");
			} else if (Common.NETWORK_3G) {
				showWaitSign(true, "3g");
			}
		}

		resize();
		mVideoPlayer.setVisibility(View.VISIBLE);

		MediaController mc = new MediaController(this);
		mVideoPlayer.setMediaController(mc);
		mVideoPlayer.setVideoURI(Uri.parse(url));
		mVideoPlayer.requestFocus();
		mVideoPlayer.start();

		mVideoPlayer.setOnPreparedListener(this);
		mVideoPlayer.setOnCompletionListener(this);
		mVideoPlayer.setOnErrorListener(this);
	}

	/**
	 * Fits the video to the screen and keeps its aspect ratio; until the media size is known, it
	 * uses the whole screen. Example on a 480x800 portrait screen with 640x360 video: factor
	 * 480/640=0.75 gives 480x270, which fits the height. The same screen in landscape with 360x640
	 * video: width 800 gives 800x1422, which is too tall, so it is rescaled by 480/1422 to about
	 * 270x480.
	 */
	public void resize() {
		int w, h;

		if (landscape) {
			w = screen_height;
		} else {
			w = screen_width;
		}

		if (landscape) {
			h = screen_width;
		} else {
			h = screen_height;
		}
		if (media_width > 0 && media_height > 0) {
			float max_w = w;
			float max_h = h;

			float temp_w = media_width;
			float temp_h = media_height;

			float factor;

			factor = max_w / temp_w;
			temp_w *= factor;
			temp_h *= factor;

			if (temp_h > max_h) {
				factor = max_h / temp_h;
				temp_w *= factor;
				temp_h *= factor;
			}

			w = (int) temp_w;
			h = (int) temp_h;
		}
		// Both the view's own dimensions and the surface's fixed size are set, so the two stay
		// equal.
		mVideoPlayer.setDimensions(w, h);
		mVideoPlayer.getHolder().setFixedSize(w, h);
	}

	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	public void onPrepared(MediaPlayer mp) {
		media_width = mp.getVideoWidth();
		media_height = mp.getVideoHeight();

		// Zero dimensions mean the size is not reported yet; onVideoSizeChanged then finishes the
		// job and unregisters itself after the first valid size.
		if (media_width > 0 && media_height > 0) {
			showWaitSign(false, "");
			resize();
		} else {
			// No video info
			mp.setOnVideoSizeChangedListener(this);
		}
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("MediaPlayer Error CallBack = ", "Error what : " + what + ", Extra : " + extra);
		showWaitSign(false, "");

		new AlertDialog.Builder(this).setTitle(getText(R.string.three_title))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ActVideoPlayer.this.finish();
					}
				}).show();

		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion; the user closes the activity through the dialog.
		return true;
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		media_width = width;
		media_height = height;

		if (media_width > 0 && media_height > 0) {
			showWaitSign(false, "");
			resize();
			mp.setOnVideoSizeChangedListener(null);
		}
	}

	/**
	 * Only one wait dialog exists at a time, and a second show call keeps the existing dialog and
	 * its message. Cancelling it closes the activity.
	 */
	private void showWaitSign(boolean show, String wifiOr3g) {
		try {
			if (show) {
				if (dialogProgress == null) {
					dialogProgress = new ProgressDialog(this);
					dialogProgress.setTitle(getText(R.string.five_title));

					if(wifiOr3g.equals("wifi")){
						dialogProgress.setMessage(getText(R.string.five_message));
					}else{
						dialogProgress.setMessage(getText(R.string.ten_message));
					}
					
					dialogProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							ActVideoPlayer.this.finish();
						}
					});
					dialogProgress.show();
				}
			} else {
				if (dialogProgress != null) {
					if (dialogProgress.isShowing()) {
						dialogProgress.dismiss();
					}

					dialogProgress = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final Handler downloadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Codes: 1 gives the file size as the progress maximum, 2 the bytes so far, 3
			// completion, and 5 the saved path. removeDialog discards dialog 0 so a later
			// showDialog rebuilds it.
			switch (msg.what) {
			case 1: { // file size
				progressDialog.setMax(msg.arg1);

				break;
			}
			case 2: { // progress
				if (progressDialog.getProgress() != msg.arg1) {
					progressDialog.setProgress(msg.arg1);
				}
				break;
			}
			case 3: // finished
				removeDialog(0);
				break;
			case 5: // downloaded file path
				// Either branch starts playback; subtitle syncing starts only after a successful
				// parse.
				if (parsingSubtitle((String) msg.obj)) {
					startVideo();
					startSyncSubtitle();
				} else {
					startVideo();
				}

				break;
			}
		}
	};

	private ArrayList<smiData> parsedSmi;
	/**
	 * Assumes cues are sorted by ascending start time. It returns 0 when playTime is before the
	 * first cue or the list is empty; in the empty case the handler's get(0) throws and is caught.
	 * Example with cues at 0, 1000 and 2500 ms: 1800 picks m=1; 3000 moves l to 2 and returns 2.
	 */
	private int getSyncIndex(long playTime) {
		int l = 0;
		int last = parsedSmi.size() - 1;
		int h = last;
		int m;

		while (l <= h) {
			m = (l + h) / 2;

			// Binary search over cue start times: cue m is current when playTime lies in [time(m),
			// time(m+1)), and the last cue from its start on.
			if (parsedSmi.get(m).gettime() <= playTime && (m == last || playTime < parsedSmi.get(m + 1).gettime())) {
				return m;
			}

			if (m < last && playTime >= parsedSmi.get(m + 1).gettime()) {
				l = m + 1;
			} else {
				h = m - 1;
			}
		}

		return 0;

	}

	private void startSyncSubtitle() {
		subtitle.setVisibility(View.VISIBLE);
		// Posts an update every 300 ms until onDestroy interrupts the thread.
		subtitleThread = new Thread(new Runnable() {
			public void run() {

				try {
					while (true) {
						Thread.sleep(300);
						subTitleHandler.sendMessage(subTitleHandler.obtainMessage());
					}
				} catch (Exception e) {
				}
			}
		});
		subtitleThread.start();
	}

	/**
	 * Reads the file as MS949. Lines before the first SYNC line are ignored, and continuation
	 * lines are appended to the current cue with no separator. It returns true even if no cue was
	 * found.
	 */
	private boolean parsingSubtitle(String path) {
		File smiFile = new File(path);
		if (smiFile.isFile() && smiFile.canRead()) {
			parsedSmi = new ArrayList<smiData>();			
			BufferedReader in;
			try {
				in = new BufferedReader(new InputStreamReader(new FileInputStream(smiFile), "MS949"));
				String s = "";
				long time = -1;
				String text = null;
				boolean smistart = false;
				while ((s = in.readLine()) != null) {					
					if (s.contains("<SYNC")) {
						smistart = true;
						// A cue is added when the next SYNC line is read; the last one after the
						// loop.
						if (time != -1) {
							parsedSmi.add(new smiData(time, text));
						}
						// Example: "<SYNC Start=1000><P Class=KRCC>Hello" gives time 1000, and
						// skipping up to the second ">" gives the text "Hello". A non-numeric time
						// throws, which aborts the whole parse and returns false.
						time = Integer.parseInt(s.substring(s.indexOf("=") + 1, s.indexOf(">")));
						text = s.substring(s.indexOf(">") + 1, s.length());
						text = text.substring(text.indexOf(">") + 1, text.length());
					} else if (smistart) {
						text = text + s;
					}
				}
				if (time != -1) {
					parsedSmi.add(new smiData(time, text));
				}
				in.close();
				return true;
			} catch (Exception e) {				
			}
		}
		return false;
	}

	private void subTitleDownloadOkOrCancel() {
		// OK shows dialog 0 and so starts the download; NO plays the video without subtitles.
		new AlertDialog.Builder(this).setTitle(R.string.check_subtitle_download)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showDialog(0);
					}
				}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						startVideo();
					}
				}).show();
	}
}
