/*
 * Handles the server's reply to a wallet query during reregistration. With no response data it
 * shows a generic error dialog. If the wallet is reported as not existing, it shows a confirmation
 * dialog, and on dismissal WalletExistsConfirmListener sends a register broadcast. If the wallet
 * exists, WalletSaveRunnable runs on the UI thread to fill the form, save the keystore and start
 * registration. The number and wallet given to the constructor are passed on to those helpers.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.util.Log;

import com.peltadex.android.horizoncalllibrary.EthereumWallet;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.asynctask.QueryWalletResponseData;
import com.peltadex.android.horizoncalllibrary.asynctask.WalletResponse;
import com.peltadex.android.horizoncalllibrary.asynctask.WalletResultListener;
import com.peltadex.android.horizoncalllibrary.dialogs.ConfirmCancelDialog;
import com.peltadex.android.horizoncalllibrary.dialogs.OkDialog;

class WalletQueryTask
extends WalletResultListener {
    final ReregisterActivity activity;
    final String             number;
    final EthereumWallet    wallet;

    //----------------------------------------------------------------------------------------------------------------

    WalletQueryTask(final ReregisterActivity activity, final String number, final EthereumWallet wallet) {
        this.activity = activity;
        this.number = number;
        this.wallet = wallet;
    }

    //----------------------------------------------------------------------------------------------------------------

    @Override
    public void onResult(final WalletResponse response) {
        Log.d("Reregistation", "query wallet got response: " + response);
        final QueryWalletResponseData data = response.getData();
        if (data == null) {
            final OkDialog okDialog = new OkDialog(activity, "Error", "Unkown Error");
            okDialog.show();
        } else {
            if (response.isCancelled()) {
            }
            // An exist value other than 0 or 1 falls through with no dialog and no further action.
            if (data.exist == 0) {
                final String title = activity.getString(StringResourceIds.Text_Information);
                final String message = activity.getString(StringResourceIds.Text_Keystore_Not_Been_Registered, Session.userName);
                final ConfirmCancelDialog confirmCancelDialog = new ConfirmCancelDialog(activity, title, message, new WalletExistsConfirmListener(this));
                confirmCancelDialog.show();
            } else if (data.exist == 1) {
                activity.runOnUiThread(new WalletSaveRunnable(this, data));
            }
        }
    }
}
