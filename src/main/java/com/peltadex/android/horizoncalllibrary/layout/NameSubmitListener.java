/*
 * Validates and saves the profile step: the trimmed friendly name must be 2 to 20 characters, and
 * when the terms layout is visible the agree toggle must be checked; each failure shows a dialog
 * and stops.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.AesCipher;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;
import com.peltadex.android.horizoncalllibrary.dialogs.OkDialog;

class NameSubmitListener implements View.OnClickListener
{
	final RegisterProfileFragment owner;

	NameSubmitListener(RegisterProfileFragment activity)
	{
		owner = activity;
	}

	@Override
	public void onClick(View view)
	{
		String name = owner.friendlyNameEdit.getText().toString().trim();

		// Checks run in order, so only the first failure is reported; a name like " A " trims to
		// one character and gets the short-name error.
		if(name.length() < 2)
		{
			new MessageDialog(owner.getActivity(), "", RegisterProfileFragment.shortNameError).show();
		}
		else if(name.length() > 20)
		{
			new MessageDialog(owner.getActivity(), "", RegisterProfileFragment.longNameError).show();
		}
		else if (owner.eulaLayout.getVisibility() == View.VISIBLE && (!owner.agreeToggle.isChecked()))
		{
			new OkDialog(owner.getActivity(), "", Strings.termsNotAccepted).show();
		}
		else
		{
			// On success the name and the details flag are stored, a non-empty conversation
			// password is saved through AesCipher.storeEncrypted, and the host activity is
			// finished.
			UserSettingsStore.setString(SettingKey.FriendlyName, name);
			UserSettingsStore.setBoolean(SettingKey.HasEnteredDetails, true);

			// store the conversation password if one was entered
			String pass = owner.passwordEdit.getText().toString();
			if (StringUtils.isNotEmpty(pass))
			{
				new AesCipher()
						.storeEncrypted(SettingKey.ConversationPassword, pass.toString());
			}

			owner.getActivity().finish();
		}
	}
}
