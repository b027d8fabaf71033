/*
 * On every scroll, resets the side index colours and highlights the letter of the first visible
 * row's section. This uses the section number as a child index, which works because buildSideIndex
 * adds one child per section in order. Errors are logged, not thrown.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.AbsListView;

import com.peltadex.android.horizoncalllibrary.Session;

class SectionScrollListener implements AbsListView.OnScrollListener {

	final ContactsListAdapter adapter;
	

	SectionScrollListener(final ContactsListAdapter a) {
		adapter = a;
	}

	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		// Nothing
	}

	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		try {
			ContactsFragment.updateSideIndexColors();
			final int pos = adapter.getSectionForPosition(firstVisibleItem);
			final View v = ContactsFragment.sideIndexContainer.getChildAt(pos);
			if (v != null) {
				v.setBackgroundColor(ContactsFragment.indexerHighlightColor);
			}
		} catch (final Exception e) {
			Session.logError(adapter.logTag, "Error onScroll()", e);
		}
	}
	
	

	
	
}
