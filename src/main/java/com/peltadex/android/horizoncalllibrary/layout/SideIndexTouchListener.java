/*
 * Highlights a side index letter while it is pressed and restores its background after a short
 * delay.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class SideIndexTouchListener implements View.OnTouchListener {

	final ContactListAdapter adapter;
	
	SideIndexTouchListener(ContactListAdapter adapter) {
		this.adapter = adapter;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Highlight the letter while pressed, reset it shortly after release
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) { 
			v.setBackgroundColor(ConferenceAddContactActivity.highlightColor);
		}
		else {
			 // Every action except ACTION_DOWN, including moves, schedules a reset 500 ms later on
			 // a new one-shot scheduler. shutdown still lets the already scheduled task run by
			 // default.
			 final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
			    
			 executor.schedule(new DelayedResetTask(this, v), 500, TimeUnit.MILLISECONDS);
			 executor.shutdown();
		}
		
		// Returning false leaves the event unconsumed, so the letter's click listener still
		// receives the tap.
		return false;
	}
	
}
