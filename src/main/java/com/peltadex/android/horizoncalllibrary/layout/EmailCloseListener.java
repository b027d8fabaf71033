/*
 * Closes the email screen by finishing the ViewEmailActivity this listener was built with.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class EmailCloseListener implements View.OnClickListener
{
    final ViewEmailActivity activity;

    EmailCloseListener(ViewEmailActivity act)
    {
        activity = act;
    }

    @Override
    public void onClick(View view)
    {
        activity.finish();
    }
}
