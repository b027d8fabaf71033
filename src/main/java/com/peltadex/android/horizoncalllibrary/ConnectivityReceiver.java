/*
 * Handles connectivity broadcasts by updating shared CallManager state. With no active network, it
 * stores -1 as the provider index and marks the registration task disconnected. Otherwise it
 * stores the network type, mutes an inactive call task and schedules a delayed setSpeakerOn on it,
 * then either creates and starts the registration loop or marks the existing one connected. Mining
 * builds also refresh the mining screen. If any step throws, the exception is logged, the user
 * account status is set to -2 and the settings screen is refreshed.
 */
package com.peltadex.android.horizoncalllibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.peltadex.android.horizoncalllibrary.asynctask.CallTask;
import com.peltadex.android.horizoncalllibrary.asynctask.RegistrationTask;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.layout.CallActivity;
import com.peltadex.android.horizoncalllibrary.layout.MynerMainActivity;
import com.peltadex.android.horizoncalllibrary.layout.SettingsFragment;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

class ConnectivityReceiver extends BroadcastReceiver 
{		
	/**
	 * Used only to read the mining-app flag from resources.
	 */
	final CallManager callManager;
	
    ConnectivityReceiver(final CallManager _callManager) 
    {
    	callManager = _callManager;
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public void onReceive(Context context, Intent intent) 
    {
    	try 
    	{
		    Session.logError (CallManager.TAG, "Connection Update Received...");
		    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			if (activeNetwork == null) 
			{
		        // Network is not connected...
				CallManager.providerIndex = -1;
		        Session.logError (CallManager.TAG, "No active networks found. Disconnecting polling socket.");
		        // The registration task is created lazily in the connected branch, so it may not
		        // exist yet when the network drops.
		        if(CallManager.registrationThread != null)
		        {
		        	CallManager.registrationThread.setConnected(false);
		        }
			} 
			else 
			{
				// Holds the ConnectivityManager type of the active network; -1 is kept for the
				// no-network case above.
				CallManager.providerIndex = activeNetwork.getType();
		        Session.logError (CallManager.TAG, "Connected to " + activeNetwork.getTypeName());
		        Session.logError (CallManager.TAG, "Connecting...");
		        Session.logError (CallManager.TAG, "New Connection->");
		        
		        int rejoinPauseTimeout = UserSettingsStore.getInt(SettingKey.RejoinPause);
		        
		        if(CallActivity.callTask != null && Session.isInitialized() && !CallActivity.callTask.isActive()) 
	        	{
		        	// Copied into a final local so the delayed runnable acts on this task even if
		        	// CallActivity.callTask is replaced before it fires.
		        	final CallTask rejoiningTask = CallActivity.callTask;
		        	// Muted at once, before the pause; the delayed runnable only calls
		        	// setSpeakerOn.
		        	rejoiningTask.setMuted(true);
	        		
	            	Session.logError (CallManager.TAG, "Wifi state change detected.  Triggering rejoin in " + rejoinPauseTimeout + " seconds ...");
	            	
	            	// The rejoin is asked for once the pause has passed, posted so that the main
	            	// thread, which receives this, is not held; RejoinPause is in seconds, so 5 gives
	            	// 5000 ms.
	            	new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
	            		public void run() {
	            			rejoiningTask.setSpeakerOn();
	            		}
	            	}, rejoinPauseTimeout * 1000);
	        	}
		        
		    	// The first connected broadcast creates and starts the loop; later ones reuse the
		    	// same task and only flip its connected flag.
		    	if(CallManager.registrationThread == null)
		    	{
		    		Session.logError (CallManager.TAG, "Creating the socket->");
		    		CallManager.registrationThread = new RegistrationTask();
		    		CallManager.registrationThread.runRegistrationLoop(new Void[0]);
		    	}
		    	else
		    	{
		    		Session.logError (CallManager.TAG, "Reconnecting->");
			    	CallManager.registrationThread.setConnected(true);
		    	}
		    	
		    	if(callManager.getResources().getBoolean(BooleanIds.Is_Mining_App))
	        	{
	    	    	// Has its own handler, so a failed refresh is only logged and does not reach
	    	    	// the outer catch that sets the status to -2.
	    	    	try 
	    	    	{
	    	    		MynerMainActivity.getInstance().refresh();
	    	    	}
	    	    	catch(Exception ex)
	    	    	{
	    	    		MediaStorage.logException (CallManager.TAG, "Failed to trigger Myner update!",ex);
	    	    	}
	        	}
			}
    	} 
    	catch (Exception ex) 
		{
			MediaStorage.logException ("BroadcastReceiver", "onReceive", ex);
	    	CallSignaling.userAccount.setStatus(-2);
			SettingsFragment.refreshScreen();
		}
    }
}
