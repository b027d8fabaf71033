/*
 * Delete handler for a recents detail row: it passes the row's _id to showDialpadIfNeeded, which
 * removes that entry.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

class DeleteClickListener implements View.OnClickListener
{
	final RecentsAdapter owner;
	final String number;
	
	DeleteClickListener(final RecentsAdapter owner, final String number)
	{
		this.owner = owner;
		this.number = number;
	}
	
	@Override
	public void onClick(View view)
	{
		this.owner.showDialpadIfNeeded(this.number);
	}
}
