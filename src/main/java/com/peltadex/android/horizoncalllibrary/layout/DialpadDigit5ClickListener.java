package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Dialpad key 5: plays the 5 tone, then passes the character '5' to the fragment's onDigitPressed.
 */
class DialpadDigit5ClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    DialpadDigit5ClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MainActivity.playDialTone(MainActivity.TONE_5);
        fragment.onDigitPressed('5');
    }
}
