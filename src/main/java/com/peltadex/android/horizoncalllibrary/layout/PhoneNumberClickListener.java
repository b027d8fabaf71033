/*
 * Handles a pick in the phone-number popup that ContactsCursorAdapter.selectContact opens for a
 * contact with several app-user numbers. The chosen number is added to the shared selectedNumbers,
 * the originating row is marked checked, and the popup closes.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import java.util.List;

class PhoneNumberClickListener implements android.widget.AdapterView.OnItemClickListener {

	PhoneNumberClickListener(final ContactsCursorAdapter adapter, final List numbers, final ListPopupWindow window, final int rowPosition) {
		this.owner = adapter;
		this.numbers = numbers;
		this.window = window;
		this.rowPosition = rowPosition;
		return;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
	        long id) {
		// position indexes the popup's list, which is the same phones list given to its
		// ArrayAdapter, so this is the tapped number.
		String selectedNumber = (String) numbers.get(position);

		ConferenceAddUserActivity.selectedNumbers.add(selectedNumber);
		// rowPosition is the contact row's cursor position in the adapter, not the position inside
		// the popup.
		owner.checked[rowPosition] = true;

		window.dismiss();
	}

	final ContactsCursorAdapter owner;
	final List numbers;
	final ListPopupWindow window;
	final int rowPosition;

}
