/*
 * Posted by requestKey to the UI thread when the server answers with a non-200 status; it
 * refreshes the messages and call screens.
 */
package com.peltadex.android.horizoncalllibrary.encryption;

import com.peltadex.android.horizoncalllibrary.layout.CallActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

class KeyErrorRunnable implements Runnable {
	final CipherUtils cipherUtils;
	KeyErrorRunnable(CipherUtils cipherUtils) {
		this.cipherUtils = cipherUtils;
	}
	@Override
	public void run() {
		MessagesActivity.refreshMessages();
		CallActivity.refreshCall();
	}
}
