/*
 * Decides whether a tap on the hash key enters '#'. Logged-out users get a login prompt instead.
 * For initialized sessions '#' is always entered. Otherwise it is entered only when the dialed
 * text is empty, is "#", or is exactly "*123".
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;

class DialpadHashClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    DialpadHashClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        if (!Session.isLoggedIn()) {
            // No tone is played and nothing is entered; the login prompt is shown with an empty
            // message and REQUEST_LOGIN.
            MainActivity.showLoginPrompt(fragment, "", MainActivity.REQUEST_LOGIN);
        } else if (Session.isInitialized()) {
            MainActivity.playDialTone(MainActivity.TONE_HASH);
            fragment.onDigitPressed('#');
        } else {
            String dial = DialpadFragment.contactFilter.getFilterText();

            // Empty text and "#" are tested through StringUtils and a case-insensitive compare.
            if (!StringUtils.isNotEmpty(dial) || dial.equalsIgnoreCase("#")) {
                MainActivity.playDialTone(MainActivity.TONE_HASH);
                fragment.onDigitPressed('#');
            } else if (dial.matches("\\*123")) {
                MainActivity.playDialTone(MainActivity.TONE_HASH);
                fragment.onDigitPressed('#');
            }
        }
    }
}
