package com.peltadex.android.horizoncalllibrary.layout;

import android.content.DialogInterface;

/**
 * A cancel listener for the new-wallet dialog that takes no action when the dialog is cancelled.
 */
class WalletCancelListener implements DialogInterface.OnCancelListener {

    final CreateNewWalletActivity activity;

    WalletCancelListener(CreateNewWalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
