/*
 * Confirm dialog that normalises MessagesActivity.currentNumber to a "+"-prefixed form and opens
 * the conversation for it on confirm.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialogs.ConfirmCancelDialog;

public class CallNumberDialog extends ConfirmCancelDialog{
    final MessagesActivity activity;

    public CallNumberDialog(MessagesActivity activity, Activity context, String title, String message) {
        super(context,title, message);
        this.activity=activity;

    }

    @Override
    public void onCancel(){
    	super.onCancel();
    }
    
    @Override
    public boolean onConfirm(){
    	// Steps run in order on a local copy: "0871234567" becomes "353871234567" then
    	// "+353871234567", while "0044123" loses "00" to give "44123" then "+44123".
    	String number=MessagesActivity.currentNumber;
    	
    	if(number.startsWith("00"))
		{
    		number = number.replaceFirst("00", "");
		}
		
		if(number.startsWith("0"))
		{
			number = number.replaceFirst("0", "353");
		}
		
		if(!number.startsWith("+"))
		{
			// A number without "+" gets one; one that already has it is kept.
			number = "+" + number;
		}
		
    	
    	activity.openConversation(number);
    	
    	return super.onConfirm();
    }

}
