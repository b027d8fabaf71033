/*
 * Forwards each click to the MessagesActivity it was built with. The video picker is asked for
 * first, then the static attachment state is set to false, and add-contact is shown last.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Click handler that picks a video, clears the attachment state, then shows add-contact.
 */
class PickVideoClickListener implements View.OnClickListener
{

    PickVideoClickListener(MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    public void onClick(View v)
    {
        activity.pickVideo();
        MessagesActivity.setAttachmentState(false);
        activity.showAddContact();
    }

}
