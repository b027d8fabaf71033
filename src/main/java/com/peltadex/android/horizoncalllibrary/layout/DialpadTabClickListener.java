/*
 * Acts on clicks only when the current tab is the one TabOrder reports as the recents tab. It
 * flips the keypad in DialpadFragment, then sets that tab's icon to match the new state. The
 * keypad state lives in DialpadFragment, and the tab host and icons are static fields of
 * MainActivity, so the listener keeps no state of its own.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.annotation.SuppressLint;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.support.TabOrder;

// Toggles the keypad when the dialpad tab is clicked while already selected, and updates its icon.
class DialpadTabClickListener implements android.view.View.OnClickListener {
    final MainActivity activity;

    DialpadTabClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * NewApi is suppressed for View.setBackground, which was added in API level 16.
     */
    @Override
    @SuppressLint("NewApi")
	public void onClick(View v) {
        // A click while any other tab is current does nothing here.
        if ((MainActivity.tabHost.getCurrentTab() == TabOrder.getInstance().getRecentsTab())) {
            DialpadFragment.toggleKeypad();
            // The state is read after the toggle. A hidden keypad gets the expand icon and a
            // visible one gets the minimize icon.
            if (DialpadFragment.isKeypadHidden()) {
                MainActivity.tabHost.getTabWidget()
                        .getChildAt(TabOrder.getInstance().getRecentsTab())
                        .findViewById(R.id.imageView).setBackground(MainActivity.expandDialpadIcon);
            } else {
                MainActivity.tabHost.getTabWidget()
                        .getChildAt(TabOrder.getInstance().getRecentsTab())
                        .findViewById(R.id.imageView).setBackground(MainActivity.minimizeDialpadIcon);
            }
        }
    }
}
