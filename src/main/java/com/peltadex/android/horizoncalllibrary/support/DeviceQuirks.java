/*
 * Detects device models by a substring match on Build.MODEL, and combines one model check with two
 * user settings to decide microphone handling; every check is static and rereads its values on
 * each call.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.os.Build;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

/**
 * Device model checks and audio/mic workarounds.
 */
public class DeviceQuirks
{
	public static final String[] KNOWN_MODELS = {"LG-F320","D803","DS1203"};
	
	public static boolean hasKnownQuirk()
	{
		return isM1Metal()||isM571C()||isM2Note();
	}
	
	/**
	 * Case-sensitive substring test, so "m2 note" matches only model names that contain it in
	 * lowercase.
	 */
	protected static boolean modelMatches(String model)
	{
		return Build.MODEL.contains(model);
	}
	
	public static boolean isM2Note()
	{
		return modelMatches("m2 note");
	}
	
	public static boolean isM571C()
	{
		return modelMatches("M571C");
	}
	
	public static boolean isM1Metal()
	{
		return modelMatches("m1 metal");
	}
	
	protected static boolean isSghM919()
	{
		return modelMatches("SGH-M919");
	}
	
	protected static boolean isN915()
	{
		return modelMatches("N915");
	}
	
	public static boolean needsUnmutedMic()
	{
		// True if the stored audio profile equals 2, the force-unmuted setting is on, or the model
		// contains N915; any one of these suffices.
		return UserSettingsStore.getInt(SettingKey.AudioProfile)==2 || UserSettingsStore.getBoolean(SettingKey.ForceUnmutedMic) || isN915();
	}
	
	public static boolean usesSghM919Path()
	{
		return isSghM919();
	}
	
}
