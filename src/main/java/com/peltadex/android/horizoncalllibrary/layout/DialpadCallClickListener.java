package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.support.TabOrder;

/**
 * Switches to the contacts tab that TabOrder reports, but only while Session.isSpeaker is false;
 * otherwise the tap does nothing.
 */
class DialpadCallClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    DialpadCallClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        // The check reads the static flag at tap time.
        if (!Session.isSpeaker)
            MainActivity.selectTab(TabOrder.getInstance().getContactsTab());
    }
}
