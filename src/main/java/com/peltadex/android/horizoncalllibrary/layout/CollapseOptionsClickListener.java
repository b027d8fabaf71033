/*
 * Click handler that calls showAddContact and then startCall(false) on the owning
 * MessagesActivity, in that order.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CollapseOptionsClickListener implements View.OnClickListener
{
    CollapseOptionsClickListener(MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    public void onClick(View v)
    {
        activity.showAddContact();
        activity.startCall(false);
    }
}
