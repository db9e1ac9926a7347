/*
 * Downloads an image on a new thread for each load call and sets it through post. fit chooses
 * FIT_CENTER, otherwise CENTER is used.
 */
package com.welvivan.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * An ImageView that shows an image downloaded off the main thread.
 */
public class WebImage extends ImageView
{
	public WebImage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void load(final String url, final boolean fit)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					InputStream in = new java.net.URL(url).openStream();
					// decodeStream returns null for data it cannot decode, and that null then
					// clears the view's image.
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// Views may be changed only on the UI thread, so the result is posted there.
					post(new Runnable()
					{
						public void run()
						{
							setScaleType(fit ? ScaleType.FIT_CENTER : ScaleType.CENTER);
							setImageBitmap(bitmap);
						}
					});
				}
				catch (Exception e)
				{
					// On failure the view keeps its current image.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
