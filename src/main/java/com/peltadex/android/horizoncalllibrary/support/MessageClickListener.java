/*
 * Message button handler for a recents detail row: it hands its number to
 * RecentsAdapter.messageNumber.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

class MessageClickListener implements View.OnClickListener
{
	final RecentsAdapter owner;
	final String number;
	MessageClickListener(final RecentsAdapter owner, final String number)
	{
		this.owner = owner;
		this.number = number;
	}
	@Override
	public void onClick(View view)
	{
		owner.messageNumber(number);
	}
}
