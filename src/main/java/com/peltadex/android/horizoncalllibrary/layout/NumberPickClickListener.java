/*
 * Handles a tap in the number popup. The position indexes the same list the popup's adapter shows,
 * so tapping the second entry of [a, b] sends to b.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import java.util.List;

class NumberPickClickListener implements AdapterView.OnItemClickListener {
	final ContactsCursorAdapter2 adapter;
	final List numbers;
	final ListPopupWindow popup;

	NumberPickClickListener(ContactsCursorAdapter2 paramContactsCursorAdapter2, List paramList, ListPopupWindow paramListPopupWindow) {
		this.adapter = paramContactsCursorAdapter2;
		this.numbers = paramList;
		this.popup = paramListPopupWindow;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String number = (String)this.numbers.get(position);
		// sendMessageTo already finishes the chooser; the popup is dismissed after that.
		this.adapter.sendMessageTo(number);
		this.popup.dismiss();
	}
}
