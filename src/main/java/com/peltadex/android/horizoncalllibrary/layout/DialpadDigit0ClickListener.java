package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Dialpad key 0: plays the 0 tone, then passes the character '0' to the fragment's onDigitPressed.
 */
class DialpadDigit0ClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    DialpadDigit0ClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MainActivity.playDialTone(MainActivity.TONE_0);
        fragment.onDigitPressed('0');
    }
}
