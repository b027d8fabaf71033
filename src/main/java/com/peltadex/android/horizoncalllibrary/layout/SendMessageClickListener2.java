/*
 * Send action for the quick message screen. A non-blank message is stored on the activity, the
 * keyboard is hidden, and the edit layout slides away over 500 ms. The contacts chooser is then
 * opened from a new background thread and the activity finishes. Blank input only clears the
 * stored text.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.peltadex.android.horizoncalllibrary.StringUtils;

import java.util.concurrent.Executors;

class SendMessageClickListener2 implements View.OnClickListener 
{
	final QuickMessageActivity activity;
	final Activity hostActivity;
	
	SendMessageClickListener2(QuickMessageActivity activity, Activity hostActivity)
	{
		this.activity = activity;
		this.hostActivity = hostActivity;
	}
	
	public void onClick(View v)
	{
        this.activity.messageText = this.activity.messageEditText.getText().toString();
        if (StringUtils.isNotBlank(this.activity.messageText))
        {
            ((InputMethodManager)this.hostActivity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.messageEditText.getWindowToken(), 0);
            this.activity.animateSlideDownAway(this.activity.editMessageLayout, 500L);
            Executors.newSingleThreadExecutor().execute(new MessageSendRunnable(this));
            this.activity.finish();
        }
        else
        {
            // Whitespace-only text is replaced by an empty string, so no stray spaces are kept.
            this.activity.messageText = "";
        }
	}
}
