/*
 * A confirm/cancel dialog asking the user to approve a paid sticker-set purchase. Confirming
 * starts the download for the stored row position and set id through the store activity;
 * cancelling leaves everything untouched.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialogs.ConfirmCancelDialog;

/**
 * A class handling the functionality associated with the confirmation of a purchase action
 */
public class StickerPurchaseDialog extends ConfirmCancelDialog {
	
	final StickerStoreActivity activity;
	private String stickerId;
	private int position;
	private final Activity context;

	public StickerPurchaseDialog(StickerStoreActivity activity, Activity context, 
			int position, String stickerId, String contentText) {
		super(context, null, contentText );
		this.activity = activity;
		this.context = context;
		this.stickerId = stickerId;
		this.position = position;
	}

	@Override
	public boolean onConfirm() {
		// The download is started before the base confirm handling runs, and the base result is
		// returned unchanged.
		activity.startDownload(context, position, stickerId);
    	
    	return super.onConfirm();
	}


}
