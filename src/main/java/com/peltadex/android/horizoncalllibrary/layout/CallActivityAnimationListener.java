/*
 * When the animation it listens to ends, swaps two labels on the CallActivity: the charge-type
 * text fades out and the secure-call text fades in, using the activity's static views and
 * animations.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.animation.Animation;

class CallActivityAnimationListener implements Animation.AnimationListener {
	
	final CallActivity activity;
	
	CallActivityAnimationListener(CallActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onAnimationEnd(Animation animation) {
		// Both animations start in the same callback, so the fade-out and the fade-in run at the
		// same time.
		CallActivity.chargeTypeTextView.startAnimation(CallActivity.fadeOutAnimation);
		CallActivity.secureCallTextView.startAnimation(CallActivity.fadeInAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
    
}
