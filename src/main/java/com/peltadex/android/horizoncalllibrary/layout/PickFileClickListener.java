/*
 * Forwards each click to the MessagesActivity it was built with. The file picker is launched
 * first, then the static attachment state on MessagesActivity is set to false, and add-contact is
 * shown last.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Click handler that picks a file, clears the attachment state, then shows add-contact.
 */
class PickFileClickListener implements View.OnClickListener
{

    PickFileClickListener(MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    public void onClick(View v)
    {
        activity.pickFile();
        MessagesActivity.setAttachmentState(false);
        activity.showAddContact();
    }

}
