/*
 * Click listener bound to one StickerItem that hands it to the adapter's selectSticker, where the
 * top-up check and the sending happen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.stickers.StickerItem;

class StickerClickListener implements View.OnClickListener {

	final StickerAdapter adapter;
	final StickerItem sticker;
	
	StickerClickListener(StickerAdapter _adapter, StickerItem _sticker){
		this.adapter = _adapter;
		this.sticker = _sticker;
	}

	@Override
	public void onClick(View v){
		adapter.selectSticker(sticker);
	}
}
