/*
 * Starts a new ContactUpdateTask for the activity's phoneIds on every click, so repeated clicks
 * each start a separate task.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ContactLoadClickListener implements View.OnClickListener
{
    final ViewContactActivity contactActivity;

    ContactLoadClickListener(ViewContactActivity activity)
    {
        contactActivity = activity;
    }

    @Override
    public void onClick(View v)
    {
        new ContactUpdateTask(contactActivity, contactActivity.phoneIds).executeSafely(new Void[0]);
    }
}
