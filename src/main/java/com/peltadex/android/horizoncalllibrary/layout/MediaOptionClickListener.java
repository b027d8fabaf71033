/*
 * Acts on the item picked from the media menu opened by AttachMediaButtonListener, starting
 * picture or video selection for the number captured when the menu was opened.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.AdapterView;

import com.peltadex.android.horizoncalllibrary.support.ActionType;

class MediaOptionClickListener implements AdapterView.OnItemClickListener {
	final AttachMediaButtonListener parentListener;
	final String number;

	MediaOptionClickListener(AttachMediaButtonListener parentListener,
			String number) {
		this.parentListener = parentListener;
		this.number = number;
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View childView,
			int position, long id) {

		// Positions follow the menu's order; any other position starts nothing, yet the menu is
		// still dismissed and the screen closed.
		if (position == 0) {
			MainActivity.startAction(number, ActionType.SELECT_PICTURE,
					null, null);
		} else if (position == 1) {
			MainActivity.startAction(number, ActionType.SELECT_VIDEO, null,
					null);
		}

		ViewContactActivity.floatingMenu.dismissMenu();
		parentListener.contactActivity.finish();
	}
}
