/*
 * Handles the choice made in the phone-number popup that the group contact adapter opens for a
 * contact with several numbers. The chosen number is added to CreateGroupActivity's shared
 * userNumbers, the row's position is marked checked in the adapter, and the popup is closed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import java.util.List;

class ContactPhoneSelectListener implements AdapterView.OnItemClickListener {

    final CreateGroupContactAdapter adapter;
    final List phoneNumbers;
    final ListPopupWindow popup;
    final int position;

    ContactPhoneSelectListener(CreateGroupContactAdapter adapter, List phoneNumbers, ListPopupWindow popup, int position) {
        this.adapter = adapter;
        this.phoneNumbers = phoneNumbers;
        this.popup = popup;
        this.position = position;
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
        // The index i can be used on phoneNumbers because the popup's ArrayAdapter was built from
        // this same list, so row i shows element i.
        String phoneNumber = (String) phoneNumbers.get(i);
        CreateGroupActivity.userNumbers.add(phoneNumber);
        // The row is marked checked only after a number is picked, so the next bindView shows its
        // checkbox ticked.
        adapter.checkedStates[position] = true;
        popup.dismiss();
    }
}
