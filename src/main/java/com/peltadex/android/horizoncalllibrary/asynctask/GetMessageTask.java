/*
 * Fetches one pushed message over an open TCP connection, decodes it and, when needed, decrypts
 * it, acknowledges it, and then stores or dispatches it by content kind. A class-wide lock
 * serializes fetch, so tasks take turns through the whole request and reply exchange. Control runs
 * from a pending-id check, to writing a GetDataMessage request, to reading a length-prefixed
 * reply. It then builds a MessageEnvelope and takes one branch per segment kind: email, recall,
 * joiner, typing/seen, metadata, progress, group or plain. Saved messages also update the chat's
 * label and date and the greatest header id in Session.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.os.Message;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.account.DeliveryStatus;
import com.peltadex.android.horizoncalllibrary.account.Packet;
import com.peltadex.android.horizoncalllibrary.encryption.CipherUtils;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.message.EncryptionKeyField;
import com.peltadex.android.horizoncalllibrary.message.ExtendedTextMessage;
import com.peltadex.android.horizoncalllibrary.message.DisplayMessage;
import com.peltadex.android.horizoncalllibrary.message.MessageDecryptor;
import com.peltadex.android.horizoncalllibrary.message.MessageProcessor;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.message.TypingOrSeenMessage;
import com.peltadex.android.horizoncalllibrary.message2.MessageEnvelope;
import com.peltadex.android.horizoncalllibrary.message2.PayloadDecoder;
import com.peltadex.android.horizoncalllibrary.message2.PushDataV2;
import com.peltadex.android.horizoncalllibrary.message2.Request;
import com.peltadex.android.horizoncalllibrary.message2.GroupRequestType;
import com.peltadex.android.horizoncalllibrary.message2.GroupNames;
import com.peltadex.android.horizoncalllibrary.signaling.TcpConnection;
import com.peltadex.android.horizoncalllibrary.node.NodeProtocol;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Implements Callable so the fetch can be submitted to an executor; call returns whatever fetch
 * returns, a MessageRecord or null.
 */
public class GetMessageTask implements Callable {
    private static final String TAG = GetMessageTask.class.getName();
    /**
     * Static, so it serializes fetch across every instance rather than per connection; no two
     * tasks interleave their request and reply bytes.
     */
    private static final Object lock = new Object();

    private final TcpConnection connection;
    private final PushDataV2 request;
    /**
     * Sent as the last request byte. When it equals DeliveryStatus.No's code, the task sends the
     * request but reads no message body.
     */
    private final byte mode;
    private final MessageProcessor messageHelper;
    /**
     * Starts false and is set true only after an encrypted segment decrypts. It is then passed to
     * the rebuilt envelope and to every save call, and it stays set on the instance if fetch runs
     * again.
     */
    private boolean useStoredKey = false;

    public GetMessageTask(TcpConnection connection, PushDataV2 request, byte mode) {
        this.connection = connection;
        this.request = request;
        this.mode = mode;
        this.messageHelper = new MessageProcessor();
    }

    @Override
    public Object call() {
        return fetch();
    }

