package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * A click listener that does nothing; setting it on a view makes that view clickable, so its taps
 * have no effect.
 */
class DialpadEmptyClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    DialpadEmptyClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
    }
}
