package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Its empty body swallows clicks, so the view behind this one never receives them.
 */
class StickerStoreNoOpListener implements View.OnClickListener {
	
	final StickerStoreActivity activity;
	
	StickerStoreNoOpListener(StickerStoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Intercepts all click events so that the underlying view does not respond
	}

}
