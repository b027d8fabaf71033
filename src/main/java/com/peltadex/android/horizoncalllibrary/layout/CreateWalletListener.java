/*
 * On the continue button, starts a RegisterWalletTask through executeSafely, passing the owner
 * fragment, an empty first argument, and the fragment's countryCode and phoneNumber.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CreateWalletListener implements View.OnClickListener
{
	final WalletCreationFragment owner;

	CreateWalletListener(WalletCreationFragment fragment)
	{
		owner = fragment;
	}

	@Override
	public void onClick(View view)
	{
		RegisterWalletTask registerWalletTask = new RegisterWalletTask(owner, "", owner.countryCode, owner.phoneNumber);
		registerWalletTask.executeSafely(new String[0]);
	}
}
