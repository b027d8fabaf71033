package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Asks to log out the web client while one is logged in; otherwise opens the Web Client QR code scanner.
 */
class LogoutClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	LogoutClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		if (MessagesActivity.getWebQueueClient() != null &&
				MessagesActivity.getWebQueueClient().isConnected())
		{
			// The dialog needs the fragment's activity, so this only works while the fragment is
			// attached.
			LogoutDialog logoutDialog = new LogoutDialog(fragment, fragment.getActivity(), "Logout", "Log out web client?");
			logoutDialog.show();
		}
		else
		{
			fragment.openWebClientScanner();
		}
	}
}
