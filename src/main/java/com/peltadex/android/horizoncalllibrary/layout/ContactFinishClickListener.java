/*
 * Closes ViewContactActivity by calling finish on the stored activity when the attached view is
 * clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ContactFinishClickListener implements View.OnClickListener
{
    final ViewContactActivity contactActivity;

    ContactFinishClickListener(ViewContactActivity activity)
    {
        contactActivity = activity;
    }

    @Override
    public void onClick(View v)
    {
        contactActivity.finish();
    }
}
