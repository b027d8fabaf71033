/*
 * Tracks the bound call service for the settings screen by storing its call manager in the static
 * SettingsFragment.callManager field. The connect callback fills that field and the disconnect
 * callback clears it, and both write a log line.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.CallManagerBinder;

class CallServiceConnection implements ServiceConnection {
	final SettingsFragment owner;

	CallServiceConnection(SettingsFragment settingsFragment) {
		owner = settingsFragment;
	}

	@Override
	public void onServiceConnected(ComponentName compName, IBinder binder) {
	    // The cast requires the bound service's onBind to return a CallManagerBinder; any other
	    // binder type throws ClassCastException here.
	    SettingsFragment.callManager = ((CallManagerBinder) binder)
				.getCallManager();

			Session.logError(SettingsFragment.TAG, "Call Service Connected");

	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
        // Cleared to null so that the static field holds a manager only between a connect and a
        // disconnect callback.
        SettingsFragment.callManager = null;

			Session.logError(SettingsFragment.TAG, "Call Service has Crashed.");

	}
}
