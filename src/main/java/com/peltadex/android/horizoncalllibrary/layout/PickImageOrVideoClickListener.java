/*
 * Forwards each click to the MessagesActivity it was built with. The image-or-video picker is
 * asked for first, then the static attachment state is set to false, and add-contact is shown
 * last.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Click handler that picks an image or video, clears the attachment state, then shows add-contact.
 */
class PickImageOrVideoClickListener implements View.OnClickListener
{

    PickImageOrVideoClickListener(MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    public void onClick(View v)
    {
        activity.pickImageOrVideo();
        MessagesActivity.setAttachmentState(false);
        activity.showAddContact();
    }

}
