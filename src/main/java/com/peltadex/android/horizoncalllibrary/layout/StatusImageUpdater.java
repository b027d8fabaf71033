/*
 * Run on the UI thread after a purchase response with code 200. It sets the task's status image to
 * the download_sticker_set drawable, if that view was found.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.DrawableIds;

class StatusImageUpdater implements Runnable{
	
	final StickerStatusTask task;
	
	StatusImageUpdater(StickerStatusTask task) {
		this.task = task;
	}
	@Override
	public void run() {
		if(task.statusImage != null) {
			task.statusImage.setImageResource(DrawableIds.download_sticker_set);
		}
	}

}
