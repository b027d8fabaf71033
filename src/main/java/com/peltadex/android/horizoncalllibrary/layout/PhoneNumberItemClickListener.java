/*
 * Handles a choice in the phone number popup. The position indexes the same list the popup
 * displays; the chosen number opens the refer prompt and the popup closes.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import java.util.List;

class PhoneNumberItemClickListener implements AdapterView.OnItemClickListener {

	final ContactListAdapter adapter;
	final List phones;
	final ListPopupWindow popup;
	
	PhoneNumberItemClickListener(ContactListAdapter adapter, List phones, ListPopupWindow popup) {
		this.adapter = adapter;
		this.phones = phones;
		this.popup = popup;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String temp;
		temp = (String) phones.get(position);
		adapter.showReferDialog(temp);
		popup.dismiss();
	}
}
