/*
 * Turns the wallet page's script result into plain text with WalletResponseCallback.toText and
 * counts any non-empty text other than false as a recovered keystore.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.webkit.ValueCallback;

/**
 * Returns the recovery outcome to the screen that started VerifyingWalletDialog: "resultCode" 200
 * when the page recovered the keystore, 400 when it gave nothing back (wrong password), together
 * with the keystore text that was checked.
 */
class VerifyingResponseCallback implements ValueCallback<String> {

    final VerifyingWalletDialog dialog;

    VerifyingResponseCallback(VerifyingWalletDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceiveValue(String value) {
        String result = WalletResponseCallback.toText(value);
        // Null, empty and the text false all count as failure; a quoted "false" unquotes to false
        // and gives 400.
        boolean recovered = result != null && !result.isEmpty() && !result.equals("false");

        Intent data = new Intent();
        data.putExtra("resultCode", recovered ? 200 : 400);
        data.putExtra("keystore_content_key", dialog.keystoreContent);
        // RESULT_OK is set in both outcomes, so the caller must read resultCode to tell them
        // apart.
        dialog.setResult(Activity.RESULT_OK, data);
        dialog.finish();
    }
}
