/*
 * Delayed task posted by TabChangeListener. When the recents tab is no longer current, it restores
 * that tab's icon to MainActivity.defaultDialpadIcon.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.support.TabOrder;

class TabIconRefreshTask implements Runnable {
    final TabChangeListener owner;
    
    TabIconRefreshTask(TabChangeListener owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        // The icon is compared by reference, so the reset is skipped only when that exact Drawable
        // is already set; a different but similar Drawable is still replaced.
        if ((MainActivity.tabHost.getCurrentTab() != TabOrder.getInstance().getRecentsTab())
                && (MainActivity.tabHost.getTabWidget()
                        .getChildAt(TabOrder.getInstance().getRecentsTab())
                        .findViewById(R.id.imageView).getBackground() != MainActivity.defaultDialpadIcon)) {
            MainActivity.tabHost.getTabWidget().getChildAt(TabOrder.getInstance().getRecentsTab())
                    .findViewById(R.id.imageView).setBackground(MainActivity.defaultDialpadIcon);
        }
    }
}
