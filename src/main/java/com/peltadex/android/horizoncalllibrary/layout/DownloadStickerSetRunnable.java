/*
 * Deferred job that starts the purchase flow for one sticker set through the store activity held
 * by the adapter; id is the row index and stickerId the set id.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class DownloadStickerSetRunnable implements Runnable {
	
	final StickerSetAdapter adapter;
	final int id;
	final String stickerId;
	
	DownloadStickerSetRunnable(StickerSetAdapter adapter, int id, String stickerId) {
		this.adapter = adapter;
		this.id = id;
		this.stickerId = stickerId;
	}
	
	@Override
	public void run() {
		adapter.activity.startPurchase(adapter.context, id, stickerId);
		
	}

}
