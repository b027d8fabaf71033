package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Dialpad key 4: plays the 4 tone, then passes the character '4' to the fragment's onDigitPressed.
 */
class DialpadDigit4ClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    DialpadDigit4ClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MainActivity.playDialTone(MainActivity.TONE_4);
        fragment.onDigitPressed('4');
    }
}
