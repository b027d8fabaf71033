/*
 * Runs on the UI thread after a key request fails and refreshes the conversation title in the
 * messages screen.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

class KeyFailureNotifier implements Runnable
{
	final KeyFetchTask task;

	KeyFailureNotifier(KeyFetchTask task)
	{
		this.task = task;
	}

	@Override
	public void run()
	{
		MessagesActivity.refreshConversationTitle();
	}
}
