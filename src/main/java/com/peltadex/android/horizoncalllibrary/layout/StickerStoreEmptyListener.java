package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Its empty body swallows clicks on the empty-state view.
 */
class StickerStoreEmptyListener implements View.OnClickListener {
	
	final StickerStoreActivity activity;
	
	StickerStoreEmptyListener(StickerStoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Intercept click events so that the underlying view does not respond
	}

}
