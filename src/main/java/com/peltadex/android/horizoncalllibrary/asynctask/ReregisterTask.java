/*
 * Runs RegisterTask2 unchanged, passing the activity, client number and PIN straight through.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.app.Activity;

/**
 * Restores an account from its phone number and PIN on the re-register screen.
 */
public class ReregisterTask extends RegisterTask2 {

	public ReregisterTask(Activity activity, String clientNumber, String pin) {
		super(activity, clientNumber, pin);
	}
}
