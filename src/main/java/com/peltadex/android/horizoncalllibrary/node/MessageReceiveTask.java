/*
 * Pulls pending records for one conversation from a broker over TCP and passes each one to the
 * registration task as either a push acknowledgement or a local push message. receiveMessages
 * sends a small little-endian request and waits for an approval byte. It then reads a 4-byte
 * record count followed by length-prefixed records, answering each processed record with an OK
 * byte. CallManager.registrationThread is shared state: it is created and started here when not
 * running, because both record kinds are delivered through it. Connection and framing failures end
 * the call with SocketError.
 */
package com.peltadex.android.horizoncalllibrary.node;

import android.util.Base64;

import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.RegistrationTask;
import com.peltadex.android.horizoncalllibrary.fcm.NotificationPreview;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.message.MessageBroker;
import com.peltadex.android.horizoncalllibrary.message2.PushDataV2;
import com.peltadex.android.horizoncalllibrary.signaling.TcpConnection;
import com.peltadex.android.horizoncalllibrary.notification.CallNotifications;
import com.peltadex.android.horizoncalllibrary.account.MiniHeader;
import com.peltadex.android.horizoncalllibrary.support.IpAddressUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Callable;

public class MessageReceiveTask implements Callable {
    private final static String TAG = MessageReceiveTask.class.getName();

    /**
     * Supplies the broker terminal, TCP port, conversation id and the user extension used on a
     * NoRouteLocal reply.
     */
    private final MessageBroker target;

    public MessageReceiveTask(final MessageBroker target) {
        super();
        this.target = target;
    }

    /**
     * A notification is shown only when the per-number setting is on. In that case it appears
     * either when the messages screen reports busy or when the message belongs to a conversation
     * other than the active one.
     */
    private void notifyLocalMessage(final String message, final String name,
                                    final String number, final String content) {
        // Only numbers that start with "00999" after prefixing are kept in num. "9991" becomes
        // "009991" and is compared with activeContactId as the number 9991; other numbers are
        // compared through Session.userHost with the current number.
        final String normalizedNumber = "00" + number;
        String num = "";

        if (normalizedNumber.startsWith("00999")
                || normalizedNumber.startsWith("999")) {
            num = normalizedNumber;
        }

        // Both branches yield the normalized number, so the key is always "NotificationsEnabled"
        // plus it, such as "NotificationsEnabled009991".
        final boolean enabled = UserSettingsStore
                .getBooleanByName("NotificationsEnabled"
                        + (StringUtils.isEmpty(num) ? normalizedNumber : num));

        final boolean isActiveOnMessagesScreen = MessagesActivity.isBusy;

        // Blank screen values default to "0", so with nothing open any non-zero parsed number
        // counts as a different conversation.
        final String activeNumber = StringUtils.isBlank(MessagesActivity
                .getCurrentNumber()) ? "0" : MessagesActivity
                .getCurrentNumber();

        final long activeContactId = Long
                .parseLong(StringUtils.isBlank(MessagesActivity.activeContactId) ? "0"
                        : MessagesActivity.activeContactId);

        final boolean showSpecificMessages = (StringUtils.isNotEmpty(num)
                && Long.parseLong(num) != activeContactId)
                || (!StringUtils.isNotEmpty(num) && !Session.userHost(normalizedNumber)
                .equals(activeNumber));

        if (enabled) {
            if (isActiveOnMessagesScreen) {
                CallNotifications.showMessageNotification(Session.getContext(),
                        number, name, content);

            } else if (!isActiveOnMessagesScreen && showSpecificMessages) {
                CallNotifications.showMessageNotification(Session.getContext(),
                        number, name, content);
            }
        }
    }

