/*
 * Click listener whose onClick does nothing, so a view using it takes clicks without any effect.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
    final CallActivity activity;
    EmptyClickListener(CallActivity instance) {activity=instance;}

    @Override
    public void onClick(View v) {

    }
}
