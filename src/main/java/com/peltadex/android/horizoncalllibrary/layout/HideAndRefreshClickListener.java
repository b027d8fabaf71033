/*
 * Click handler that calls captureImage, then showAddContact, then sets the shared attachment
 * state to false, in that order.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class HideAndRefreshClickListener implements View.OnClickListener
{

    HideAndRefreshClickListener(MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    public void onClick(View v)
    {
        activity.captureImage();
        activity.showAddContact();
        MessagesActivity.setAttachmentState(false);

    }

}
