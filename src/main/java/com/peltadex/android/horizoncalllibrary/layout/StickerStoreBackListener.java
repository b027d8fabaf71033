/*
 * Sends a click on the store's back control to the activity's onBackPressed, so it acts like the
 * system back button.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class StickerStoreBackListener implements View.OnClickListener {
	
	final StickerStoreActivity activity;
	
	StickerStoreBackListener(StickerStoreActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}

}
