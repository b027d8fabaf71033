package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Dialpad key 7: plays the 7 tone, then passes the character '7' to the fragment's onDigitPressed.
 */
class DialpadDigit7ClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    DialpadDigit7ClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MainActivity.playDialTone(MainActivity.TONE_7);
        fragment.onDigitPressed('7');
    }
}
