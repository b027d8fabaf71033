/*
 * Sends a PutDataMessage carrying a byte payload to the envelope given at construction, tagged
 * with the caller's session id. After the request is sent, transmit waits for one status byte from
 * the server and writes the payload only when that status is OK. When the response lines arrive,
 * the first line is logged, and the session's message date may be updated from a stored setting.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.CommunicationType;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.message2.EncodedMessage;
import com.peltadex.android.horizoncalllibrary.message2.MessageEnvelope;
import com.peltadex.android.horizoncalllibrary.message2.MessageType;
import com.peltadex.android.horizoncalllibrary.message2.PutDataMessage;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.signaling.TcpConnection;

import java.io.IOException;
import java.util.List;

public class PutDataRequest extends NodeRequest
{
	protected final MessageEnvelope destination;
	protected final long sessionId;
	/**
	 * The lock is static, so every PutDataRequest instance returns this same object from getLock.
	 */
	private final static Object LOCK = new Object();

	public PutDataRequest(long timeout, MessageEnvelope receiver, int localTerminalId, long callerSession)
	{
	    super(timeout, MessageType.PutDataMessage, localTerminalId);
	    destination = receiver;
	    sessionId = callerSession;
	}

	@Override
	protected CommunicationType getTariff()
  {
    return CallSignaling.callTypeFromCode(messageType);
  }

	@Override
  protected ResponseStatus transmit(TcpConnection connection, EncodedMessage request) throws IOException
  {
    // The payload is written only after the server answers with an OK status. Any other status is
    // returned without sending data.
    ResponseStatus serverStatus = protocol.toResult(connection.readByteDefault());
    if(serverStatus == ResponseStatus.OK)
    {
      byte[] data = ((PutDataMessage)request).getData(); 
      connection.writeBytes(data);
      serverStatus = ResponseStatus.OK;
    }
    return serverStatus;
  }

	@Override
	protected EncodedMessage buildMessage(byte[] src, long expiry, boolean use)
	{
	 	PutDataMessage request = new PutDataMessage(src, expiry, destination, sessionId);
	 	return request;
	}

	@Override
  protected void onResponse(String input)
  {
  }

  @Override
	protected void handleResponseLines(int statusValue, List<String> lines)
	{
	  super.handleResponseLines(statusValue, lines);
	  int count = lines.size();
	  // lines.get(0) needs at least one response line; an empty list throws
	  // IndexOutOfBoundsException here.
	  Session.logError(super.getLogTag(), lines.get(0));
    // The date is updated only when the status is positive and there is a non-empty third line;
    // its value comes from the CurrentCentralGeDate setting, not from the line itself.
    if(statusValue > 0 && count > 2 && StringUtils.isNotEmpty(lines.get(2)))
    {
        Session.updateMessageDate(sessionId, UserSettingsStore.getString(SettingKey.CurrentCentralGeDate));
    }
	}

  @Override
  public Object getLock()
  {
    return LOCK;
  }
}
