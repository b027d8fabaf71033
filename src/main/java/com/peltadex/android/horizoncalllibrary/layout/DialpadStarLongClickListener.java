package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Star key long press: plays the star tone and passes '*' to onDigitPressed, just as a tap does,
 * then consumes the press.
 */
class DialpadStarLongClickListener implements View.OnLongClickListener {

    final DialpadFragment fragment;

    DialpadStarLongClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(final View view) {
        MainActivity.playDialTone(MainActivity.TONE_STAR);
        fragment.onDigitPressed('*');
        return true;
    }
}
