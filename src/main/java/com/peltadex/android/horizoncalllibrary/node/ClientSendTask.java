/*
 * Sends one stored message to a broker over TCP in two rounds, with the result reported as a
 * ResponseStatus. The first round is a fixed 54-byte little-endian header naming the recipient,
 * sender, conversation, message ID and payload size. The server answers with one status byte. Only
 * when that byte maps to OK does the second round follow: a "userId;token" prefix and the decoded
 * message body, sent in chunks, then a one-byte completion code. The connection is opened and
 * closed within a single sendMessage call, so each task holds no socket between runs.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.message.MessageBroker;
import com.peltadex.android.horizoncalllibrary.message2.MessageEnvelope;
import com.peltadex.android.horizoncalllibrary.message2.PayloadDecoder;
import com.peltadex.android.horizoncalllibrary.signaling.TcpConnection;
import com.peltadex.android.horizoncalllibrary.account.MiniHeader;
import com.peltadex.android.horizoncalllibrary.support.IpAddressUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Callable;

/**
 * Raw Callable whose call result is always a ResponseStatus, so it can be handed to an executor
 * and its Future cast back.
 */
public class ClientSendTask implements Callable {
    private final static String TAG = ClientSendTask.class.getName();

    private final MessageBroker target;
    private final MessageEnvelope message;
    /**
     * Written into the header's fourth long, letting the server tie the header to this particular
     * message.
     */
    private final long messageId;

    public ClientSendTask(final MessageBroker target,
                          final MessageEnvelope message, final long messageId) {
        super();

        this.target = target;
        this.message = message;
        this.messageId = messageId;
    }

    /**
     * Returns OK only when the server approves the upload and no IOException occurs; NoRouteLocal
     * is reported as NoRoute and any I/O failure as Error.
     */
    public ResponseStatus sendMessage() {
        ResponseStatus returnValue = ResponseStatus.OK;
        int readTimeout = UserSettingsStore.getInt(SettingKey.RingingTimeout);
        readTimeout*=1000;

        // The prefix length is later written as a single byte, so values over 255 bytes are
        // truncated in the header while the full prefix is still sent.
        final String header3 = Session.userId
                + ";"
                + UserSettingsStore.getString(SettingKey.PushNotificationToken);
        final byte[] header3Buffer = header3.getBytes();

        // Layout after the mini header: four longs (32 bytes), terminal ID bytes, segment type
        // (1), prefix length (1), total length (4); the mini header data and terminal ID must
        // together fill the remaining 16 bytes or put overflows.
        final ByteBuffer buffer = ByteBuffer.allocate(54).order(
                ByteOrder.LITTLE_ENDIAN);

        buffer.put(new MiniHeader(16).data);
        buffer.putLong(target.getUserExt());
        buffer.putLong(UserSettingsStore.getLong(SettingKey.UserExt));
        buffer.putLong(target.getConversationId());
        buffer.putLong(messageId);
        // Encoded with the platform default charset, so its byte length, not character count, is
        // what must fit.
        buffer.put(UserSettingsStore.getString(SettingKey.TerminalID)
                .getBytes());
        buffer.put((byte) message.getFirstSegmentType());
        buffer.put((byte) header3Buffer.length);
        buffer.putInt(message.getTotalLength());

        String targethost = "";
        byte[] hostBytes = null;
        // A dotted IPv4 address is converted straight to bytes; any other name gets the resolver's
        // domain suffix appended and is looked up.
        if (IpAddressUtils.isValidIpv4(target.getBrokerTerminal())) {
            hostBytes = IpAddressUtils.toIpv4Bytes(target.getBrokerTerminal());
        } else {
            targethost = HostResolver
                    .resolveHost(target.getBrokerTerminal() + HostResolver.domainSuffix);
        }

        TcpConnection connection = null;

        try {
            // An empty targethost marks the IPv4 branch, so the byte-address constructor is used.
            if (StringUtils.isEmpty(targethost)) {
                connection = new TcpConnection(hostBytes, target.getTcpPort());
            } else {
                connection = new TcpConnection(targethost, target.getTcpPort());
            }
            // array() sends all 54 bytes, including any positions left zero by shorter fields.
            connection.writeBytes(buffer.array());

            returnValue = ResponseStatus.fromCode(connection
                    .readByteDefault());

            Session.logError(TAG,
                    "ClientSending request sent.  Response from server (upload approval): "
                            + returnValue);

            if (returnValue == ResponseStatus.OK) {
                Session.logError(TAG,
                        "Server has approved the upload of message in client sending request.");

                // Second-round payload: prefix bytes first, then exactly getTotalLength bytes of
                // the decoded message, matching the size announced in the header.
                final byte[] data = new byte[header3Buffer.length
                        + message.getTotalLength()];

                System.arraycopy(header3Buffer, 0, data, 0, header3Buffer.length);

                final PayloadDecoder decoder = new PayloadDecoder();
                // The decoded output must be at least getTotalLength bytes long, because arraycopy
                // copies that count and throws if fewer exist.
                final byte[] messageBytes = decoder.decode(message.getRawBytes());

                System.arraycopy(messageBytes, 0, data, header3Buffer.length,
                        message.getTotalLength());

                connection.writeChunked(data);

                // The single reply byte goes in the low position of a little-endian short, so it
                // reads as its unsigned value; byte 0xC8 gives 200.
                byte[] statusBytes = new byte[2];
                statusBytes[0] = connection.readByteDefault();
                statusBytes[1] = 0;
                final short status = ByteBuffer.wrap(statusBytes).order(ByteOrder.LITTLE_ENDIAN)
                        .getShort();

                // Any other code is only left unlogged; returnValue stays OK because approval
                // already succeeded.
                if (status == 200) {
                    Session.logError(TAG,
                            "Server has successfully consumed the message.");
                }

            } else if (returnValue == ResponseStatus.NoRouteLocal) {

                // Group details for the recipient are sent before the caller sees the plain
                // NoRoute status.
                Session.sendGroupDetails(target.getUserExt());
                returnValue = ResponseStatus.NoRoute;

            }

        } catch (final IOException e) {
            // Any IOException from connecting, writing or reading ends the attempt as Error.
            Session.logError(TAG, "Error performing ClientSend.", e);
            returnValue = ResponseStatus.Error;
        } finally {
            // Null when the constructor itself threw, so close is skipped.
            if (connection != null) {
                connection.close();
            }
        }

        return returnValue;
    }

    @Override
    public Object call() {
        return sendMessage();
    }
}
