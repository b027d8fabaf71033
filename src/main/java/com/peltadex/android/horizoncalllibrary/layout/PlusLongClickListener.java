/*
 * Long-click listener that appends '+' through appendDigit and returns true, marking the press
 * consumed so no ordinary click follows it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class PlusLongClickListener implements View.OnLongClickListener {
    final CallActivity activity;
    PlusLongClickListener(CallActivity instance) {activity=instance;}

    @Override
    public boolean onLongClick(View v) {
        activity.appendDigit('+');
        return true;
    }
}
