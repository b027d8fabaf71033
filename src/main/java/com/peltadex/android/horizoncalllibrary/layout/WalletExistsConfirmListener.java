/*
 * Dialog callback that sends a register broadcast with the query's number and the wallet's display
 * form once the dialog is dismissed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.dialogs.DialogCallback;

class WalletExistsConfirmListener
extends DialogCallback {
    final WalletQueryTask owner;

    WalletExistsConfirmListener(final WalletQueryTask owner) {
        this.owner = owner;
    }

    @Override
    public void onDismissed() {
        owner.activity.sendRegisterBroadcast(this.owner.number, this.owner.wallet.getDisplayWallet());
    }
}
