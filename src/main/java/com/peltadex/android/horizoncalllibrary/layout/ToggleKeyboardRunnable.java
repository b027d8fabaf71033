/*
 * Toggles the soft keyboard for the quick message field's window. 2 is
 * InputMethodManager.SHOW_FORCED and 0 passes no hide flags, so the keyboard shows even when not
 * explicitly requested.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

class ToggleKeyboardRunnable implements Runnable 
{
	final QuickMessageActivity activity;
	final Activity hostActivity;
	ToggleKeyboardRunnable(QuickMessageActivity activity, Activity hostActivity)
	{
		this.activity = activity;
		this.hostActivity = hostActivity;
	}
	public void run()
	{
		((InputMethodManager)this.hostActivity.getSystemService("input_method")).toggleSoftInputFromWindow(this.activity.messageEditText.getApplicationWindowToken(), 2, 0);
	}
}
