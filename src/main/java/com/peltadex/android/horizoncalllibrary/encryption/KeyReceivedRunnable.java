/*
 * Posted by requestKey after a key is stored. When refreshUi (requestKey's triggerSend) is true it
 * first sends the message, then refreshes the messages and call screens.
 */
package com.peltadex.android.horizoncalllibrary.encryption;

import com.peltadex.android.horizoncalllibrary.layout.CallActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

class KeyReceivedRunnable implements Runnable {
	final CipherUtils cipherUtils;
	final boolean refreshUi;
	
	KeyReceivedRunnable(CipherUtils cipherUtils, boolean refreshUi) {
		this.cipherUtils = cipherUtils;
		this.refreshUi = refreshUi;
	}
	public void run() {
		if(refreshUi) {
			MessagesActivity.sendMessage();
		}
		MessagesActivity.refreshMessages();
		CallActivity.refreshCall();
	}
}
