package com.welvivan.net;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads one file on its own thread and reports to the handler: what=1 the size (arg1), what=2 the
 * bytes so far (arg1), what=5 the local file's path (obj) unless stopped (an empty path if the download
 * failed), and what=3 when finished.
 */
public class HttpFileDownloader
{
	/**
	 * volatile, so a stopDownload from another thread is seen by the download loop.
	 */
	private volatile boolean stopped = false;

	public void startDownload(final Handler handler, final String url)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					HttpURLConnection conn = (HttpURLConnection) new java.net.URL(url).openConnection();
					// Sends -1 when the server gives no length.
					handler.sendMessage(handler.obtainMessage(1, conn.getContentLength(), 0));

					// The temp file keeps the URL's extension, e.g. "/a/song.mp3" gives ".mp3". A
					// name with no dot gets createTempFile's ".tmp".
					String name = url.substring(url.lastIndexOf('/') + 1);
					File file = File.createTempFile("download", name.contains(".") ? name.substring(name.lastIndexOf('.')) : null);
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int read, total = 0;
					// stopped is checked before each read, so a stop ends the loop after the
					// current chunk at most.
					while (!stopped && (read = in.read(buffer)) != -1)
					{
						out.write(buffer, 0, read);
						total += read;
						handler.sendMessage(handler.obtainMessage(2, total, 0));
					}
					in.close();
					out.close();

					if (!stopped) handler.sendMessage(handler.obtainMessage(5, file.getPath()));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					if (!stopped) handler.sendMessage(handler.obtainMessage(5, ""));
				}
				// what=3 always comes last, after success, failure or stop.
				handler.sendEmptyMessage(3);
			}
		}).start();
	}

	public void stopDownload()
	{
		stopped = true;
	}
}
