package com.welvivan.app.media;

/**
 * One subtitle cue: its start time in milliseconds and its text.
 */
public class smiData
{
	/**
	 * Fixed at construction; there are no setters.
	 */
	private long time;
	private String text;

	public smiData(long time, String text)
	{
		this.time = time;
		this.text = text;
	}

	public long gettime()
	{
		return time;
	}

	public String gettext()
	{
		return text;
	}
}
