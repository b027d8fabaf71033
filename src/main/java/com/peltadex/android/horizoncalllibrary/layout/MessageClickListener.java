/*
 * Starts a MESSAGE action for the value at the row position captured when getView built the row.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.support.ActionType;

class MessageClickListener implements View.OnClickListener {
	final int position;
	final ContactNumberAdapter2 adapter;

	MessageClickListener(final ContactNumberAdapter2 a, final int pos) {
		adapter = a;
		position = pos;
	}

	@Override
	public void onClick(final View v) {
		MainActivity.startAction(adapter.items.get(position).getNumber(), ActionType.MESSAGE, null, null);
	}
}
