/*
 * Posted to the UI thread by StickerReadOneRequest after a sticker is saved, so running it
 * refreshes the messages list.
 */
package com.peltadex.android.horizoncalllibrary.stickers;

import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

class MessagesRefreshNotifier implements Runnable {
	final StickerReadOneRequest owner;

    MessagesRefreshNotifier(StickerReadOneRequest owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
		MessagesActivity.refreshList();
    }
}
