/*
 * Each click asks the DialpadFragment the listener was built with to delete one digit, and
 * deleteDigit does the removal.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * The dialpad's delete key: removes the digit before the caret.
 */
class DialpadDeleteClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    DialpadDeleteClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.deleteDigit();
    }
}
