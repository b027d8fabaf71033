package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * A long press enters '+' through onDigitPressed with no tone; returning true consumes the press
 * so no click follows on the view.
 */
class DialpadPlusLongClickListener implements View.OnLongClickListener {

    final DialpadFragment fragment;

    DialpadPlusLongClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View view) {
        fragment.onDigitPressed('+');
        return true;
    }
}
