/*
 * Click handler that hides the row's parent view, finishes the owning activity and starts a
 * message action to the row's number.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.layout.MainActivity;

class NumberMessageClickListener implements View.OnClickListener {
    final View rowView;
    final String number;
    final GroupMembersAdapter owner;

    NumberMessageClickListener(GroupMembersAdapter owner, View rowView,
                               String number) {
        this.owner = owner;
        this.rowView = rowView;
        this.number = number;
    }

    @Override
    public void onClick(View v) {
        ((View) rowView.getParent()).setVisibility(View.GONE);
        owner.activity.finish();
        String newNumber = number;
        // Numbers that don't start with "#", "+" or "00" get a "+" prefix, so "4412" becomes
        // "+4412".
        if (!newNumber.startsWith("#") && !newNumber.startsWith("+") && !newNumber.startsWith("00"))
            newNumber = "+" + number;

        MainActivity.startAction(newNumber, ActionType.MESSAGE, null, null);
    }

}
