/*
 * Turns horizontal swipes on the banner area into flipper moves. A touch-down records its x in
 * previewScale. On touch-up, a finish left of the start shows the next banner, and any other
 * finish shows the previous banner with left-to-right slide animations. Any other action only
 * resets the animations.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.AnimationIds;

class StickerStoreSwipeListener implements View.OnTouchListener {
	
	final StickerStoreActivity activity;
	
	StickerStoreSwipeListener(StickerStoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	activity.previewScale = event.getX();
	            break;
	        case MotionEvent.ACTION_UP:
	            float currentX = event.getX();
	            // A release at the same x as the press also counts as a swipe right, showing the
	            // previous banner.
	            if (activity.previewScale > currentX) {
	            	
	            	activity.bannerFlipper.showNext();
	            	break;
	            } else {
	            	
	            	activity.bannerFlipper.setInAnimation(v.getContext(), AnimationIds.flipper_slide_in_left);
	            	activity.bannerFlipper.setOutAnimation(v.getContext(), AnimationIds.flipper_slide_out_right);
	            	
            		activity.bannerFlipper.showPrevious();
            		break;
	            }
	    }
        // Restore the default forward animations for the next swipe
        activity.bannerFlipper.setInAnimation(v.getContext(), AnimationIds.flipper_slide_in_right);
    	activity.bannerFlipper.setOutAnimation(v.getContext(), AnimationIds.flipper_slide_out_left);
        // Returning false leaves the event unconsumed, so other handlers still see it.
        return false;
	}

}
