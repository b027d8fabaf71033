/*
 * Toggles the media panel: passes true to showMediaPanel when bottomLayout is gone, and false when
 * it is visible or invisible.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ToggleVisibilityClickListener2 implements View.OnClickListener
{

    ToggleVisibilityClickListener2(MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    public void onClick(View v)
    {
        activity.showMediaPanel(MessagesActivity.bottomLayout.getVisibility() == View.GONE);
    }
}
