/*
 * Chains two call-screen animations: when the animation this listener is attached to ends, it
 * starts the fade-in on the charge-type label and the fade-out on the secure-call label. Both
 * labels and both animations are static CallActivity fields, so they must be set before this
 * animation ends.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.animation.Animation;

class CallAnimationListener implements Animation.AnimationListener
{
    final CallActivity activity;

    CallAnimationListener(CallActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        CallActivity.chargeTypeTextView.startAnimation(CallActivity.fadeInAnimation);
        CallActivity.secureCallTextView.startAnimation(CallActivity.fadeOutAnimation);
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
