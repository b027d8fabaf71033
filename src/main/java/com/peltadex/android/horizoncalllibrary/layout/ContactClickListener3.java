/*
 * Click handler that opens the conversation for MessagesActivity.currentNumber, a static field
 * read at click time rather than captured at construction.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ContactClickListener3 implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    ContactClickListener3(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
        this.activity.openConversation(MessagesActivity.currentNumber);
    }
}
