/*
 * Handles a choice in the multi-number popup opened by ContactsAdapter.pickPhoneNumber. It adds
 * the picked number to the shared selection, marks the contact's row checked, and closes the
 * popup. It then starts a TransferUserTask with the autoSelect value computed when the popup
 * opened.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import java.util.List;

class PhoneNumberPickListener implements AdapterView.OnItemClickListener {
  final ContactsAdapter adapter;
  final List  phoneNumbers;
  final ListPopupWindow  popup;
  final boolean autoSelect;
  final int position;
  
  PhoneNumberPickListener(ContactsAdapter adapter, List phoneNumbers, ListPopupWindow popup, boolean autoSelect, int position) {
    this.adapter = adapter;
    this.phoneNumbers = phoneNumbers;
    this.popup = popup;
    this.autoSelect = autoSelect;
    this.position = position;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
    TransferUserTask  task;
    String phoneNumber;

    // pos indexes the same list that the popup's ArrayAdapter displays, so it names the tapped
    // number.
    phoneNumber = (String)phoneNumbers.get(pos);
    TransferUserActivity.selectedUsers.add(phoneNumber);
    adapter.checked[position] = true;
    popup.dismiss();
    if (TransferUserActivity.selectedUsers != null && TransferUserActivity.selectedUsers.size() > 0) {
      task = new TransferUserTask(adapter.activity, TransferUserActivity.instance, true, autoSelect);
      task.executeSafely();
    }
  }
}
