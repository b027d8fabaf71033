/*
 * Puts the bound call service's manager into the static MoreActivity.callManager when the binding
 * connects, and sets it to null when the service goes away. Both events are logged through
 * Session.logError.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.peltadex.android.horizoncalllibrary.CallManagerBinder;
import com.peltadex.android.horizoncalllibrary.Session;

class CallServiceConnection2 implements ServiceConnection {
		final MoreActivity outer;
		
		CallServiceConnection2(MoreActivity _outer){
			this.outer = _outer;
		}

	    @Override
	    public void onServiceConnected(ComponentName className, IBinder binder) {
	    	MoreActivity.callManager = ((CallManagerBinder) binder).getCallManager();
	    	Session.logError(MoreActivity.className, "Call Service Connected");
	    }

	    @Override
	    public void onServiceDisconnected(ComponentName className) {
	    	// Cleared so that later users of callManager see null instead of a manager from a dead
	    	// service.
	    	MoreActivity.callManager = null;
	    	Session.logError(MoreActivity.className, "Call Service has Crashed.");
	    }
	}
