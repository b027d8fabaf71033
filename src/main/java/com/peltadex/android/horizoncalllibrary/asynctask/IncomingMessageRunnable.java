/*
 * Runnable that passes one stored message to RegistrationTask.handleJsonRingCommand. A
 * JSONException from that call is logged, and any other exception is rethrown to the thread
 * running the runnable.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import com.peltadex.android.horizoncalllibrary.Session;

import org.json.JSONException;

class IncomingMessageRunnable implements Runnable
{
	String message;
	RegistrationTask handler;
	
	IncomingMessageRunnable(RegistrationTask handler, String message)
	{
		this.handler = handler;
		this.message = message;
	}

	@Override
	public void run()
	{
		try {
			handler.handleJsonRingCommand(message);
		} catch (Exception e) {
			// handleJsonRingCommand passes a JSONException on without declaring it.
			if (!(e instanceof JSONException))
				throw e;
			Session.logError(RegistrationTask.logTag4, "JSONException while processing incomingcall datamessage", e);
		}
	}
}
