/*
 * Passes row clicks to handleItemClick only while Session reports itself uninitialised; otherwise
 * the click is ignored.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class RowClickListener3 implements View.OnClickListener {
	final int index;
	final ContactNumberAdapter2 adapter;

	RowClickListener3(final ContactNumberAdapter2 a, final int position) {
		adapter = a;
		index = position;
	}

	@Override
	public void onClick(final View v) {
		if (!Session.isInitialized())
			adapter.handleItemClick(v, index);
	}
}
