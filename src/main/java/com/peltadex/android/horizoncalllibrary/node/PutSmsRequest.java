/*
 * NodeRequest for an SMS. It bills under the Sms communication type and, when the base class asks
 * for a message, wraps the text given at construction into an SmsMessage. transmit reports OK
 * without using the connection, and onResponse does nothing with the reply.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.CommunicationType;
import com.peltadex.android.horizoncalllibrary.message2.EncodedMessage;
import com.peltadex.android.horizoncalllibrary.message2.MessageType;
import com.peltadex.android.horizoncalllibrary.message2.SmsMessage;
import com.peltadex.android.horizoncalllibrary.signaling.TcpConnection;

public class PutSmsRequest extends NodeRequest {

    /**
     * Static, so every PutSmsRequest returns the same object from getLock, and callers that
     * synchronize on it are serialized across all instances.
     */
    private static final Object LOCK = new Object();

    protected String message;

    public PutSmsRequest(long r, String m) {
        super(r, MessageType.PutSms, com.peltadex.android.horizoncalllibrary.message.MessageType.Unknown.getCode());
        message = m;
    }

    @Override
    protected CommunicationType getTariff() {
        return CommunicationType.Sms;
    }

    @Override
    protected ResponseStatus transmit(TcpConnection tcpConnection, EncodedMessage message) {
        return ResponseStatus.OK;
    }

    @Override
    protected EncodedMessage buildMessage(byte[] bytes, long requestId, boolean advanced) {
        // The request id comes from the base class's argument; the advanced flag is not consulted.
        SmsMessage msg = new SmsMessage(bytes, requestId, message);
        return msg;
    }

    @Override
    protected void onResponse(String response) {
    }

    @Override
    public Object getLock() {
        return LOCK;
    }
}
