/*
 * Click handler that forwards to clearFilePreview on the owning activity; the clicked view is
 * ignored.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DeleteClickListener2 implements View.OnClickListener
{

    DeleteClickListener2(MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    public void onClick(View v)
    {
        activity.clearFilePreview();
    }
}
