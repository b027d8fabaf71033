package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.support.ActionType;

/**
 * Acts on a tap of the send key for dialed text of at least three characters.
 */
class DialpadSendClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    DialpadSendClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        String dial = DialpadFragment.contactFilter.getFilterText();
        // Shorter text does nothing; for example "12" is ignored and "123" goes on.
        if (dial.length() >= 3) {
            // When the fragment's country-prefix dial with argument 2 returns false, the text is
            // started as a MESSAGE action instead.
            if (!fragment.dialWithCountryPrefix(view, dial, 2)) {
                MainActivity.startAction(dial, ActionType.MESSAGE, null, null);
            }
        }
    }
}
