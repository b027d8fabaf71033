/*
 * Listens to an animation on the quick message screen and hides the edit layout once the animation
 * ends; start and repeat events are ignored.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.animation.Animation;

class QuickMessageAnimationListener implements Animation.AnimationListener 
{
	final QuickMessageActivity activity;
	QuickMessageAnimationListener(QuickMessageActivity activity)
	{
		this.activity = activity;
	}

	public void onAnimationStart(Animation arg0)
	{
	}

	public void onAnimationRepeat(Animation arg0)
	{
	}

	public void onAnimationEnd(Animation arg0)
	{
		// 8 is View.GONE.
		this.activity.editMessageLayout.setVisibility(8);
	}
}
