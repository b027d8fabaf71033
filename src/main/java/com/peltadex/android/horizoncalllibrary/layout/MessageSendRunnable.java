/*
 * Background task started by SendMessageClickListener2; it calls
 * QuickMessageActivity.openQuickContacts.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class MessageSendRunnable implements Runnable 
{
	final SendMessageClickListener2 owner;
	MessageSendRunnable(SendMessageClickListener2 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		QuickMessageActivity.openQuickContacts();
	}

}
