/*
 * Waits for onPageFinished and then calls recoverKeystore with the keystore and password already
 * stored on the dialog, so both must be set before the page loads. Every finished load on the view
 * calls it again.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Starts the keystore recovery with the entered password once the wallet page has loaded.
 */
class VerifyingWebViewClient extends WebViewClient {

    final VerifyingWalletDialog dialog;

    VerifyingWebViewClient(VerifyingWalletDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        dialog.recoverKeystore(dialog.keystoreContent, dialog.password);
    }
}
