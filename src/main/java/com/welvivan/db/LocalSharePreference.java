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
		if (defValue instanceof Integer) return pref.getInt(key, (Integer) defValue);
		if (defValue instanceof Long) return pref.getLong(key, (Long) defValue);
		if (defValue instanceof Float) return pref.getFloat(key, (Float) defValue);
		if (defValue instanceof Boolean) return pref.getBoolean(key, (Boolean) defValue);
		return pref.getString(key, (String) defValue);
	}

	public void addValueEditor(String key, Object value)
	{
		if (value instanceof Integer) editor.putInt(key, (Integer) value);
		else if (value instanceof Long) editor.putLong(key, (Long) value);
		else if (value instanceof Float) editor.putFloat(key, (Float) value);
		else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
		else editor.putString(key, (String) value);
	}

	public void commit()
	{
		editor.commit();
	}
}
