/*
 * Starts a messaging action for the contact's primary number, or asks the user to pick a number
 * first when none is set.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

class ContactMessageClickListener implements View.OnClickListener
{
    /**
     * Two activity references are kept: contactActivity supplies the number and is finished, and
     * activity is the context for the prompt.
     */
    final ViewContactActivity contactActivity;
    final ViewContactActivity activity;

    ContactMessageClickListener(ViewContactActivity contactActivity, ViewContactActivity activity)
    {
        this.contactActivity = contactActivity;
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        final String primaryNumber = contactActivity.getPrimaryNumber();
        // An empty primary number leaves the screen open with the prompt, so the user can still
        // choose a number.
        if (StringUtils.isEmpty(primaryNumber))
        {
            MainActivity.showMessage(activity, StringResourceIds.Text_Please_Select_A_Number);
        }
        else
        {
            MainActivity.startAction(primaryNumber, ActionType.MESSAGE, null, null);
            // The screen is closed only on this branch, after the action has been started.
            contactActivity.finish();
        }
    }
}
