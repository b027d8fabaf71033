/*
 * Sends an admin lookup request over TCP and keeps the second line of the reply as its result. The
 * user extension is attached only when one is given. buildMessage chooses between the two
 * AdminRequest forms, and handleResponseLines stores the answer that getPrimaryAddress returns.
 * That value stays null until a reply with at least two lines arrives.
 */
package com.peltadex.android.horizoncalllibrary.node;

import android.annotation.SuppressLint;

import com.peltadex.android.horizoncalllibrary.CommunicationType;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.message2.EncodedMessage;
import com.peltadex.android.horizoncalllibrary.message2.RequestType;
import com.peltadex.android.horizoncalllibrary.message2.AdminRequest;
import com.peltadex.android.horizoncalllibrary.signaling.TcpConnection;

import java.util.List;

public class UserExtLookupRequest extends NodeRequest {

	private static final Object lock = new Object();

	private String result;

	private final String userExt;

	private final RequestType lookupType = RequestType.UserExtLookup;

	public UserExtLookupRequest(String userExt) {
		// The request id is always 0 and the message type is Admin; the lookup kind travels inside
		// the AdminRequest instead.
		super(0, com.peltadex.android.horizoncalllibrary.message2.MessageType.Admin, MessageType.Unknown.getCode());
		this.userExt = userExt;
	}

	@Override
	protected CommunicationType getTariff() {
		return CommunicationType.Tcp;
	}

	@Override
	protected ResponseStatus transmit(TcpConnection con, EncodedMessage message) {

		return ResponseStatus.OK;
	}

	@Override
	protected EncodedMessage buildMessage(byte[] version, long requestId, boolean needAck) {

		// With an empty extension, the request is sent without an extension argument.
		if (StringUtils.isEmpty(userExt))
			return new AdminRequest(version, lookupType);
		else
			return new AdminRequest(version, lookupType, userExt);

	}

	@SuppressLint("UseSparseArrays")
	@Override
	protected void handleResponseLines(int linesNumber, List<String> lines)
	{
		super.handleResponseLines(linesNumber,lines);
		if (lines.size() >= 2)
			result = lines.get(1);
	}

	@Override
	protected void onResponse(String response) {

	}


	public String getPrimaryAddress() {
		return result;
	}

	@Override
	public Object getLock() {
		return lock;
	}

}
