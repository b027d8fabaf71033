/*
 * The click only calls clearImagePreview on the held MessagesActivity. The view passed in is not
 * read, and nothing is sent here.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Click handler that clears the pending picture on the activity.
 */
class SendPictureClickListener implements View.OnClickListener
{
    SendPictureClickListener(MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    public void onClick(View v)
    {
        activity.clearImagePreview();
    }
}
