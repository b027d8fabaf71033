/*
 * Carries a client's request to join a conversation's conference. The constructor stores the
 * conversation id, client id, coefficient and message type, and buildMessage packs them into a
 * ClientJoinConferenceRegistrationMessage. The transport is derived from the message code through
 * CallSignaling.callTypeFromCode, and the first line of the reply is only logged.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.CommunicationType;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.message2.ClientJoinConferenceRegistrationMessage;
import com.peltadex.android.horizoncalllibrary.message2.EncodedMessage;
import com.peltadex.android.horizoncalllibrary.message2.MessageType;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.signaling.TcpConnection;

import java.util.List;

public class ClientJoinConferenceRequest extends NodeRequest {

	private static final Object lock = new Object();

	private final long conversationId;

	private final long conferenceNumber;

	private final float coeff;

	/**
	 * Copy of the request id, so buildMessage sends this value rather than the requestId argument
	 * it receives.
	 */
	private final long requestId2;
	private final MessageType instructionsNode;

	public ClientJoinConferenceRequest(long conversationId, long clientId, float coeff, long requestId, MessageType instructionsNode)
	{
		// instructionsNode also goes to the base class as the message type, with 0 as the third
		// code.
		super(requestId, instructionsNode, 0);
		this.conversationId = conversationId;
		this.conferenceNumber = clientId;
		this.coeff = coeff;
		this.requestId2 = requestId;
		this.instructionsNode = instructionsNode;
	}

	@Override
	protected CommunicationType getTariff()
	{
		return CallSignaling.callTypeFromCode(messageType);
	}

	@Override
	protected ResponseStatus transmit(TcpConnection con, EncodedMessage message)
	{
		return ResponseStatus.OK;
	}

	@Override
	protected EncodedMessage buildMessage(byte[] version, long requestId, boolean needAck)
	{
		return new ClientJoinConferenceRegistrationMessage(version, requestId2, conversationId, conferenceNumber, coeff, instructionsNode);
	}

	@Override
	protected void handleResponseLines(int linesNumber, List<String> lines)
	{
		super.handleResponseLines(linesNumber, lines);
		Session.logError(super.getLogTag(), lines.get(0));
	}

	@Override
	protected void onResponse(String response)
	{

	}

	@Override
	public Object getLock() {
		return lock;
	}

	@Override
	public String toString()
	{
		return "ClientJoinConferenceNodeRequest{" +
				"conversationId=" + conversationId +
				", conferenceNumber=" + conferenceNumber +
				", coeff=" + coeff +
				", instructionsNode=" + instructionsNode +
				'}';
	}
}
