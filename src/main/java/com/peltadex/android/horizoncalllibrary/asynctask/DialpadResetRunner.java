/*
 * Runnable that asks DialpadFragment to refresh its screen through the static updateScreen() call
 * each time it is posted.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import com.peltadex.android.horizoncalllibrary.layout.DialpadFragment;

class DialpadResetRunner implements Runnable {

	final CallTask owner;
	DialpadResetRunner(CallTask owner){
		this.owner = owner;
	}
	
	@Override
	public void run() {
		DialpadFragment.updateScreen();
	}	
}
