/*
 * A click listener that ignores clicks; it stores the ViewContactActivity but never acts on it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ContactNoOpClickListener implements View.OnClickListener
{
    final ViewContactActivity contactActivity;

    ContactNoOpClickListener(ViewContactActivity activity)
    {
        contactActivity = activity;
    }

    @Override
    public void onClick(View v)
    {
    }
}
