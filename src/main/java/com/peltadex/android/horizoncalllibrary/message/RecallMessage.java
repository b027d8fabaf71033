/*
 * Wraps a recall payload as a display message of type RecallMessage. The preview, display text and
 * toString all render the payload, or "null" when none was supplied.
 */
package com.peltadex.android.horizoncalllibrary.message;

public class RecallMessage extends DisplayMessage {
	protected RecallMessagePayload mediaInfo;

	public RecallMessage(String sender, RecallMessagePayload mediaInfo )
	{
		super( sender );
		this.mediaInfo = mediaInfo;
	}

	@Override
	public String getPreview() {
		return mediaInfo + "";
	}

	@Override
	public byte getType() {
		return MessageType.RecallMessage.getCode();
	}
	
	@Override
	public String getDisplayText() {
		return this.toString();
	}
	
	public RecallMessagePayload getMediaInfo() {
		return mediaInfo;
	}
	
	@Override
	public String toString() {
		return mediaInfo + "";
	}
}
