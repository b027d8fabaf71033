/*
 * Wraps screenshot details as a display message of type Screenshot. The preview and display text
 * both render the element's string form.
 */
package com.peltadex.android.horizoncalllibrary.message;

public class ScreenshotMessage extends DisplayMessage {
	protected ScreenshotElement screenInfo;

	public ScreenshotMessage(String sender, ScreenshotElement screenInfo) {
		super(sender);
		// Assigns the inherited sender field again, after the base constructor has already
		// received the same value.
		this.sender = sender;
		this.screenInfo = screenInfo;
	}

	@Override
	public String getPreview() {
		return screenInfo + "";
	}

	@Override
	public byte getType() {
		return MessageType.Screenshot.getCode();
	}

	@Override
	public String getDisplayText() {
		return this.toString();
	}

	public ScreenshotElement getScreenInfo() {
		return screenInfo;
	}

	@Override
	public String toString() {
		return screenInfo + "";
	}
}
