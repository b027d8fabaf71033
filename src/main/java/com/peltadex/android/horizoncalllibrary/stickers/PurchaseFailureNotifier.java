/*
 * Posted to the UI thread by StickerPurchaseRequest when the purchase code is not 200, it shows an
 * OK dialog with the given message on the request's activity.
 */
package com.peltadex.android.horizoncalllibrary.stickers;

import com.peltadex.android.horizoncalllibrary.dialogs.OkDialog;

class PurchaseFailureNotifier implements Runnable {
	final StickerPurchaseRequest owner;
	final String message;

    PurchaseFailureNotifier(StickerPurchaseRequest owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
		OkDialog dialog = new OkDialog(owner.activity, null, message);
		dialog.show();
    }
}
