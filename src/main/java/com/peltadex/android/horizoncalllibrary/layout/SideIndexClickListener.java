/*
 * Scrolls the contacts list to a letter's section header. The letter's tag holds that header's
 * list position, set in buildSideIndex.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.TextView;

class SideIndexClickListener implements View.OnClickListener {
	
	final ContactListAdapter adapter;
	
	SideIndexClickListener(ContactListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer)((TextView)v).getTag();
		ConferenceAddContactActivity.contactsList.setSelection(position);
	}
}
