package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Dialpad key 1: plays the 1 tone, then passes the character '1' to the fragment's onDigitPressed.
 */
class DialpadDigit1ClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    DialpadDigit1ClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MainActivity.playDialTone(MainActivity.TONE_1);
        fragment.onDigitPressed('1');
    }
}
