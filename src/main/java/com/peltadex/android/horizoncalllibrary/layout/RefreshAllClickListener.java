/*
 * Reopens the contact for the shared currentNumber and then refreshes the message list, both
 * through static MessagesActivity methods.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class RefreshAllClickListener implements View.OnClickListener
{
    RefreshAllClickListener(final MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    public void onClick(final View v)
    {
        MessagesActivity.openContact(MessagesActivity.currentNumber);
        MessagesActivity.refreshList();
    }
}
