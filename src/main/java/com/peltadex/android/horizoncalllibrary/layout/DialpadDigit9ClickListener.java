package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Dialpad key 9: plays the 9 tone, then passes the character '9' to the fragment's onDigitPressed.
 */
class DialpadDigit9ClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    DialpadDigit9ClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        MainActivity.playDialTone(MainActivity.TONE_9);
        fragment.onDigitPressed('9');
    }
}
