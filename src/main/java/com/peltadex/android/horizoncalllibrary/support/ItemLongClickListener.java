/*
 * A long-press handler bound to one phone number. It opens the RecentsAdapter's options menu for
 * that number and returns true to consume the press.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {
	final RecentsAdapter owner;
	final String phoneNumber;

	ItemLongClickListener(RecentsAdapter owner, String phoneNumber) {
		this.owner = owner;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public boolean onLongClick(View v) {
		owner.showOptionsMenu(phoneNumber);

		return true;
	}
}
