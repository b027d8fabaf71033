/*
 * Sends a tap on this button to the tab that TabOrder reports as the contacts tab, whatever the
 * dialed text is.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.support.TabOrder;

class DialpadCallButtonClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    DialpadCallButtonClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MainActivity.selectTab(TabOrder.getInstance().getContactsTab());
    }
}
