/*
 * Unlike the pick handlers, this one shows add-contact before it sets the static attachment state
 * to false, and both steps follow the request to record a video.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Click handler that records a video, then shows add-contact and clears the attachment state.
 */
class RecordVideoClickListener implements View.OnClickListener
{

    RecordVideoClickListener(MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    public void onClick(View v)
    {
        activity.recordVideo();
        activity.showAddContact();
        MessagesActivity.setAttachmentState(false);

    }

}
