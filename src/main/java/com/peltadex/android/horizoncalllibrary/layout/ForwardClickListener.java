/*
 * Click handler that only calls clearVideoPreview on the owning activity; the clicked view is
 * ignored.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ForwardClickListener implements View.OnClickListener
{

    ForwardClickListener(MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    public void onClick(View v)
    {
        activity.clearVideoPreview();
    }
}
