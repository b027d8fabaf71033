/*
 * Click listener that forwards to the static MessagesActivity.onMessageButtonClicked; the clicked
 * view and the stored adapter play no part.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MessagesButtonClickListener implements View.OnClickListener {

	final MessageCursorAdapter outer;
	
	MessagesButtonClickListener(MessageCursorAdapter _outer){
		this.outer = _outer;
	}

	@Override
	public void onClick(View v){
		MessagesActivity.onMessageButtonClicked();
	}
}
