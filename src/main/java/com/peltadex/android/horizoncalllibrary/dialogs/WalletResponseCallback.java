/*
 * Turns the evaluateJavascript result into plain text with toText and parses it with Gson into an
 * EthereumWallet. It then returns either the wallet id plus the raw keystore text, or a cancel,
 * and in both cases finishes the dialog. toText is also used by VerifyingResponseCallback, so a
 * change to it affects both outcomes.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.webkit.ValueCallback;

import com.google.gson.Gson;
import com.peltadex.android.horizoncalllibrary.EthereumWallet;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Receives the keystore made by the wallet page and returns it with the wallet id to the screen
 * that started CreateWalletDialog. No keystore, or one without an address, cancels.
 */
class WalletResponseCallback implements ValueCallback<String> {

    final CreateWalletDialog dialog;

    WalletResponseCallback(CreateWalletDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * evaluateJavascript hands over the script's result as JSON: a string comes quoted, an object
     * as its JSON text, and undefined or null as "null", which gives null here.
     */
    static String toText(String value) {
        if (value == null || value.equals("null"))
            return null;
        if (value.startsWith("\"")) {
            try {
                // Wrapping the quoted value in brackets lets JSONArray unescape it: "abc" becomes
                // the array ["abc"], whose element 0 is abc.
                return new JSONArray("[" + value + "]").getString(0);
            } catch (JSONException e) {
                return null;
            }
        }
        // An unquoted value, such as object text or a number, is passed on unchanged.
        return value;
    }

    @Override
    public void onReceiveValue(String value) {
        String keystore = toText(value);
        EthereumWallet wallet = null;
        try {
            // Gson parse errors are RuntimeExceptions and are caught as no wallet.
            if (keystore != null)
                wallet = new Gson().fromJson(keystore, EthereumWallet.class);
        } catch (RuntimeException e) {
            wallet = null;
        }

        if (wallet != null && wallet.getAddress() != null) {
            // The raw keystore text is returned, not the wallet parsed from it.
            Intent data = new Intent();
            data.putExtra("INTENT_KEY_WALLET_ID", wallet.getDisplayWallet());
            // The key name is the one the receiving screens read.
            data.putExtra("INTETN_KEY_KEYSTORE", keystore);
            dialog.setResult(Activity.RESULT_OK, data);
        } else {
            dialog.setResult(Activity.RESULT_CANCELED);
        }
        dialog.finish();
    }
}
