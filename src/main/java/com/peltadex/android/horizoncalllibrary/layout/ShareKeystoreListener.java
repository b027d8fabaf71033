/*
 * Backup action for the wallet snackbar; a click calls shareKeystore on the owning
 * WalletCreationFragment.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ShareKeystoreListener implements View.OnClickListener
{
	final WalletCreationFragment owner;

	ShareKeystoreListener(WalletCreationFragment fragment)
	{
		owner = fragment;
	}

	@Override
	public void onClick(View view)
	{
		owner.shareKeystore();
	}
}
