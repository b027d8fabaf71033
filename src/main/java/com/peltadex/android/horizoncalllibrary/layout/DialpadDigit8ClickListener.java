package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Dialpad key 8: plays the 8 tone, then passes the character '8' to the fragment's onDigitPressed.
 */
class DialpadDigit8ClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    DialpadDigit8ClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        MainActivity.playDialTone(MainActivity.TONE_8);
        fragment.onDigitPressed('8');
    }
}
