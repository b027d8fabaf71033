/*
 * Treats a long rightward drag as going back. The touch-down x is stored in previewScale. On
 * release, if the finger ended more than half the sticker list's width to the right, onBackPressed
 * is called.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class StickerStoreTapListener implements View.OnTouchListener{
	final StickerStoreActivity activity;
	
	StickerStoreTapListener(StickerStoreActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	activity.previewScale = event.getX();
	            break;
	        case MotionEvent.ACTION_UP:
	            float nextScale = event.getX();
	            // With a 1080-pixel list and a press at 100, a release at 700 passes (100 + 540 <
	            // 700) but one at 600 does not.
	            if (activity.previewScale + (activity.stickerList.getWidth()/2) < nextScale) {
	                activity.onBackPressed();
	                break;
	            }
	    }
        return false;
	}

}