    public ResponseStatus receiveMessages() {
        // The ringing timeout setting is multiplied by 1000, so 30 becomes 30000. That value is
        // the timeout for every readFully call below.
        int readTimeout = UserSettingsStore.getInt(SettingKey.RingingTimeout);
        readTimeout*=1000;

        // Holds the mini header for type 17, then the conversation id and this user's extension as
        // longs. All of it must fit in 22 bytes, or put throws BufferOverflowException.
        final ByteBuffer buffer = ByteBuffer.allocate(22).order(
                ByteOrder.LITTLE_ENDIAN);

        buffer.put(new MiniHeader(17).data);
        buffer.putLong(target.getConversationId());
        buffer.putLong(UserSettingsStore.getLong(SettingKey.UserExt));

        String targethost = "";
        byte[] hostBytes = null;
        // Host selection matches the send task: literal IPv4 text is connected by bytes, and
        // anything else is resolved with the domain suffix.
        if (IpAddressUtils.isValidIpv4(target.getBrokerTerminal())) {
            hostBytes = IpAddressUtils.toIpv4Bytes(target.getBrokerTerminal());
        } else {
            targethost = HostResolver
                    .resolveHost(target.getBrokerTerminal() + HostResolver.domainSuffix);
        }

        TcpConnection connection;

        // Each stage has its own try, so the log names the step that failed; every stage returns
        // SocketError.
        try {
            if (StringUtils.isEmpty(targethost)) {
                connection = new TcpConnection(hostBytes, target.getTcpPort());
            } else {
                connection = new TcpConnection(targethost, target.getTcpPort());
            }
        } catch (final IOException e) {
            Session.logError(TAG,
                    "Exception while receiving messages (establishing connection)",
                    e);
            return ResponseStatus.SocketError;
        }

        try {
            connection.writeBytes(buffer.array());

        } catch (final IOException e) {
            Session.logError(TAG,
                    "Exception while receiving messages (sending request)", e);
            return ResponseStatus.SocketError;
        }

        byte reply;

        try {
            reply = connection.readByteDefault();

        } catch (final IOException e) {
            Session.logError(TAG,
                    "Exception while receiving messages (receiving approval)",
                    e);
            return ResponseStatus.SocketError;
        }

        // Only an OK approval leads to reading records. NoRouteLocal is reported as NoRoute, and
        // any other byte reaches the final SocketError.
        if (reply == ResponseStatus.OK.getCode()) {
            int bytesRead;

            byte[] buf = new byte[4];

            try {
                // readFully returns the number of bytes received. Fewer than four means the count
                // could not be framed, and the connection is closed.
                bytesRead = connection.readFully(buf, 4, readTimeout);

            } catch (final IOException e) {
                Session.logError(
                        TAG,
                        "Exception while receiving messages (receiving message count)",
                        e);
                return ResponseStatus.SocketError;
            }

            if (bytesRead <= 3) {
                connection.close();
                return ResponseStatus.SocketError;
            }

            final int messageCount = ByteBuffer.wrap(buf)
                    .order(ByteOrder.LITTLE_ENDIAN).getInt();

            // A count of zero or less skips the loop and reaches the final close, so it returns
            // SocketError rather than OK.
            if (messageCount > 0) {
                int messageNumber;

                for (messageNumber = 0; messageNumber < messageCount; messageNumber++) {
                    buf = new byte[4];

                    try {
                        bytesRead = connection.readFully(buf, 4, readTimeout);

                    } catch (final IOException e) {
                        Session.logError(
                                TAG,
                                "Exception while receiving messages (receiving message (size) "
                                        + messageNumber + " of " + messageCount
                                        + ")", e);
                        return ResponseStatus.SocketError;
                    }

                    if (bytesRead <= 3) {
                        connection.close();
                        return ResponseStatus.SocketError;
                    }

                    final int dataLength = ByteBuffer.wrap(buf)
                            .order(ByteOrder.LITTLE_ENDIAN).getInt();

                    // A record length of zero or less has no body and is skipped without a reply
                    // byte.
                    if (dataLength > 0) {
                        buf = new byte[dataLength];

                        try {
                            bytesRead = connection.readFully(buf, dataLength,
                                    readTimeout);

                        } catch (final IOException e) {
                            Session.logError(
                                    TAG,
                                    "Exception while receiving messages (receiving message (header and body) "
                                            + messageNumber + " of "
                                            + messageCount + ")", e);
                            return ResponseStatus.SocketError;
                        }

                        // A 44-byte record is an acknowledgement rather than a message
                        if (dataLength == 44) {
                            // CallManager.registrationThread is created and started first when not
                            // running, because processPushAck is called on it.
                            if (!CallManager.isRegistrationRunning()) {
                                CallManager.registrationThread = new RegistrationTask();
                                CallManager.registrationThread.stop();
                                CallManager.registrationThread.runRegistrationLoop(new Void[0]);
                            }

                            Session.logError(TAG, "Local ack processed");

                            try {
                                CallManager.registrationThread.processPushAck(buf, false);

                                // The OK byte is written only after processing succeeds. If
                                // processing throws, the error is logged, no reply is sent and the
                                // loop moves to the next record.
                                connection.writeByte(ResponseStatus.OK
                                        .getCode());

                            } catch (final IOException e) {
                                Session.logError(
                                        TAG,
                                        "IOException while processing local ack",
                                        e);

                            } catch (final Exception e) {
                                Session.logError(TAG,
                                        "Exception while processing local ack",
                                        e);
                            }

                        } else if (dataLength < 50) {
                            // Any other length below 50 cannot hold the fixed header, so the whole
                            // session ends with SocketError.
                            connection.close();
                            return ResponseStatus.SocketError;

                        } else {
                            // Five longs (40 bytes) and a 10-byte terminal id form a 50-byte
                            // header, and the rest is payload. An 80-byte record therefore leaves
                            // 30 payload bytes.
                            final ByteBuffer in = ByteBuffer.wrap(buf).order(
                                    ByteOrder.LITTLE_ENDIAN);

                            final long destinationId = in.getLong();
                            final long messageId = in.getLong();
                            final long sourceId = in.getLong();
                            final long senderNodeId = in.getLong();
                            final long receiverNodeId = in.getLong();
                            final byte[] terminalIdBuffer = new byte[10];

                            in.get(terminalIdBuffer);

                            String terminalId = "";
                            // Every Java platform must support UTF-8, so the empty handler is not
                            // expected to run.
                            try {
                                terminalId = new String(terminalIdBuffer,
                                        "UTF-8");
                            } catch (final UnsupportedEncodingException e) {

                            }

                            final byte[] messagePayload = new byte[in.array().length - 50];
                            in.get(messagePayload);


                            // The header fields are passed on together with this device's NodeID
                            // setting, narrowed from long to int.
                            final PushDataV2 localMessage = new PushDataV2(
                                    destinationId, messageId, receiverNodeId,
                                    senderNodeId, sourceId, (int) UserSettingsStore.getLong(SettingKey.NodeID), 0, "");


                            // Base64 DEFAULT flags insert line breaks in the encoded text. The
                            // recorded file size is the whole record length, including the 50-byte
                            // header.
                            localMessage.setEncodedData(Base64.encodeToString(
                                    messagePayload, Base64.DEFAULT));
                            localMessage.setFileSize(dataLength);
                            localMessage.setMiniHeader(new MiniHeader(8,
                                    2660146828L));
                            localMessage.setScheduledTime("");

                            Session.logError(TAG,
                                    "Local message received with payload: "
                                            + localMessage.toString());

                            try {
                                if (!CallManager.isRegistrationRunning()) {
                                    CallManager.registrationThread = new RegistrationTask();
                                    CallManager.registrationThread.stop();
                                    CallManager.registrationThread.runRegistrationLoop(new Void[0]);
                                }

                                final NotificationPreview preview = new NotificationPreview();

                                preview.setNumber("");
                                preview.setSilent(false);
                                preview.setMessage(messageId + "");

                                // A record of exactly 50 bytes has an empty payload and is not
                                // passed to processPushMessage, yet it is still answered with OK.
                                if (messagePayload.length > 0) {
                                    CallManager.registrationThread.processPushMessage(
                                            localMessage, false, preview);
                                }

                                // Only message id 9991 raises a notification. The id serves as
                                // message, name and number, and the sender node id serves as
                                // content.
                                if (messageId == 9991) {
                                    notifyLocalMessage(messageId + "", messageId
                                            + "", messageId + "", senderNodeId + "");

                                }

                                Session.logError(TAG, "Local message processed");

                                connection.writeByte(ResponseStatus.OK
                                        .getCode());

                            } catch (final IOException e) {
                                Session.logError(TAG,
                                        "IOException while processing local message",
                                        e);

                            } catch (final Exception e) {
                                Session.logError(
                                        TAG,
                                        "Exception while processing local message.",
                                        e);
                            }
                        }
                    }
                }

                // After the loop, the connection is closed and OK returned, even if some records
                // failed processing.
                connection.close();

                return ResponseStatus.OK;
            }

        } else if (reply == ResponseStatus.NoRouteLocal.getCode()) {
            // As in the send task, a group-details send is made for the broker's user extension,
            // and the result becomes NoRoute.
            Session.sendGroupDetails(target.getUserExt());
            connection.close();
            return ResponseStatus.NoRoute;
        }

        connection.close();
        return ResponseStatus.SocketError;
    }

    @Override
    public Object call() {
        return receiveMessages();
    }
}
