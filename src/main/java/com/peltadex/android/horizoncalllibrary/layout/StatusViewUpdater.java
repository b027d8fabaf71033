/*
 * Ends the in-progress look of a sticker row on the UI thread: shows the status image again (0 is
 * View.VISIBLE) and hides the progress bar, skipping views that are null.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class StatusViewUpdater implements Runnable{
	
	final StickerStatusTask task;
	
	StatusViewUpdater(StickerStatusTask task) {
		this.task = task;
	}
	@Override
	public void run() {
		if(task.statusImage != null) {
			task.statusImage.setVisibility(0);
		}
		if(task.progressBar != null) {
			task.progressBar.setVisibility(View.INVISIBLE);
		}
	}

}
