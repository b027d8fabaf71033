package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Star key tap: plays the star tone, then passes '*' to the fragment's onDigitPressed.
 */
class DialpadStarClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    DialpadStarClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        MainActivity.playDialTone(MainActivity.TONE_STAR);
        fragment.onDigitPressed('*');
    }
}
