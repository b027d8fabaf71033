/*
 * Handles the wallet query result for the phone fragment. A cancelled response is ignored and a
 * missing payload shows an error dialog. Otherwise the exist flag chooses between continuing
 * registration and warning that the wallet is already registered.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.util.Log;

import com.peltadex.android.horizoncalllibrary.EthereumWallet;
import com.peltadex.android.horizoncalllibrary.asynctask.QueryWalletResponseData;
import com.peltadex.android.horizoncalllibrary.asynctask.WalletResponse;
import com.peltadex.android.horizoncalllibrary.asynctask.WalletResultListener;
import com.peltadex.android.horizoncalllibrary.dialogs.OkDialog;

class WalletQueryCallback extends WalletResultListener {
	final RegisterPhoneFragment fragment;
	final EthereumWallet wallet;
	final String keystoreStr;
	WalletQueryCallback(RegisterPhoneFragment fragment, EthereumWallet wallet, String keystoreStr) {
		this.fragment = fragment;
		this.wallet = wallet;
		this.keystoreStr = keystoreStr;
	}
	@Override
	public void onResult(WalletResponse response) {
        Log.d("Reregistation", "query wallet got response: " + response);
        QueryWalletResponseData data = response.getData();
        if (!response.isCancelled())
        {
        	if (data == null)
        	{
        		new OkDialog(fragment
        				.getActivity(), "Error", "Unkown Error")
        				.show();
        	}
        	else
        	{
				// exist 0 continues with WalletDisplayUpdater, posted to the UI thread because it
				// touches views; exist 1 shows the already-registered dialog with the same wallet
				// and keystore; any other value does nothing.
				if (data.exist == 0)
				{
					fragment.getActivity().runOnUiThread(new WalletDisplayUpdater(this));
				}
				else if (data.exist == 1)
				{
					fragment.showAlreadyRegisteredDialog(wallet, keystoreStr);
				}
			}
		}
	}

}
