/*
 * Market redirect dialog with its positive button relabelled by MainActivity.infoButtonText.
 * Confirming still opens the store page and finishes the app, and cancelling still exits.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

public class InfoDialog extends MarketRedirectDialog {

    public InfoDialog(Activity activity, String title, String message) {
        super(activity, title, message);
        positiveButton.setText(MainActivity.infoButtonText);
        negativeButton.setText(MainActivity.exitButtonText);
    }
    

}
