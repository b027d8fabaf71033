/*
 * Chains countdown steps to a button animation: each time the animation ends, it asks the
 * ShowAdvertActivity to show the countdown for the next lower position on the same button.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.animation.Animation;
import android.widget.Button;

class ButtonAnimationListener implements Animation.AnimationListener {

	final ShowAdvertActivity activity;
	final Button button;
	final int position;
	
	ButtonAnimationListener(ShowAdvertActivity activity, Button button, int position) {
		this.activity = activity;
		this.button = button;
		this.position = position;
	}
	@Override
	public void onAnimationEnd(Animation animation) 
	{
		// Hands on position minus one, so a listener built with 3 calls showCountdown(button, 2);
		// repeat and start events are ignored.
		activity.showCountdown(button, (position - 1));
	}

	@Override
	public void onAnimationRepeat(Animation animation) 
	{
	}

	@Override
	public void onAnimationStart(Animation animation) 
	{
	}

}
