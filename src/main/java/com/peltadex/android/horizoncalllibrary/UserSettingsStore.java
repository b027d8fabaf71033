/*
 * Stores typed settings in one private SharedPreferences file named "UserSettings", keyed by each
 * SettingKey's toString() or, for the ByName methods, by a raw string. Every call reopens that
 * file through getContext, which uses appContext when set and Session.getContext() otherwise;
 * appContext is only ever null in this class, so Session supplies the context. Setters use
 * commit(), so each write finishes synchronously before the method returns.
 */
package com.peltadex.android.horizoncalllibrary;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSettingsStore
{
	private static Context appContext = null;

	public static Context getContext()
	{
		if (appContext == null)
		{
			return Session.getContext();
		}
		else
		{
			return appContext;
		}
	}

	public static void setFloat(SettingKey key, float value)
	{
		SharedPreferences settings = getSharedPreferences();
		settings.edit().putFloat(key.toString(), value).commit();
	}

	public static void setInt(SettingKey key, int value)
    {
        SharedPreferences settings = getSharedPreferences();
        settings.edit().putInt(key.toString(), value).commit();
    }
	
	public static void setLong(SettingKey key, long value)
	{
		SharedPreferences settings = getSharedPreferences();
		settings.edit().putLong(key.toString(), value).commit();
	}
	
	public static void setString(SettingKey key, String value)
	{
		SharedPreferences settings = getSharedPreferences();
		settings.edit().putString(key.toString(), value).commit();
	}
	
	public static void setBoolean(SettingKey key, boolean value)
	{
		SharedPreferences settings = getSharedPreferences();
		settings.edit().putBoolean(key.toString(), value).commit();
	}
	
	/**
	 * Takes a raw key string, so it can write names outside SettingKey. Pair it with
	 * getBooleanByName, whose default differs from getBoolean.
	 */
	public static void setBooleanByName(String key, boolean value)
	{
	    SharedPreferences settings = getSharedPreferences();
        settings.edit().putBoolean(key, value).commit();
	}
	
	/**
	 * A missing key reads as false; getString, getInt, getLong and getFloat likewise return "", 0,
	 * 0L and 0f, so hasSetting is the only way to tell an unset key from a stored default.
	 */
	public static boolean getBoolean(SettingKey v)
	{
		SharedPreferences settings = getSharedPreferences();
		return settings.getBoolean(v.toString(), false);
	}
	
	public static boolean getBooleanByName(String v)
    {
        SharedPreferences settings = getSharedPreferences();
        // Unlike getBoolean, a missing key here reads as true.
        return settings.getBoolean(v, true);
    }
	
	public static String getString(SettingKey v)
	{
		SharedPreferences settings = getSharedPreferences();
		return settings.getString(v.toString(), "");
	}
	
	/**
	 * Wipes every key in the file, including names written through setBooleanByName, which then
	 * read back as true.
	 */
	public static void clear()
	{
		SharedPreferences settings = getSharedPreferences();
		settings.edit().clear().commit();
	}
	
	public static int getInt(SettingKey v)
	{
		SharedPreferences settings = getSharedPreferences();
		return settings.getInt(v.toString(), 0);
	}
	
	/**
	 * If getContext yields null, calling getSharedPreferences on it throws NullPointerException,
	 * and so does every setter and getter that comes through here.
	 */
	private static SharedPreferences getSharedPreferences()
	{
		Context context = getContext();
		return context.getSharedPreferences("UserSettings", Context.MODE_PRIVATE);
	}


	public static long getLong(SettingKey v)
	{
		SharedPreferences settings = getSharedPreferences();
		return settings.getLong(v.toString(), 0L);
	}

	public static float getFloat(SettingKey v)
	{
		SharedPreferences settings = getSharedPreferences();
		// The int literal 0 widens to 0f for the float default.
		return settings.getFloat(v.toString(), 0);
	}

	public static boolean hasSetting(SettingKey v)
	{
		SharedPreferences settings = getSharedPreferences();
		return settings.contains(v.toString());
	}
}
