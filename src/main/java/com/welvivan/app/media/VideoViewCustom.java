/*
 * A VideoView that ignores the parent's measure specs and reports the size last given to
 * setDimensions, which is 0 by 0 before any call.
 */
package com.welvivan.app.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView measured at the size that setDimensions gives it.
 */
public class VideoViewCustom extends VideoView
{
	private int mForceWidth = 0;
	private int mForceHeight = 0;

	public VideoViewCustom(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setDimensions(int w, int h)
	{
		mForceWidth = w;
		mForceHeight = h;
		// requestLayout makes onMeasure run again with the new size.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(mForceWidth, mForceHeight);
	}
}
