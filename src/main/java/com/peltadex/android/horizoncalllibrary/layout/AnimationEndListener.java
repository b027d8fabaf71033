/*
 * Animation listener that, once an animation finishes, asks the owning voicemail activity to fade
 * out its send button; it ignores start and repeat events.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
	
	final QuickVoicemailActivity activity;

	AnimationEndListener(QuickVoicemailActivity quickVoicemailActivity) {
		this.activity = quickVoicemailActivity;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		// Remove the send button
		activity.fadeOutSendButton();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
