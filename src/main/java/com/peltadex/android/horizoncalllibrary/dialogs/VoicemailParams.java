/*
 * Bundle of the values an AdvertDialog voicemail needs, all set once in the constructor. Every
 * field is final, so changing any of them means building a new instance. The constructor stores
 * its arguments as given and does no checks.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

/**
 * What an advert dialog needs to play its voicemail clip: the message, its time, whether it was
 * received or sent (source 0 or 1, which picks the folder), the auto-delete choice, the clip
 * length and the file name.
 */
class VoicemailParams {

	final AdvertDialog dialog;
	final int messageId;
	final long voicemailTime;
	final int source;
	final boolean autoDeleteMessages;
	final int clipLength;
	final String fileName;

	VoicemailParams(AdvertDialog dialog, int messageId, long voicemailTime, int source, boolean autoDeleteMessages, int clipLength, String fileName) {
		this.dialog = dialog;
		this.messageId = messageId;
		this.voicemailTime = voicemailTime;
		this.source = source;
		this.autoDeleteMessages = autoDeleteMessages;
		this.clipLength = clipLength;
		this.fileName = fileName;
	}
}
