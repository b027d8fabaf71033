/*
 * Handles a click on a sticker-set row by calling the store's static startFreeDownload with the
 * adapter's activity and the row's set id.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class StickerSetClickListener implements View.OnClickListener {

	final StickerSetAdapter adapter;
	final String stickerId;
	
	StickerSetClickListener(StickerSetAdapter adapter, String stickerId) {
		this.adapter = adapter;
		this.stickerId = stickerId;
	}

	@Override
	public void onClick(View v) {
		StickerStoreActivity.startFreeDownload(adapter.context, stickerId);
	}

}
