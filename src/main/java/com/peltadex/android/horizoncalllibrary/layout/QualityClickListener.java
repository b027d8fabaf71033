/*
 * Click listener that hands every click, together with the tapped view, to the activity's
 * ChangeQuality.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class QualityClickListener implements View.OnClickListener {
    final CallActivity activity;
    QualityClickListener(CallActivity instance) {activity=instance;}

    @Override
    public void onClick(View v) {
        activity.ChangeQuality(v);
    }
}
