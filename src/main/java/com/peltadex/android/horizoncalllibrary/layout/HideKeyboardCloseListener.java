/*
 * Close action for the quick message screen. It hides the soft keyboard using the message field's
 * window token, then finishes the activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardCloseListener implements View.OnClickListener 
{
	final QuickMessageActivity activity;
	final Activity hostActivity;
	
	HideKeyboardCloseListener(QuickMessageActivity activity, Activity hostActivity)
	{
		this.activity = activity;
		this.hostActivity = hostActivity;
	}
	public void onClick(View v)
	{
		((InputMethodManager)this.hostActivity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.messageEditText.getWindowToken(), 0);
		// Finishing comes after the hide call, which needs the edit text's window token.
		this.activity.finish();
	}
}
