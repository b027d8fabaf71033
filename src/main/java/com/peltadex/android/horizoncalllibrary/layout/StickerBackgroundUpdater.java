/*
 * Shows a downloaded sticker-set preview on the UI thread. It sets the drawable as the preview
 * image background and sizes that image to the list's width at the drawable's aspect ratio. It
 * then shows the preview layout and hides the sticker list in its place.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.graphics.drawable.Drawable;
import android.view.View;

class StickerBackgroundUpdater implements Runnable{
	
	final StickerPreviewTask task;
	final Drawable drawable;
	
	StickerBackgroundUpdater(StickerPreviewTask task, Drawable drawable) {
		this.task = task;
		this.drawable = drawable;
	}
	@Override
	public void run() {
		StickerStoreActivity.previewImage.setBackground(drawable);
		 
		// Scale factor from drawable width to list width. For example, a 1080-pixel list and a 540
		// by 300 drawable give 2.0, so previewHeight is 600.
		float stickerListWidth = (float) StickerStoreActivity.stickerList.getWidth() / drawable.getIntrinsicWidth();
        float previewRatio = stickerListWidth * drawable.getIntrinsicHeight();
        int previewHeight = (int) previewRatio;
        StickerStoreActivity.previewImage.setMinimumHeight(previewHeight);
        StickerStoreActivity.previewImage.requestLayout();
		StickerStoreActivity.previewLayout.setVisibility(View.VISIBLE);
		StickerStoreActivity.stickerList.setVisibility(View.GONE);
	}

}
