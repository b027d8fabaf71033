/*
 * Touch listener that acts when the finger lifts while the recents tab is current. It toggles the
 * DialpadFragment keypad, records the result in MainActivity.dialpadHidden and swaps the recents
 * tab icon between expand and minimize. It never consumes the touch.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.support.TabOrder;

class DialpadTabTouchListener implements android.view.View.OnTouchListener {
    final MainActivity activity;
    
    DialpadTabTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP counts, so one tap toggles once rather than on both down and up.
        if ((event.getAction() == MotionEvent.ACTION_UP) && (MainActivity.tabHost.getCurrentTab() == TabOrder.getInstance().getRecentsTab())) {
            DialpadFragment.toggleKeypad();
            if (DialpadFragment.isKeypadHidden()) {
                // Keeps MainActivity.dialpadHidden in step with DialpadFragment.isKeypadHidden()
                // as read after the toggle.
                MainActivity.dialpadHidden=true;
                MainActivity.tabHost.getTabWidget()
                        .getChildAt(TabOrder.getInstance().getRecentsTab())
                        .findViewById(R.id.imageView).setBackground(MainActivity.expandDialpadIcon);
            } else {
                MainActivity.dialpadHidden=false;
                MainActivity.tabHost.getTabWidget()
                        .getChildAt(TabOrder.getInstance().getRecentsTab())
                        .findViewById(R.id.imageView).setBackground(MainActivity.minimizeDialpadIcon);
            }
        }
        // Returning false lets the view go on handling the event, so its click listeners still
        // receive it.
        return false;
    }
}
