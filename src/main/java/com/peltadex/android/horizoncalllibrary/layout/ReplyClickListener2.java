/*
 * Click handler that delegates to the owning activity's reply method; the clicked view is unused.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ReplyClickListener2 implements View.OnClickListener
{

    ReplyClickListener2(MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    public void onClick(View v)
    {
        activity.reply();
    }
}
