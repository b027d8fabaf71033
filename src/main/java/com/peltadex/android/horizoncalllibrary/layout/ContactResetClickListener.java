/*
 * On click, toggles the shown contact's favourite state and then calls
 * ContactsFragment.resetFilter, in that order.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ContactResetClickListener implements View.OnClickListener
{
    final ViewContactActivity contactActivity;

    ContactResetClickListener(ViewContactActivity activity)
    {
        contactActivity = activity;
    }

    @Override
    public void onClick(View v)
    {
        contactActivity.toggleFavourite();
        ContactsFragment.resetFilter();
    }
}
