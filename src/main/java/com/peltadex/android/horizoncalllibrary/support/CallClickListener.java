/*
 * Click handler for a recents group header: it flags the dialpad keyboard to be hidden, then asks
 * the owning RecentsAdapter to dial its number unchanged.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.layout.DialpadFragment;

class CallClickListener implements View.OnClickListener
{
	final RecentsAdapter owner;
	final String number;
	CallClickListener(final RecentsAdapter owner, final String number)
	{
		this.owner = owner;
		this.number = number;
	}
	@Override
	public void onClick(View view)
	{
		  DialpadFragment.keyboardHidePending = true;
	      owner. dialFromDialpad(number);
	}
	        
	}
