/*
 * Wraps a progress-media payload and a text as a display message of type ProgressMedia. The
 * preview, display text and toString all show only the payload's string form, or "null" when there
 * is no payload. The text is available only through getMessage.
 */
package com.peltadex.android.horizoncalllibrary.message;

public class AlertMessage extends DisplayMessage {
	protected ProgressMediaPayload info;
	protected String text;

	public AlertMessage(String sender, ProgressMediaPayload info, String text) {
		super(sender);
		this.info = info;
		this.text = text;
	}

	@Override
	public String getPreview() {
		return info + "";
	}

	@Override
	public byte getType() {
		return MessageType.ProgressMedia.getCode();
	}

	@Override
	public String getDisplayText() {
		return this.toString();
	}

	public ProgressMediaPayload getInfo() {
		return info;
	}

	public String getMessage() {
		return text;
	}

	@Override
	public String toString() {
		return info + "";
	}
}
