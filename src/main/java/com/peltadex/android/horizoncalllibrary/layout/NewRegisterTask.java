/*
 * Registration task started from the phone fragment with an activation code, country code and
 * number. When it builds its header it saves the parsed number and country code, flags
 * registration as in progress, moves the activity to step two and calls
 * NewRegisterActivity.sendRestart.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.RegisterTask;

public class NewRegisterTask extends RegisterTask {
	final RegisterPhoneFragment fragment;
	/**
	 * The phone fragment's create-wallet mode (the V2 flow) at the time the task was started.
	 */
	static boolean createWalletMode = false;

	/**
	 * The flag is static, so every instance and caller sees the last value set here.
	 */
	public static void setCreateWalletMode(boolean mode) {
		createWalletMode = mode;
	}

	public NewRegisterTask(RegisterPhoneFragment fragment,
			String activationCode, String countryCode, String phoneNumber) {
		super(fragment
				.getActivity(), activationCode, countryCode, phoneNumber);
		this.fragment = fragment;
	}

	@Override
	protected void buildAuthHeader() {
		NewRegisterActivity.phoneNumber = voucherCode;
		
		// Both values are parsed before either is stored, so one bad value leaves both settings
		// untouched; a country code of "61a" stores no number either.
		try {
			long value = Long.valueOf(phoneNumber).longValue();
			int intValue = Integer.valueOf(countryCode).intValue();
			UserSettingsStore.setLong(SettingKey.UserExt, value);
			UserSettingsStore.setInt(SettingKey.CountryCode, intValue);
		}

		catch (NumberFormatException nfe) {
			// do nothing
		}
		UserSettingsStore.setBoolean(SettingKey.RegisterInProgress, true);

		((NewRegisterActivity) fragment.getActivity())
				.showRegisterTwo(true);

		NewRegisterActivity.sendRestart();
	}
}
