/*
 * Handles a tap on a contact row outside the checkbox. Such a tap does not toggle the checkbox, so
 * the listener flips it by hand. It then selects or deselects the contact through the adapter so
 * the box and the adapter's state stay in step.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ContactRowClickListener2 implements View.OnClickListener {

    final CreateGroupContactAdapter adapter;
    final ContactViewHolder3 viewHolder;
    final long contactId;
    final int position;

    ContactRowClickListener2(CreateGroupContactAdapter adapter, ContactViewHolder3 viewHolder, long contactId, int position) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.contactId = contactId;
        this.position = position;
    }

    @Override
    public void onClick(final View view) {
        // Reads the state from before the tap: checked rows become unchecked and deselected,
        // unchecked rows become checked and selected.
        if (viewHolder.checkBox.isChecked()) {
            viewHolder.checkBox.setChecked(false);
            adapter.deselectContact(contactId, position);
        } else {
            viewHolder.checkBox.setChecked(true);
            adapter.selectContactNumber(contactId, position);
        }
    }
}
