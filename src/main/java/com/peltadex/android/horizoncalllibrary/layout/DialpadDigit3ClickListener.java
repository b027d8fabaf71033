package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Dialpad key 3: plays the 3 tone, then passes the character '3' to the fragment's onDigitPressed.
 */
class DialpadDigit3ClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    DialpadDigit3ClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MainActivity.playDialTone(MainActivity.TONE_3);
        fragment.onDigitPressed('3');
    }
}
