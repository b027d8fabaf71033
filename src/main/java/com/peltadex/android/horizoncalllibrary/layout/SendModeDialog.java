/*
 * Confirm dialog that turns off the secure session for MessagesActivity.currentNumber, using the
 * disable-security labels as title and message.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.dialogs.ConfirmCancelDialog;

public class SendModeDialog extends ConfirmCancelDialog{
    final MessagesActivity activity;

    public SendModeDialog(MessagesActivity activity, Activity context) {
        super(context,MessagesActivity.disableSecurityLabel,MessagesActivity.disableSecurityConfirmLabel);
        this.activity=activity;
    }

    @Override
    public boolean onConfirm(){
		
    	// The shared flag is cleared first; then Session updates the chat's group messages,
    	// private flag and cached name. A typing status of false is sent, whose last argument is
    	// true only when currentNumber is not empty.
    	MessagesActivity.hasSecureSession=false;
		
    	Session.deleteGroupMessages(MessagesActivity.currentNumber);
    	
    	Session.updateChatPrivate(MessagesActivity.currentNumber, false, true);
    	
    	Session.removeCachedName(MessagesActivity.currentNumber);
		
		MessagesActivity.sendTypingStatus(MessagesActivity.instance,false,StringUtils.isNotEmpty(MessagesActivity.currentNumber));
		
		MessagesActivity.refreshConversationView();
		
		// A visible character counter selects the _sms send button and menu backgrounds; otherwise
		// the plain ones are used.
		if(MessagesActivity.charCountText.getVisibility() == View.VISIBLE)
		{
			MessagesActivity.sendButtonLayout.setBackgroundResource(DrawableIds.send_button_sms);
			MessagesActivity.sendMenuLayout.setBackgroundResource(DrawableIds.send_button_menu_sms);
		}
		else
		{
			MessagesActivity.sendButtonLayout.setBackgroundResource(DrawableIds.send_button);
			MessagesActivity.sendMenuLayout.setBackgroundResource(DrawableIds.send_button_menu);
		}
		
    	return super.onConfirm();
	}
}
