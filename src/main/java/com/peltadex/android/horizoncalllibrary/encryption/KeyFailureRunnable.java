/*
 * Posted by requestKey after an unexpected exception; it refreshes only the messages screen.
 */
package com.peltadex.android.horizoncalllibrary.encryption;

import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

class KeyFailureRunnable implements Runnable {
	final CipherUtils cipherUtils;
	KeyFailureRunnable(CipherUtils cipherUtils) {
		this.cipherUtils = cipherUtils;
	}
	@Override
	public void run() {
		MessagesActivity.refreshMessages();
	}
}
