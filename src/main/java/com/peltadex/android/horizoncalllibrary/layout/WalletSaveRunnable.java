/*
 * Runs on the UI thread once the wallet is known to exist. It shows the wallet in the document
 * field, saves its keystore, starts RegisterTask2 with the returned extension and PIN, and sets
 * the session country code from the extension.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.asynctask.QueryWalletResponseData;
import com.peltadex.android.horizoncalllibrary.asynctask.RegisterTask2;

class WalletSaveRunnable
implements Runnable {
    final WalletQueryTask        owner;
    final QueryWalletResponseData data;

    WalletSaveRunnable(final WalletQueryTask owner, final QueryWalletResponseData data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        owner.activity.documentNumberField.setText(owner.wallet.getDisplayWallet());
        owner.wallet.saveKeystore(owner.activity);
        // Appending "" turns the extension and the PIN into strings, whatever their numeric type.
        new RegisterTask2(owner.activity, this.data.userDetails.userext + "", this.data.userDetails.userpin + "").executeSafely(new String[0]);
        Session.setCountryCodeFromNumber(owner.activity, this.data.userDetails.userext + "");
    }
}
