/*
 * Runnable that shows a long toast with the given message in the owning fragment's activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.Toast;

class ToastRunnable implements Runnable {

	final SettingsFragment owner;

	final String message;

    ToastRunnable (SettingsFragment owner, String message){
        this.owner = owner;
        this.message = message;
	}
	
	@Override
	public void run(){
		// Toast.makeText needs a Looper thread, so this runnable should run on the UI thread.
		Toast.makeText(owner.getActivity(),message, Toast.LENGTH_LONG).show();
	}

}
