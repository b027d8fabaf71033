/*
 * Starts the location action for the contact's primary number through MainActivity and then closes
 * the contact screen; the number is passed on without an empty check.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.support.ActionType;

class ContactLocationClickListener implements View.OnClickListener
{
    final ViewContactActivity contactActivity;

    ContactLocationClickListener(ViewContactActivity activity)
    {
        contactActivity = activity;
    }

    @Override
    public void onClick(View v)
    {
        MainActivity.startAction(contactActivity.getPrimaryNumber(), ActionType.GET_LOCATION, null, null);
        contactActivity.finish();
    }
}
