/*
 * Handler that answers every message, whatever its contents, by calling CallActivity.showPrompt()
 * on the handler's thread.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.os.Handler;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.layout.CallActivity;

class CallActivityHandler extends Handler {
	
	final CallTask owner;
	
	CallActivityHandler(CallTask owner){
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg){
        CallActivity.showPrompt();
	}
}
