/*
 * Wraps one named private SharedPreferences file with a single editor. addValueEditor only stages
 * values; nothing is written until commit.
 */
package com.welvivan.db;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalSharePreference
{
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	public LocalSharePreference(Context context, String name)
	{
		pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = pref.edit();
	}

	public Object getValue(String key, Object defValue)
	{
		// The default's type picks the reader: an Integer default reads an int, and anything else,
		// null included, reads a string.
		if (defValue instanceof Integer) return pref.getInt(key, (Integer) defValue);
		return pref.getString(key, (String) defValue);
	}

	public void addValueEditor(String key, Object value)
	{
		if (value instanceof Integer) editor.putInt(key, (Integer) value);
		else editor.putString(key, (String) value);
	}

	public void commit()
	{
		editor.commit();
	}
}
