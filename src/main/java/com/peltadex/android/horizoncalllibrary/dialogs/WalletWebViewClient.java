/*
 * Holds the password until the page reports it has loaded and then hands it to generateWallet.
 * Every later finished load on the same view calls generateWallet again.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Starts key generation once the bundled wallet page has loaded, since the page's script is not
 * there before.
 */
class WalletWebViewClient extends WebViewClient {

    final CreateWalletDialog dialog;
    final String password;

    WalletWebViewClient(CreateWalletDialog dialog, String password) {
        this.dialog = dialog;
        this.password = password;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        dialog.generateWallet(password);
    }
}
