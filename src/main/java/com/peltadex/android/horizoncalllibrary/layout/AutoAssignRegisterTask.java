/*
 * Registration task for auto-assign sign-up, given empty activation and country codes and the
 * number generated by the start fragment. When it builds its header it saves that number, flags
 * registration as in progress, and hands control back to the fragment on the UI thread through
 * AutoAssignRegisterRunnable.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.RegisterTask;

public class AutoAssignRegisterTask extends RegisterTask {
	final RegisterStartFragment fragment;

	public AutoAssignRegisterTask(RegisterStartFragment fragment, String phoneNumber) 
	{
		super(fragment.getActivity(), "", "", phoneNumber);
		this.fragment = fragment;
		
	}

	@Override
	protected void buildAuthHeader() 
	{
		
		try 
		{
			// The number is stored before the country code is parsed, so it is saved even though
			// that later parse fails.
			long value = Long.valueOf(phoneNumber).longValue();
			UserSettingsStore.setLong(SettingKey.UserExt, value);
			// The country code here is always the empty string, so this throws and no country
			// code is stored.
			int intValue = Integer.valueOf(countryCode).intValue();
			UserSettingsStore.setInt(SettingKey.CountryCode, intValue);
		} 
		catch (NumberFormatException nfe) 
		{
			// do nothing
		}
	
		UserSettingsStore.setBoolean(SettingKey.RegisterInProgress, true);
		
		activity.runOnUiThread(
				new AutoAssignRegisterRunnable(this));
	}
}
