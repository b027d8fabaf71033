/*
 * Handles a tap on a contact row. It toggles the row's checkbox itself, then selects or unselects
 * the contact as the checkbox listener does, starting a TransferUserTask when the shared selection
 * is non-empty.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.Session;

class RowClickListener4 implements View.OnClickListener {
  final ContactsAdapter  adapter;
  final ContactViewHolder5  holder;
  final long contactId;
  final int position;
  
  RowClickListener4(ContactsAdapter adapter, ContactViewHolder5  holder, long contactId, int position) {
    this.adapter = adapter;
    this.holder = holder;
    this.contactId = contactId;
    this.position = position;
  }
  
  @Override
  public void onClick(View v) {
    // Unlike a checkbox click, a row click does not toggle the box, so the state read here is the
    // old one. That is why these branches are the reverse of CheckboxClickListener2's.
    if (holder.checkBox.isChecked()) {
      holder.checkBox.setChecked(false);
      this.adapter.unselectContact(contactId, position);
    } else {
      holder.checkBox.setChecked(true);
      this.adapter.pickPhoneNumber(contactId, position);
      if (TransferUserActivity.selectedUsers != null && TransferUserActivity.selectedUsers.size() > 0) {
        TransferUserTask  task;
        boolean autoSelect;
        
        autoSelect = UserSettingsStore.getBoolean(SettingKey.AllowCallTransferLine) == true ? Session.isAppUserByContactId(contactId) : true;
        task = new TransferUserTask(this.adapter.activity, TransferUserActivity.instance, true, autoSelect);
        task.executeSafely();
      }
    }

  }
}
