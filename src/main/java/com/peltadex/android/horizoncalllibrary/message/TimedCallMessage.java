/*
 * Wraps new-joiner call details and a timestamp as a display message of type NewJoiner. The
 * preview shows the call details, while toString, and so getDisplayText, shows only the timestamp
 * number.
 */
package com.peltadex.android.horizoncalllibrary.message;

public class TimedCallMessage extends DisplayMessage {
	protected NewJoinerPayload callInfo;
	protected long timestamp;
	
	public TimedCallMessage( String sender, NewJoinerPayload callInfo, long timestamp) {
		super( sender );
		this.callInfo = callInfo;
		this.timestamp = timestamp;
	}

	@Override
	public String getPreview() {
		return callInfo + "";
	}
	
	@Override
	public byte getType() {
		return MessageType.NewJoiner.getCode();
	}
	
	@Override
	public String getDisplayText() {
		return this.toString();
	}

	public NewJoinerPayload getCallInfo() {
		return callInfo;
	}
	
	@Override
	public String toString() {
		return timestamp + "";
	}
}
