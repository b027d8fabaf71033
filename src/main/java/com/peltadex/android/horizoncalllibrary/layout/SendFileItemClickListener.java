/*
 * Handles a choice from the send-file menu built by ContactSendFileClickListener, turning the
 * clicked position into an action for the captured number.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.AdapterView;

import com.peltadex.android.horizoncalllibrary.support.ActionType;

class SendFileItemClickListener implements AdapterView.OnItemClickListener
{
    final ContactSendFileClickListener parent;
    final String number;

    SendFileItemClickListener(ContactSendFileClickListener parent, String number)
    {
        this.parent = parent;
        this.number = number;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Positions follow the order the menu was built in: 0 camera to picture, 1 video, 2 attach
        // to file, 3 location; any other position starts nothing.
        if (position == 0)
        {
            MainActivity.startAction(number, ActionType.SELECT_PICTURE, null, null);
        }

        else if (position == 1)
        {
            MainActivity.startAction(number, ActionType.SELECT_VIDEO, null, null);
        }

        else if (position == 2)
        {
            MainActivity.startAction(number, ActionType.SELECT_FILE, null, null);
        }

        else if (position == 3)
        {
            MainActivity.startAction(number, ActionType.GET_LOCATION, null, null);
        }

        // Runs for every position, so the menu is always dismissed and the contact screen closed,
        // even when no action matched.
        ViewContactActivity.floatingMenu.dismissMenu();
        parent.contactActivity.finish();
    }
}
