package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.TextView;

/**
 * Scrolls the contacts list to the header position that buildSideIndex stored in the tapped
 * letter's tag.
 */
class SectionClickListener implements View.OnClickListener {

	final ContactsListAdapter adapter;
	

	SectionClickListener(final ContactsListAdapter a) {
		adapter = a;
	}

	public void onClick(final View v) {
		final TextView section = (TextView)v;
		final Integer sectionPos = (Integer) section.getTag();
		ContactsFragment.contactsListView.setSelection(sectionPos);
	}
	
	

	
	
}
