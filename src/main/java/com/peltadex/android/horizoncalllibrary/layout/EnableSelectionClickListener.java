/*
 * Click handler that calls startUpload(true), then sets the shared attachment state to true, then
 * shows the add-contact view, in that order.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class EnableSelectionClickListener implements View.OnClickListener
{

    EnableSelectionClickListener(MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    public void onClick(View v)
    {
        activity.startUpload(true);
        MessagesActivity.setAttachmentState(true);
        activity.showAddContact();
    }

}
