/*
 * Dialog callback that opens ReregisterActivity once the dialog is dismissed, carrying the wallet
 * and its keystore text so re-registration can reuse an existing keystore.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;

import com.peltadex.android.horizoncalllibrary.EthereumWallet;
import com.peltadex.android.horizoncalllibrary.dialogs.DialogCallback;

class OpenReregisterAction extends DialogCallback {
	final RegisterPhoneFragment fragment;
	final EthereumWallet wallet;
	final String keystoreStr;
	OpenReregisterAction(RegisterPhoneFragment fragment, EthereumWallet wallet, String keystoreStr) {
		this.fragment = fragment;
		this.wallet = wallet;
		this.keystoreStr = keystoreStr;
	}

	@Override
	public void onDismissed() {

		Intent intent = new Intent();
		intent.setClass(fragment.getActivity(),
				ReregisterActivity.class);
		// The receiving activity must read these extras by the same string keys; the boolean marks
		// re-registration with a keystore.
		intent.putExtra("INTENT_KEY_KEYSTORE_OBJ", wallet);
		intent.putExtra("INTENT_KEY_REREGISTER_WITH_KEYSTORE", true);
		intent.putExtra("INTENT_KEY_KEYSTORE_STR", keystoreStr);
		fragment.startActivity(intent);
	}

}
