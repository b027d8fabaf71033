/*
 * Row click handler. When the conversation id is zero or more, it opens that conversation's
 * history through the RecentsAdapter with the number, name, date and time. Otherwise it calls
 * MessagesActivity.addToContacts.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

class MessageItemClickListener implements View.OnClickListener {
	final RecentsAdapter owner;
	final long conversationId;
	final String number;
	final String name;
	final String date;
	final String time;

	MessageItemClickListener(RecentsAdapter owner, long conversationId,
			String number, String name, String date, String time) {
		this.owner = owner;
		this.conversationId = conversationId;
		this.number = number;
		this.name = name;
		this.date = date;
		this.time = time;
	}

	@Override
	public void onClick(View v) {
		// A negative id, such as -1, marks a row with no conversation.
		if (this.conversationId > -1) {
			owner.openContactHistory(String.valueOf(this.conversationId),
					number, name, date, time);
		} else {
			// In this branch the name field, formatted for dialing, is what gets passed, together
			// with MainActivity.instance.
			MessagesActivity.addToContacts(
					CallSignaling.callState.formatForDialing(this.name), MainActivity.instance);
		}
	}
}
