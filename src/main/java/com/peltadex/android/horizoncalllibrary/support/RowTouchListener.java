/*
 * Touch listener set on each recents group header; it takes no action for any event type.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.MotionEvent;
import android.view.View;

class RowTouchListener implements View.OnTouchListener
{

	final RecentsAdapter owner;

	RowTouchListener(final RecentsAdapter owner)
	{
		this.owner = owner;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		// The condition's body is empty, so every action reaches the return unchanged.
		if (motionEvent.getAction()==MotionEvent.ACTION_UP
				|| motionEvent.getAction()==MotionEvent.ACTION_DOWN
				|| motionEvent.getAction()==MotionEvent.ACTION_MOVE
				|| motionEvent.getAction()!=MotionEvent.ACTION_CANCEL)
		{
		}
		
		// the touch is never consumed, so the row's click handlers still run
		return false;
	}

}
