/*
 * Long-click listener that does nothing and returns false, so the long click is not consumed and
 * the view's default handling goes on.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class NoOpLongClickListener implements android.view.View.OnLongClickListener {
    final MainActivity activity;

    NoOpLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
