package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Dialpad key 6: plays the 6 tone, then passes the character '6' to the fragment's onDigitPressed.
 */
class DialpadDigit6ClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    DialpadDigit6ClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MainActivity.playDialTone(MainActivity.TONE_6);
        fragment.onDigitPressed('6');
    }
}
