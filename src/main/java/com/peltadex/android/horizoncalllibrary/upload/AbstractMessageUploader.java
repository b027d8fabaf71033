/*
 * Adds a message type and message text to the uploader base for subclasses, filled either from a
 * stored MessageRecord or from explicit values. The class's own Result parameter is not passed on;
 * the superclass result type is fixed to Integer, matching the Integer that handleResult receives.
 */
package com.peltadex.android.horizoncalllibrary.upload;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.db.MessageRecord;

abstract public class AbstractMessageUploader<Params, Progress, Result> extends AbstractUploader<Params, Progress, Integer> {
	
	protected String messageText;
	protected byte messageType;
	
	public AbstractMessageUploader(Activity activity, long localMessageId, MessageRecord message, long threadId, boolean active, int attempts) {	
		// Field mapping from MessageRecord: getMessage becomes the body, getFromGroupMember the extra data,
		// and getReference the message text.
		super(activity, localMessageId, message.getNumber(),message.getMessage(), message.getFromGroupMember(), threadId, active, attempts);
		this.messageType = message.getType();
		this.messageText = message.getReference();
	}

	public AbstractMessageUploader(Activity activity, long localMessageId,
			String recipient, String messageBody, byte messageType, String messageText, String extraData, long threadId, boolean active, int attempts) {
		super(activity, localMessageId, recipient, messageBody, extraData, threadId, active, attempts);
		this.messageType = messageType;
		this.messageText = messageText;
		
	}

	/**
	 * Overrides the type taken from the record or the constructor.
	 */
	public void setMessageType(byte messageType) {
		this.messageType = messageType;
	}
	
	
	
}
