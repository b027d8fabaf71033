/*
 * Posted to the UI thread for a wallet that is not yet registered: shows its display form, saves
 * its keystore, then submits registration.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class WalletDisplayUpdater implements Runnable {
	final WalletQueryCallback callback;
	WalletDisplayUpdater(WalletQueryCallback callback)
	{
		this.callback = callback;
	}
	@Override
	public void run() {
		callback.fragment.documentNumberField.setText(callback.wallet.getDisplayWallet());
		callback.wallet.saveKeystore(callback.fragment.getActivity());
		 callback.fragment.submitRegistration();
	}
	
}
