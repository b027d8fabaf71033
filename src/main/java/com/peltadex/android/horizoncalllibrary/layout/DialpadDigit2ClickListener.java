package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Dialpad key 2: plays the 2 tone, then passes the character '2' to the fragment's onDigitPressed.
 */
class DialpadDigit2ClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    DialpadDigit2ClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MainActivity.playDialTone(MainActivity.TONE_2);
        fragment.onDigitPressed('2');
    }
}
