/*
 * Routes a tap on a recents contact icon. Numbers with a stored id always open a conversation;
 * otherwise a known contact (id above -1) opens the contact history screen, and any other number
 * falls back to a conversation.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

class ContactClickListener implements View.OnClickListener
{
	final RecentsAdapter owner;
	final String number;
	final String callType;
	final String callDate;
	final String contactName;
	final Long contactId;
	
	ContactClickListener(final RecentsAdapter owner, final String number, final Long contactId, final String contactName, final String callType, final String callDate)
	{
		this.owner = owner;
		this.number = number;
		this.callType = callType;
		this.callDate = callDate;
		this.contactName = contactName;
		this.contactId = contactId;
	}
	
	@Override
	public void onClick(View view)
	{
		if(StringUtils.isEmpty(Session.getStoredId(number)))
        {
            // contactId is a Long, so a null value would throw when it is unboxed for this
            // comparison.
            if(contactId > -1)
            	owner.openContactHistory(String.valueOf(contactId), number, contactName, callType, callDate);
            else
            	MainActivity.openConversation(MainActivity.instance, number, true);                            
        }
        else
        {
        	MainActivity.openConversation(MainActivity.instance, number, true);
        }
	}
}
