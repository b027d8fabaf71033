/*
 * Broadcast receiver driven by the telephony state extra. A ringing state puts the owner's call on
 * hold, and an idle state resumes it on the owner's audio engine. Any other state, and any intent
 * without the extra, is ignored.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

class PhoneStateReceiver extends BroadcastReceiver {

	final CallTask owner;
	
	PhoneStateReceiver(CallTask owner){
		this.owner = owner;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(TelephonyManager.EXTRA_STATE)) {
            String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)){
                owner.holdCall();
            }
            else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)){
            	owner.engine.resumeCall(owner.audioEngine);
            }
        }
    }
}