    /**
     * Returns the saved record, a special record for recalls, or a metadata or progress result.
     * Returns null when the id is already pending, when only an ack is sent, when createMessage
     * yields null, for joiner and typing/seen signals, or when any exception is caught and logged.
     */
    public com.peltadex.android.horizoncalllibrary.db.MessageRecord fetch() {
        synchronized (lock) {
            // A message id that Session already marks pending is skipped before any bytes are
            // written, so a duplicate push causes no traffic.
            if (Session.isPendingMessage(this.request.getMessageId()))
            {
                return null;
            }

            try {

                // Both node ids are narrowed to one byte; comparing them later decides whether a
                // trailing OK response must be consumed.
                byte currentNodeId = (byte) UserSettingsStore.getLong(SettingKey.NodeID);
                byte senderNodeId = (byte) this.request.getSenderNodeId();

                NodeProtocol np = new NodeProtocol();
                // The header is read from the connection first and passed into the outgoing
                // Request.
                byte[] header = np.readHeader(connection);

                // request body: header id, message id, cdr token, sender ext, node id, mode
                ByteBuffer requestPayload = ByteBuffer.wrap(new byte[34]).order(ByteOrder.LITTLE_ENDIAN);
                // Four little-endian longs (32 bytes) plus the node id and mode bytes fill exactly
                // the 34-byte buffer.
                requestPayload.putLong(this.request.getHeaderId());
                requestPayload.putLong(this.request.getMessageId());
                requestPayload.putLong(this.request.getCdrToken());
                requestPayload.putLong(this.request.getSenderUserExt());
                requestPayload.put(currentNodeId);
                requestPayload.put(this.mode);
                // Besides the payload, the request carries identity, terminal, billing, GPS and
                // PIN settings read from UserSettingsStore at call time.
                Request req = new Request(header, com.peltadex.android.horizoncalllibrary.message2.MessageType.GetDataMessage, 0L, 0, (byte) 0, (byte[][]) null, requestPayload.array(), false,
                        UserSettingsStore.getLong(SettingKey.UserExt), UserSettingsStore.getString(SettingKey.TerminalID),
                        UserSettingsStore.getLong(SettingKey.BillingID), UserSettingsStore.getFloat(SettingKey.GPSLatitude),
                		UserSettingsStore.getFloat(SettingKey.GPSLongitude), UserSettingsStore.getLong(SettingKey.TerminalPin1),
                        UserSettingsStore.getLong(SettingKey.TerminalPin2), UserSettingsStore.getLong(SettingKey.TerminalPin3),
                        UserSettingsStore.getLong(SettingKey.UserPIN));
                this.connection.writeBytes(req.getPayload());

                // In no-delivery mode no body is read; only a same-node exchange ends with a
                // status response, which is consumed to keep the stream aligned.
                if (this.mode == DeliveryStatus.No.getCode()) {
                    if (currentNodeId == senderNodeId) {
                        np.readResponse(connection, true, ResponseStatus.OK);
                    }
                    return null;
                }

                int messageLength = 0;
                byte[] messageBytes = null;
                byte[] messageLengthBytes = new byte[4];
                // The reply starts with a 4-byte little-endian length, so the bytes 10 00 00 00
                // (hex) give 16. A zero or negative length skips everything: no ack is written and
                // null is returned.
                connection.readFully(messageLengthBytes, 4, TcpConnection.readTimeout);
                messageLength = ByteBuffer.wrap(messageLengthBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();

                if (messageLength > 0) {
                    int bytesRead = 0;
                    messageBytes = new byte[messageLength];
                    // receive may return fewer bytes than asked, so the loop advances the offset
                    // and shrinks the remaining count until the whole body is in.
                    while (bytesRead < messageLength) {
                        bytesRead += connection.receive(messageBytes, bytesRead, messageLength - bytesRead, TcpConnection.readTimeout);
                    }

                    if (bytesRead == messageLength)
                    {
                        PayloadDecoder pd = new PayloadDecoder();
                        // From here on messageBytes holds the decoded form, which the
                        // conversation, carbon-copy and ack helpers inspect.
                        messageBytes = pd.decode(messageBytes);

                        Calendar calendar = request.getScheduledTime();
                        // The push's scheduled time, formatted as UTC, becomes the timestamp for
                        // every record and chat update below.
                        String currentTime = CallUtils.formatUtcTimestamp(calendar);

                        // The conversation id is resolved from both the push and the body. Its
                        // decimal string keys the envelope, the Session lookups and the key
                        // requests.
                        long from = messageHelper.resolveConversationId(request, messageBytes);
                        String fromStr = Long.toString(from);

                        MessageEnvelope messageFile = new MessageEnvelope(fromStr, messageBytes, useStoredKey);

                        // A key segment records the key id as the sender's display name in Session
                        // and asks CipherUtils for the key; the envelope is not rebuilt.
                        if (messageFile.hasSegment(MessageType.EncryptionKey.getCode())) {
                            Packet encryptionKeySegment2 = messageFile.findSegment(MessageType.EncryptionKey.getCode());
                            EncryptionKeyField keyField = new EncryptionKeyField(encryptionKeySegment2.getData());

                            String keyId = String.valueOf(keyField.getKeyId());
                            Session.putDisplayName(fromStr, keyId);
                            long userExt = UserSettingsStore.getLong(SettingKey.UserExt);
                            CipherUtils c = new CipherUtils(String.valueOf(userExt), fromStr, keyId);

                            c.requestKey(false);
                        } else if (messageFile.hasSegment(MessageType.Encrypted.getCode())) {
                            // If Session holds no messages for the sender, a background key fetch
                            // starts before decryption is tried.
                            if (Session.getMessagesForNumber(fromStr) == null) {
                                long userExt = Long.valueOf(fromStr);
                                new KeyFetchTask(MainActivity.getInstance(), userExt, true, false).executeSafely(new String[0]);
                            }

                            Packet messagePacket = messageFile.findSegment(MessageType.Encrypted.getCode());
                            MessageDecryptor md = new MessageDecryptor(fromStr, messagePacket.getData());
                            byte[] decryptedData = md.decrypt();

                            // On a null decrypt result, group details are sent and keys are
                            // fetched again, and processing goes on with the still-encrypted
                            // envelope. On success, the envelope is rebuilt from the plaintext.
                            if (decryptedData == null) {
                                Session.sendGroupDetails(fromStr);
                                long userExt = Long.valueOf(fromStr);
                                new KeyFetchTask(MainActivity.getInstance(), userExt, true, false).executeSafely(new String[0]);
                            } else {
                                useStoredKey = true;
                                messageFile = new MessageEnvelope(fromStr, decryptedData, useStoredKey);
                            }
                        }

                        DisplayMessage message = messageFile.createMessage(fromStr);
                        // The carbon flag, carbon source id and ack type all read the decoded body
                        // and the push's recipient; getAckType takes isCarbon, so it must run
                        // after it.
                        boolean isCarbon = messageHelper.isCarbonCopy(messageBytes, from, request.getRecipientUserExt(), messageFile);
                        long carbonCopyFrom = 0;
                        if (isCarbon) {
                            carbonCopyFrom = messageHelper.getCarbonCopyId(messageBytes, from, request.getRecipientUserExt(), messageFile);
                        }

                        byte ackType = messageHelper.getAckType(messageBytes, from, request.getRecipientUserExt(), messageFile, isCarbon);
                        // The ack is written for every parsed body, before the null-message
                        // return, so a reply always goes out once a body was read.
                        connection.writeByte(ackType);

                        // As in the no-delivery path, only a same-node exchange ends with an OK
                        // response to consume.
                        if (currentNodeId == senderNodeId) {
                            np.readResponse(connection, true, ResponseStatus.OK);
                        }

                        if (message == null) {
                            return null;
                        }

                        String messageData = message.getDisplayText();
                        if (messageData == null || messageData.isEmpty()) {
                        	messageData = message.toString();
                        }
                        
                        byte messageTypeCode = message.getType();
                        String messagePreview = message.getPreview();
                        String messageFrom = message.getSender();
                        // This status value is what every record below receives as its last
                        // constructor argument.
                        int messageId = message.getStatus();

                        // Marks the conversation as awaiting metadata, whichever branch runs
                        // below.
                        if (messageHelper.hasMetaDataRequest(messageFile)) {
                            Session.markMetaDataPending(from);
                        }

                        com.peltadex.android.horizoncalllibrary.db.MessageRecord dm;
                        long messageIdInDB;
                        // Branches are tested in order and the first match wins. Recall, joiner,
                        // typing/seen, metadata and progress return early and skip the chat
                        // updates at the end.
                        if (messageHelper.hasEmailFrom(messageFile)) {

                            // The cast holds only if createMessage produced an
                            // ExtendedTextMessage; otherwise the ClassCastException is caught and
                            // logged.
                            ExtendedTextMessage extendedTextMessage = (ExtendedTextMessage)message;
                            DbMessage contactMessage = new DbMessage(extendedTextMessage.getPrefix(), 0, messageData, messageTypeCode,
                                    currentTime, 0, true, messagePreview, "", request.getMessageId(),
                                    request.getHeaderId(), false, null, messageId);

                            messageIdInDB = Session.saveMessageToContact(contactMessage, useStoredKey);
                            dm = contactMessage;
                        } else if (messageHelper.hasRecallMessage(messageFile)) {

                            messageHelper.handleRecallMessage(message, request);
                            // Returns a non-null marker record, unlike the null that the other
                            // control branches return.
                            return DbMessage.NULL_MESSAGE_2;
                        } else if (messageHelper.hasNewJoiner(messageFile)) {

                            messageHelper.handleNewJoiner(message, request);
                            return null;
                        } else if (messageHelper.hasTypingOrSeen(messageFile)) {

                            TypingOrSeenMessage typingOrSeenMessage = (TypingOrSeenMessage) message;
        					Session.logError(TAG, "TypingOrSeen: Received. TypingAndSeen: " + typingOrSeenMessage.getTypingOrSeen().isTyping());

        					// Both dates start at now and are handed to the MessagesActivity calls
        					// below; when the header id is 0, the throttle date keeps its initial
        					// value.
        					Date currentDate = new Date();
                            Date throttleTypingSeenDate = new Date();
                            MessagesActivity.formatDateRange(currentTime, currentTime, currentDate);
                            if (this.request.getHeaderId() != 0) {
                            	MessagesActivity.formatTimestamp(this.request.getHeaderId(), throttleTypingSeenDate);
                            }
                            boolean withinWindow = true;
                            // withinWindow turns false only when now is at least 5000 ms after the
                            // throttle date. For example, 12000 against 6000 differs by 6000, so
                            // it is outside; a throttle date later than now stays inside.
                            if (currentDate.getTime() - throttleTypingSeenDate.getTime() >= 5000L && currentDate.getTime() >= throttleTypingSeenDate.getTime()) {
                                withinWindow = false;
                            }


                            boolean TypingOrSeenType = typingOrSeenMessage.getTypingOrSeen().isTyping();
                            String TypingOrSeen_to = null;
                            // The target is the group id for group traffic and the message body
                            // otherwise. It is compared below with the open conversation's number.
                            if(messageHelper.isGroupActive(messageFile)){
                            	TypingOrSeen_to = messageHelper.getGroupId(messageFile);
                            } else {
                            	TypingOrSeen_to = message.getBody();
                            }

                            String currentGroupNumber = StringUtils.isEmpty(MessagesActivity.getCurrentNumber()) ? "" : Session.userHost(MessagesActivity.getCurrentNumber());

                            String currentGroupNumber2 = "";
							// A non-numeric open conversation stays an empty string and never
							// matches. "0042" becomes "42", matching a target written without
							// leading zeros.
							try {
								currentGroupNumber2 = String.valueOf(Long.parseLong(currentGroupNumber));
							} catch (Exception e) {
								//dont break if currentGroupNumber isnt a number
							}

							// A typing signal inside the window pings uiHandler; a seen signal
							// pings updateHandler whatever the window.
							if (currentGroupNumber2.equals(TypingOrSeen_to) && TypingOrSeenType && withinWindow) {
	                            MessagesActivity.uiHandler.sendMessage(Message.obtain());
	                        }
                            String greatestMessageDate = null;
                            long chatId = Session.getChatIdByGroupNumber(TypingOrSeen_to);
                            greatestMessageDate = CallUtils.formatUtcTimestamp(request.getScheduledTime());
                            // The latest-seen date is updated for typing and seen signals alike,
                            // for any conversation.
                            Session.updateChatLatestSeen( chatId, greatestMessageDate );

                            if (currentGroupNumber2.equals(TypingOrSeen_to) && !TypingOrSeenType){
                                MessagesActivity.updateHandler.sendMessage(Message.obtain());
                            }

                            // Only the recent-id list is updated here; chat date and greatest
                            // header id stay unchanged.
                            Session.addRecentId(request.getMessageId());
                            return null;
                        } else if (messageHelper.hasMetaData(messageFile)) {

                            return messageHelper.handleMetaData(message, request);
                        } else if (messageHelper.hasProgressMedia(messageFile)) {

                            return messageHelper.handleProgressMedia(message, fromStr, request);
                        } else if (messageHelper.isGroupActive(messageFile)) {
                            // For a group-details message that does not create a group, the sender
                            // name is rebuilt from the stored permissions and the group extra. The
                            // message and its text are then recreated, but type, preview and
                            // sender label still come from the first message.
                            if(!messageHelper.isCreateGroup(messageFile) && messageTypeCode == MessageType.GroupDetails.getCode()) {
                                messageFile.setSenderName(GroupNames.join(GroupNames.unescape(Session.getGroupPermissions(messageHelper.getGroupName(messageFile))), GroupNames.unescape(messageHelper.getGroupExtra(messageFile))));
                                message = messageFile.createMessage(fromStr);
                                messageData = message.toString();
                            }
                            DbMessageWithTtl groupMessage = new DbMessageWithTtl(messageHelper.getGroupId(messageFile), 0, messageData, messageTypeCode, currentTime,
                                    currentTime, 0, true, messagePreview, String.valueOf(from), request.getMessageId(),
                                    request.getHeaderId(), isCarbon, null, messageId);
                            // A binary segment is forwarded to the web client with the group
                            // record, with its name defaulting to file.bin; in this branch the
                            // name comes from the packet's toString.
                            if (messageFile.hasSegment(MessageType.Binary.getCode())) {
                                Packet filePacket = messageFile.findSegment(MessageType.Binary.getCode());
                                byte[] fileData = filePacket.getData();
                                String fileName = "file.bin";
                                if (messageFile.hasSegment(MessageType.FileName.getCode())) {
                                    filePacket = messageFile.findSegment(MessageType.FileName.getCode());
                                    fileName = filePacket.toString();
                                }
                                MessagesActivity.sendDataMessageToWebClient(groupMessage, "message", "prettyName", calendar, fileName, fileData);
                            }

                            // The group extra is saved only for GroupDetails messages; other types
                            // pass an empty string.
                            messageIdInDB = Session.saveMessage(groupMessage, messageHelper.getGroupName(messageFile), (messageTypeCode == MessageType.GroupDetails.getCode()) ? messageHelper.getGroupExtra(messageFile) : "", useStoredKey);
                            // Sends the joined-group message after the save when the envelope
                            // creates a group.
                            if (messageHelper.isCreateGroup(messageFile)) {
                                messageHelper.sendJoinedGroupDm(messageFile);
                            }
                            dm = groupMessage;
                        } else {
                            // A sender address that Session treats as a group is saved to that
                            // group, with the envelope's from as member. Otherwise it is saved as
                            // a contact message, keyed by the carbon source id when it is a carbon
                            // copy.
                            if (Session.isGroupAddress(fromStr)) {
                                DbMessageWithTtl groupMessage = new DbMessageWithTtl(fromStr, from, messageData,
                                        messageTypeCode, currentTime, 0, true, messagePreview, request.getMessageId(),
                                        request.getHeaderId(), isCarbon, null, messageId);

                                messageIdInDB = Session.saveMessageToGroup(groupMessage, messageHelper.getFrom(messageFile), useStoredKey);
                                dm = groupMessage;
                            } else {
                                DbMessage contactMessage = new DbMessage(isCarbon ? String.valueOf(carbonCopyFrom) : fromStr, 0, messageData,
                                        messageTypeCode, currentTime, 0, true, messagePreview, "", request.getMessageId(),
                                        request.getHeaderId(), isCarbon, null, messageId);

                                messageIdInDB = Session.saveMessageToContact(contactMessage, useStoredKey);
                                // The file is forwarded after the save; its name decodes the
                                // FileName packet's bytes with the platform default charset.
                                if (messageFile.hasSegment(MessageType.Binary.getCode())) {
                                    Packet filePacket = messageFile.findSegment(MessageType.Binary.getCode());
                                    byte[] fileData = filePacket.getData();
                                    String fileName = "file.bin";
                                    if (messageFile.hasSegment(MessageType.FileName.getCode())) {
                                        filePacket = messageFile.findSegment(MessageType.FileName.getCode());
                                        fileName = new String(filePacket.getData());
                                    }
                                    MessagesActivity.sendDataMessageToWebClient(contactMessage, "message", "prettyName", calendar, fileName, fileData);
                                }
                                dm = contactMessage;
                            }
                        }

                        // Runs for every saved record, with the id the save returned.
                        messageHelper.handleCallMessage(message, messageIdInDB);

                        // The chat is found by group id for group traffic and by sender otherwise.
                        // The first message's sender label is applied only when it is non-null.
                        String number = (messageHelper.isGroupActive(messageFile)) ? messageHelper.getGroupId(messageFile) : fromStr;
                        long chatId = Session.getChatIdByGroupNumber(number);
                        if (messageFrom != null) {
                            Session.updateChatFromLabel(chatId, messageFrom);
                        }

                        Session.updateChatDate(chatId, currentTime);
                        // The greatest header id moves only after a save completes; an earlier
                        // exception leaves it unchanged.
                        Session.updateGreatestHeaderId(request.getHeaderId());

                        return dm;
                    }
                }
            } catch (Exception e) {
                // Any failure, including I/O timeouts and bad casts, is logged, not rethrown, and
                // fetch returns null.
                Session.logError(TAG, "Exception while executing a get message", e);
            }
        }
        // Reached after a caught exception, or when the announced length is not positive.
        return null;
    }
}
