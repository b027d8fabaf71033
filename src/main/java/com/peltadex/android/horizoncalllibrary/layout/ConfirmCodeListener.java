/*
 * Handles the next button on the code step: it checks the entered code's length, picks the token
 * to verify, and starts a VerifyCodeTask with that token plus the stored country code and phone
 * number.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

class ConfirmCodeListener implements View.OnClickListener
{
	final RegisterCodeFragment owner;

	ConfirmCodeListener(RegisterCodeFragment fragment)
	{
		owner = fragment;
	}

	@Override
	public void onClick(View v)
	{
		String code = RegisterCodeFragment.codeEditText.getText().toString();
		boolean noSms = UserSettingsStore.getBoolean(SettingKey.RegisterWithNoSms);

		// A short code is rejected with a toast only when SMS verification is in use; in no-SMS
		// mode any length passes.
		if (code.length() < RegisterCodeFragment.minCodeLength && !noSms)
		{
			NewRegisterActivity.showToast(owner.getActivity(), StringResourceIds.Error_Reg_Code_Too_Short);
		}
		else
		{
			String token;

			String countryCode = String.valueOf(UserSettingsStore.getInt(SettingKey.CountryCode));
			String phoneNumber = String.valueOf(UserSettingsStore.getLong(SettingKey.UserExt));

			// In no-SMS mode without the forgotten-PIN flag, the token is the country code
			// followed by the number, e.g. 44 and 7700 give 447700; otherwise it is the typed
			// code.
			if (noSms && !(UserSettingsStore.getBoolean(SettingKey.RegisteredWithForgottenPin)))
			{
				// use this as the pass
				token = countryCode + phoneNumber;
			}
			else
			{
				token = code;
			}

			VerifyCodeTask storeCodeTask = new VerifyCodeTask(owner, token, countryCode, phoneNumber);
			storeCodeTask.executeSafely(new String[0]);
		}
	}
}
