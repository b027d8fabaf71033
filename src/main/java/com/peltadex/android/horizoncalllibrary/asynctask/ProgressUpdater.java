/*
 * Runnable that sends the captured position (current, total, fraction) with CallTask.quality when
 * a transport exists.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.signaling.ClientRouting;

class ProgressUpdater implements Runnable {

	final CallTask owner;
	
	final long current;
	final long total;
	final float fraction;

	ProgressUpdater(CallTask owner, long current, long total, float fraction){
		this.owner = owner;
		this.current = current;
		this.total = total;
		this.fraction = fraction;
	}
	
	@Override
	public void run() {
		if(owner.engine.getTransport() != null){
			owner.engine.getTransport().sendPosition(current, total, fraction, CallTask.quality);
		}
		
		// The closing steps run whether or not a transport exists: they mark the owner ended, turn
		// billing off and cancel the route request's workers if there is one.
		owner.ended = true;
		Session.setBillingActive(false);
        if(ClientRouting.routeRequest != null)
        	ClientRouting.routeRequest.cancelWorkers();
	}	
}
