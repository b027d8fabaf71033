/*
 * Long-click listener that compares the current tab with the recents tab index from TabOrder. It
 * takes no action in either case and returns false, so the long click is not consumed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.support.TabOrder;

class DialpadTabLongClickListener implements android.view.View.OnLongClickListener {
    final MainActivity activity;

    DialpadTabLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        if (MainActivity.tabHost.getCurrentTab() == TabOrder.getInstance().getRecentsTab()) {

        }
        return false;
    }
}
