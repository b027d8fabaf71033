/*
 * A click listener for ViewContactActivity that takes no action when clicked; it only holds the
 * activity reference.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ContactEmptyClickListener implements View.OnClickListener
{
    final ViewContactActivity contactActivity;

    ContactEmptyClickListener(ViewContactActivity activity)
    {
        contactActivity = activity;
    }

    @Override
    public void onClick(View v)
    {
    }
}
