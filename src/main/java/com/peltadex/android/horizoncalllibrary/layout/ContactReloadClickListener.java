/*
 * Runs ContactUpdateTask for the activity's phoneIds on each click, creating a new task each time,
 * the same as ContactLoadClickListener.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ContactReloadClickListener implements View.OnClickListener
{
    final ViewContactActivity contactActivity;

    ContactReloadClickListener(ViewContactActivity activity)
    {
        contactActivity = activity;
    }

    @Override
    public void onClick(View v)
    {
        new ContactUpdateTask(contactActivity, contactActivity.phoneIds).executeSafely(new Void[0]);
    }
}
