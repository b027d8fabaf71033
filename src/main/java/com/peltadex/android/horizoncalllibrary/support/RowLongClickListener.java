/*
 * Long-press handler for a recents group header that opens the owner's options menu for its
 * number; returning true consumes the press, so no click follows.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

class RowLongClickListener implements View.OnLongClickListener
{
	final RecentsAdapter owner;
	final String number;

	RowLongClickListener(final RecentsAdapter owner, final String number)
	{
		this.owner = owner;
		this.number = number;
	}
	
	@Override
	public boolean onLongClick(View view)
	{
		owner.showOptionsMenu(number);
		return true;
	}
}
