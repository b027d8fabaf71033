/*
 * Updates the contact selection after a tap on a contact row's checkbox. The checkbox has already
 * toggled itself when the click arrives. Its new state picks which adapter method runs for the
 * contact's id and list position.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ContactCheckBoxClickListener implements View.OnClickListener {

    final CreateGroupContactAdapter adapter;
    final ContactViewHolder3 viewHolder;
    final long contactId;
    final int position;

    ContactCheckBoxClickListener(CreateGroupContactAdapter adapter, ContactViewHolder3 viewHolder, long contactId, int position) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.contactId = contactId;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // A CompoundButton flips its checked state before it calls its click listener, so
        // isChecked here is the state the user just chose.
        if (viewHolder.checkBox.isChecked()) {
            adapter.selectContactNumber(contactId, position);
        } else {
            adapter.deselectContact(contactId, position);
        }
    }
}
