/*
 * Animation listener that, once its animation ends, takes a layout out of view and, if a text view
 * was given, shows that view in its place.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

final class AnimationHideListener implements Animation.AnimationListener {
    final LinearLayout layout;
    final TextView view;

    AnimationHideListener(LinearLayout layout, TextView view) {
        this.layout = layout;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the layout also stops taking up space in its parent.
        this.layout.setVisibility(View.GONE);
        // The text view is optional; with null the layout is just hidden.
        if (this.view != null) {
            this.view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
