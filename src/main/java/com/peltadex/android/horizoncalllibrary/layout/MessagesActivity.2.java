package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.FileObserver;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UpdateSource;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.signaling.CallSession;
import com.peltadex.android.horizoncalllibrary.cloud.WebQueueClient;
import com.peltadex.android.horizoncalllibrary.cloud.WebQueueException;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.JsonConverter;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.NewDataMessage;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.SimpleMessage;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.WebMessageType;
import com.peltadex.android.horizoncalllibrary.cloud.multipart.Base64Chunker;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;
import com.peltadex.android.horizoncalllibrary.db.Message2;
import com.peltadex.android.horizoncalllibrary.db.StatusNames;
import com.peltadex.android.horizoncalllibrary.message.IdGenerator;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.support.ActionType;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.GifView;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.listtask.DeferredListTask;
import com.peltadex.android.horizoncalllibrary.listtask.MessageListTask;
import com.peltadex.android.horizoncalllibrary.upload.DataMessageUploader;
import com.peltadex.android.horizoncalllibrary.voicemail.PlaybackParams;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.TimeZone;

public class MessagesActivity extends HorizonActivity implements LoaderManager.LoaderCallbacks, SensorEventListener{

    protected static ListView messageList;
    protected static MessageCursorAdapter messageSender;
    protected static EditText contactFilterEditText;
    protected static String currentNumber;
    protected static String backgroundLabel;
    protected static int timedMessageSeconds;
    protected static ChatDatabaseHelper chatSession;
    public static String activeConversationId;
    public static String activeContactId;
    protected static Cursor conversationCursor;
    static final String logTag = MessagesActivity.class.getSimpleName();
    public static long conversationId;
    public static boolean isBusy;
    public static FileObserver fileObserver;
    protected static Button attachButton4;
    protected static ImageButton conferenceButton;
    protected static LinearLayout bottomBar;

    protected static String[] pendingMessageIds;
    public static MessagesActivity instance;
    protected static boolean hasSecureSession;
    protected static ChatDatabaseHelper dbHelper;
    protected static SQLiteDatabase database;
    protected static LinearLayout extraRow1;
    protected static TextView contactNumberText;
    protected static TextView contactNameText;
    protected static TextView contactNameView;
    protected static ImageView avatarImage;
    protected static LinearLayout attachmentLayout;

    protected static VoicemailPlayerTask voicemailPlayer;


    protected static AudioManager audioManager;
    protected static GifView gifView;
    public static boolean isGroup;

    public static long lastGroupId;
    private static WebQueueClient activeRequest;
    protected static ActionType chatListener;

    /**
     * Sends only while a web client session with a queue id is attached; otherwise nothing
     * happens. The queue id must be numeric, because a NumberFormatException from parsing it is
     * not caught here.
     */
    public static void sendSimpleMessageToWebClient(WebMessageType type, String value, long additionalInfo, int status, String timestamp) {
        if (activeRequest != null && activeRequest.getAppToWebQueueId() != null) {
            long sessionId = Long.parseLong(activeRequest.getAppToWebQueueId());

            SimpleMessage message = new SimpleMessage(sessionId, type, value, additionalInfo, status, timestamp);
            final String json;
            try {
                json = new JsonConverter().toJson(message);
            } catch (Exception e) {
                String error = "Unable to convert " + message.getClass().getSimpleName() + " to JSON to send to Web Client";
                Session.logError(logTag, error, e);
                return;
            }
            try {
                activeRequest.sendMessage(message.getClass().getSimpleName(), json);
            } catch (WebQueueException e) {
                Session.logError(logTag, e.getMessage(), e);
                // Checked again because the static session can be replaced or cleared through
                // setWebClientSession while a send is in progress.
                if (activeRequest != null) {
                    activeRequest.handleError(e.getMessage());
                }
            }
        }
    }

    /**
     * Sends a binary attachment to the web client as one or more NewDataMessage parts that all
     * share the same ids and metadata.
     */
    public static void sendDataMessageToWebClient(Message2 message, String number, String name, Calendar timestamp, String location, byte[] readBytes) {
        if (activeRequest != null && activeRequest.getAppToWebQueueId() != null) {
            final NewDataMessage dataMessage = new NewDataMessage();
            String newName = MediaStorage.getFileName(location);

            dataMessage.setSessionId(Long.parseLong(activeRequest.getAppToWebQueueId()));
            dataMessage.setFromUserExt(Long.parseLong(message.getNumber()));
            dataMessage.setName(newName);
            dataMessage.setPrettyName(name);
            dataMessage.setStatus(StatusNames.describeStatus(13));
            dataMessage.setType(MessageType.Binary);
            dataMessage.setHeaderId(message.getHeaderId());
            dataMessage.setId(message.getMessageId());
            dataMessage.setMessageId(message.getMessageId());
            dataMessage.setDirection(directionFromCode(message.getDirection()));
            dataMessage.setTimestamp(timestamp.getTime());
            dataMessage.setFromGroupMember(message.getReference2());
            // Each part carries at most 255 * 1024 = 261120 raw bytes before Base64 encoding. A
            // 600000-byte file gives 3 parts, and each part's encoded data is about 4/3 of its raw
            // size.
            Base64Chunker base64Chunker = new Base64Chunker(readBytes, 255 * 1024);

            dataMessage.setPartsTotal(base64Chunker.getChunkCount());

            // The same dataMessage object is reused for every part, and only the part number and
            // data change. Each part is therefore serialised before the next iteration overwrites
            // it.
            for (int i = 0; i < base64Chunker.getChunkCount(); i++) {
                // Part numbers are 1-based and run from 1 to partsTotal.
                dataMessage.setPartNumber(i + 1);
                dataMessage.setData(base64Chunker.encodeChunk(i));

                final String json;
                try {
                    json = new JsonConverter().toJson(dataMessage);
                } catch (Exception e) {
                    String error = "Unable to convert Message to JSON to send to Web Client";
                    Session.logError(logTag, error, e);
                    // A conversion failure drops this part and every later part. A send failure,
                    // by contrast, is logged and the loop goes on to the next part.
                    return;
                }
                try {
                    activeRequest.sendMessage("NewDataMessage", json);
                } catch (WebQueueException e) {
                    Session.logError(logTag, e.getMessage(), e);
                    if (activeRequest != null) {
                        activeRequest.handleError(e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Sends one text-like message to the web client. The type and payload depend on the stored
     * message type, and a missing or non-numeric queue id or number fails the same way as in the
     * other senders.
     */
    public static void sendMessageToWebClient(Message2 message, String prettyName, Calendar timestamp) {
        if (activeRequest != null && activeRequest.getAppToWebQueueId() != null) {
            long sessionId = Long.parseLong(activeRequest.getAppToWebQueueId());
            long userExt = Long.parseLong(message.getNumber());

            final NewDataMessage dataMessage = new NewDataMessage();
            dataMessage.setSessionId(sessionId);
            dataMessage.setFromUserExt(userExt);
            dataMessage.setPrettyName(prettyName);
            dataMessage.setStatus(StatusNames.describeStatus(255));
            dataMessage.setType(MessageType.Text);
            dataMessage.setHeaderId(message.getHeaderId());
            dataMessage.setId(message.getMessageId());
            dataMessage.setMessageId(message.getMessageId());
            // Stickers reach the web client as the placeholder text "[Sticker]" with type Text,
            // not as the sticker itself.
            if(message.getType() == MessageType.Sticker.getCode()){
                dataMessage.setData("[Sticker]");
            }else if(message.getType() == MessageType.GpsCoords.getCode()){
                dataMessage.setType(MessageType.GpsCoords);
                // Payload is the first two ';' fields of the reference, then 17, then the message
                // text. For example, reference "51.5;-0.12" with text "Home" gives
                // "51.5;-0.12;17;Home". The reference must hold at least two ';'-separated fields.
                dataMessage.setData(message.getReference().split(";")[0]+";"+message.getReference().split(";")[1]+";"+17+";"+message.getMessage());
            }
            else if(message.getType() == MessageType.Giphy.getCode()){
                dataMessage.setType(MessageType.Giphy);
                dataMessage.setData(message.getMessage());
            }else{
                dataMessage.setData(message.getMessage());
            }
            dataMessage.setDirection(directionFromCode(message.getDirection()));
            dataMessage.setTimestamp(timestamp.getTime());
            dataMessage.setFromGroupMember(message.getReference2());
            final String json;

            try {
                String rawJson = new JsonConverter().toJson(dataMessage);
                // The web client expects location messages under the name "Location"
                json = message.getType() == MessageType.GpsCoords.getCode()
                        ? rawJson.replace("GpsCoords", "Location") : rawJson;
            } catch (Exception e) {
                String error = "Unable to convert Message to JSON to send to Web Client";
                Session.logError(logTag, error, e);
                return;
            }
            try {
                activeRequest.sendMessage("NewDataMessage", json);
            } catch (WebQueueException e) {
                Session.logError(logTag, e.getMessage(), e);
                if (activeRequest != null) {
                    activeRequest.handleError(e.getMessage());
                }

            }
        }
    }

    /**
     * Null or empty text does nothing. Text-like types are stored and then listed by a
     * DeferredListTask, while Binary, Jpeg, Mp3, Mp4 and Png are stored and then handed to a
     * DataMessageUploader.
     */
    public static void sendNewMessage(long senderid, long id, long groupId, String sendText, byte messageType, String imageLocation, boolean timedMessage, boolean selfDestruct) {

        if (!StringUtils.isEmpty(sendText)) {
            Calendar gCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            String newDate = CallUtils.formatUtcTimestamp(gCalendar);
            // Sender ids are prefixed with "00", so 999123 becomes "00999123" and is treated as a
            // group below.
            String newName = "00" + senderid;
            MessageType type = MessageType.fromCode(messageType);

            // Any type not named here, including an unknown code, takes the text path.
            if (type != MessageType.Binary && type != MessageType.Jpeg && type != MessageType.Mp3 && type != MessageType.Mp4 && type != MessageType.Png) {
                DeferredListTask messageTask;

                if (newName.startsWith("00999")) { // Group conversations use numbers starting with 00999
                    String ttlTimestamp = CallUtils.formatUtcTimestamp(gCalendar);

                    try {
                        Message2 message = new DbMessageWithTtl(newName, 1, sendText, (byte) 0, ttlTimestamp, 5, true, imageLocation, "", IdGenerator.nextId(), 0L, false, null, 0);
                        // The group token is used both to save the message and as the task's
                        // filter text, so it must be looked up before either.
                        final String groupToken = Session.getGroupToken(newName);
                        long convoId = Session.saveMessageToGroup(message, groupToken, hasSecureSession);
                        messageTask = new DeferredListTask(instance, messageList, convoId, message.getNumber(), sendText, messageType, "", message.getMessageId(), hasSecureSession, timedMessageSeconds);
                        messageTask.setFilterText(groupToken);
                        // Groups select the sender id, while one-to-one chats select the id
                        // argument.
                        messageTask.setSelectedId(senderid);
                    } catch (Exception e) {
                        Session.logError(logTag, "Unable to create group message from Web Client.", e);
                        return; //Fails out before updating UI
                    }
                } else {
                    Message2 message = new DbMessage(newName, 1, sendText, messageType, newDate, 5, true, imageLocation, "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);
                    long convoId = Session.saveMessageToContact(message, hasSecureSession);
                    messageTask = new DeferredListTask(instance, messageList, convoId, message.getNumber(), sendText, messageType, "", message.getMessageId(), hasSecureSession, timedMessageSeconds);
                    messageTask.setSelectedId(id);
                }

                messageTask.setGroupId(groupId);
                // The list refresh is posted to the UI thread before the background task starts,
                // so it may run before or after the task's work. MainActivity.activeInstance must
                // be set when this is called.
                MainActivity.activeInstance.runOnUiThread(new ContactRefreshRunnable());
                messageTask.runInBackground(new Void[0]);
            } else {
                DataMessageUploader fileUploader;

                if (newName.startsWith("00999")) { // Group conversations use numbers starting with 00999
                    String ttlTimestamp = CallUtils.formatUtcTimestamp(gCalendar);

                    try {
                        Message2 message = new DbMessageWithTtl(newName, 1, sendText, (byte) 0, ttlTimestamp, 5, true, imageLocation, "", IdGenerator.nextId(), 0L, false, null, 0);
                        final String groupToken = Session.getGroupToken(newName);
                        long convoId = Session.saveMessageToGroup(message, groupToken, hasSecureSession);
                        fileUploader = new DataMessageUploader(instance, convoId, message.getNumber(), sendText, messageType, imageLocation, "", message.getMessageId(), hasSecureSession, timedMessageSeconds);
                        fileUploader.setGroupName(groupToken);
                        fileUploader.setSenderId(senderid);
                    } catch (Exception e) {
                        Session.logError(logTag, "Unable to create group message from Web Client.", e);
                        return; //Fails out before updating UI
                    }
                } else {
                    Message2 message = new DbMessage(newName, 1, sendText, messageType, newDate, 5, true, imageLocation, "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);
                    long convoId = Session.saveMessageToContact(message, hasSecureSession);
                    fileUploader = new DataMessageUploader(instance, convoId, message.getNumber(), sendText, messageType, imageLocation, "", message.getMessageId(), hasSecureSession, timedMessageSeconds);
                    fileUploader.setSenderId(id);
                }

                fileUploader.setGroupId(groupId);
                // Media sends refresh the conversation view rather than the contact list, and the
                // uploader runs on a pool instead of a plain background run.
                MainActivity.activeInstance.runOnUiThread(new ConversationRefreshRunnable());
                fileUploader.executeOnPool(new Void[0]);
            }
        }
    }

    /**
     * Typing state is sent only outside secure sessions. In that case it also stops any voicemail
     * playback.
     */
    protected static void sendTypingStatus(Activity context, boolean isTypingText, boolean fromActionText) {
        if (!hasSecureSession) {

            Message2 message;
            byte type = MessageType.TypingOrSeen.getCode();
            String timestamp = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
            MessageListTask messageTask;

            if (isGroup) {
                message = new DbMessageWithTtl(currentNumber, 1, "", type, timestamp, 5, true, "", "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);
                messageTask = new MessageListTask(context, 0L, message, message.getMessageId(), hasSecureSession, 0);
                // For groups, activeContactId must parse as a long; otherwise Long.valueOf throws
                // before the task runs.
                messageTask.setConversationId(Long.valueOf(activeContactId));
                messageTask.setActiveConversation(activeConversationId);
                messageTask.setTyping(isTypingText);
                messageTask.executeSafely(new Void[0]);
            } else {
                message = new DbMessage(currentNumber, 1, "", type, timestamp, 5, true, "", "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);
                messageTask = new MessageListTask(context, 0L, message, message.getMessageId(), hasSecureSession, 0);
                messageTask.setTyping(isTypingText);
                messageTask.executeSafely(new Void[0]);
            }
            stopVoicemailPlayback();
        }
    }

    public static void setContactPhoto(Bitmap photo) {
        avatarImage.setImageBitmap(photo);
    }


    /**
     * Any previous web client session is stopped before it is replaced. Passing null stops the
     * current session and detaches it, and passing the already active client stops that same
     * client.
     */
    public static void setWebClientSession(WebQueueClient request) {
        if (activeRequest != null) {
            activeRequest.stop();
        }
        activeRequest = request;
    }


    /**
     * Acts as a toggle: a playing voicemail is stopped, and otherwise a new playback starts. A
     * null context does nothing, and any failure is logged and shown as a toast.
     */
    public static void playVoicemail(final MessagesActivity context, int messageId, int callState, boolean wiredHeadset, int callStatus, String voiceMessage) {
        try {
            if (isVoicemailPlaying()) {
                stopVoicemailPlayback();
            } else {
                if (context != null) {
                    boolean isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
                    voicemailPlayer = new VoicemailPlayerTask(Objects.requireNonNull(context), messageId, callState, wiredHeadset, callStatus, voiceMessage, isSpeakerphoneOn);
                    voicemailPlayer.executeSafely(new PlaybackParams[0]);
                }
            }
        } catch (Exception ex) {
            Session.logError(logTag, "PlayVoicemail Exception", ex);
            MainActivity.showToast(context, Strings.voicemailPlaybackError);

        }
    }

    public static void setChatListener(ActionType listener) {
        chatListener = listener;
    }


    /**
     * Null is rejected. Empty or "00" clears the number. A single leading "#" becomes "+" (for
     * example, "#4412" becomes "+4412"), but a "##" prefix is kept. Email addresses are stored
     * unformatted, and everything else goes through the call session formatter.
     */
    public static void setCurrentNumber(String value) {
        if(value == null) {
            throw new IllegalArgumentException("Userext cannot be null.");
        }
        if(StringUtils.isEmpty(value) || value.equals("00")) {
            currentNumber = "";
        } else {
            if(value.startsWith("#") && !value.startsWith("##")) {
                value = value.replaceFirst("#", "+");
            }
            if(!ViewContactActivity.isValidEmail(value)) {
                value = CallSession.instance.formatNumber(value);
            }
            currentNumber = value;
        }
    }

    /**
     * Opens the system insert-contact screen with the number in "+" form: "0044123" becomes
     * "+44123" and "44123" becomes "+44123". Nothing opens if no app can handle the intent.
     */
    public static void addToContacts(String number, final Activity a) {
        Session.isVisible = true;
        Session.clearLongCache();
        String newNumber = number;
        boolean isNumber = number.startsWith("00");

        if (isNumber) {
            newNumber = number.replaceFirst("00", "+");
        } else if (!number.startsWith("+")) {
            newNumber = '+' + number;
        }
        String name = Session.getContactName(number, false);
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(Contacts.CONTENT_TYPE);

        // The name is added only when it differs from the number itself, so a fallback name equal
        // to the number is not saved as a name.
        if (name != null && !name.isEmpty() && !name.equals(newNumber)) {
            intent.putExtra(Intents.Insert.NAME, name);
        }
        intent.putExtra(Intents.Insert.PHONE, newNumber);
        if (MainActivity.canHandleIntent(intent)) {
            a.startActivityForResult(intent, Session.baseRequestCode);
        }
    }

    /**
     * Rebuilds the open conversation for currentNumber. It finds the group row, fills the header
     * views, refreshes expiry, and binds the messages matching messageText. Any failure is logged
     * and leaves the views as they were at that point.
     */
    public static void loadConversation(String messageText, UpdateSource source) {
        Cursor cursor = null;
        String fullName;

        try {
            String[] recipients = new String[]{currentNumber};
            // Secure mode and cleared views are set up before the database work, so a later
            // failure still leaves them applied.
            hasSecureSession = Session.isChatPrivate(currentNumber);
            prepareRecipients(recipients);
            applySecureMode(hasSecureRecipient(recipients));
            clearConversationViews();

            dbHelper = ChatDatabaseHelper.getInstance();
            database = dbHelper.getWritableDatabase();
            // Every "+" becomes "00" (for example, "+4477" becomes "004477"), and the group lookup
            // below matches on that form.
            currentNumber = currentNumber.replace("+", "00");
            // The query also matches a row whose Number is '00', and only the first returned row
            // is used.
            String sql = "SELECT _id FROM Groups WHERE Number=? OR Number='00'";
            cursor = database.rawQuery(sql, new String[]{currentNumber});
            long groupId = 0;
            String primaryNumber = "";

            fullName = Session.getGroupDisplayName(currentNumber);

            if (cursor != null && cursor.moveToFirst()) {
                groupId = cursor.getInt(0);
                try {
                    lastGroupId = groupId;
                } catch (NumberFormatException e) {
                }
                sql = "SELECT PrettyName FROM Chats WHERE GroupID='" + groupId + "'";
                Cursor nameCursor = database.rawQuery(sql, null);

                if (nameCursor != null && nameCursor.moveToFirst()) {
                    primaryNumber = nameCursor.getString(0);
                }

                String convoName = currentNumber;
                if (convoName != null && convoName.startsWith("00")) {
                    convoName = convoName.replaceFirst("00", "+");
                }

                if (ViewContactActivity.isValidEmail(currentNumber)) {
                    contactNumberText.setVisibility(View.GONE);
                    contactNameText.setVisibility(View.VISIBLE);
                    if (Session.systemContactNames.containsKey(currentNumber)) {
                        contactNameText.setText(Session.systemContactNames.get(currentNumber));
                    } else {
                        contactNameText.setText(currentNumber);
                    }
                    conferenceButton.setVisibility(View.GONE);
                    contactNameView.setVisibility(View.GONE);
                } else {
                    if (DbMessageWithTtl.isHiddenNumber(currentNumber) && StringUtils.isNotEmpty(primaryNumber)) {
                        contactNumberText.setText(convoName);
                        contactNumberText.setVisibility(View.GONE);
                        contactNameText.setText(primaryNumber);
                        if (UserSettingsStore.getBoolean2(SettingKey.ConferencingEnabled)) {
                            conferenceButton.setVisibility(View.VISIBLE);
                        } else {
                            conferenceButton.setVisibility(View.GONE);
                        }
                        contactNameView.setVisibility(View.VISIBLE);
                    } else {
                        contactNumberText.setText(convoName);
                        if (StringUtils.isNotEmpty(fullName)) {
                            contactNameText.setText(fullName);
                        } else {
                            contactNameText.setText(Session.getContactName(currentNumber, false));
                        }
                    }
                }

                // The last-seen label is shown only when the last message awaits acknowledgement,
                // the number is not empty, and it is not a special number. Otherwise the label is
                // cleared or left unchanged.
                if (Session.isLastMessageAwaitingAck(groupId)) {
                    if (StringUtils.isNotEmpty(currentNumber) && !Session.isSpecialNumber(currentNumber)) {
                        String lastMessage = Session.getMessageTextById(groupId);
                        String lastMessageDate = formatDateRange(lastMessage, lastMessage, new Date());

                        if (StringUtils.isNotEmpty(lastMessage) && !lastMessageDate.equals("null")) {
                            contactNameView.setText(Strings.lastSeenLabel + " " + lastMessageDate);
                        } else {
                            contactNameView.setText("");
                        }
                    }
                } else {
                    contactNameView.setText("");
                }

                conversationId = groupId;

                // Unread counts are reset only when the update comes from inside the open
                // conversation.
                if (source == UpdateSource.Updating_From_Within_Conversation) {
                    Session.updateChatNewTextMessages(conversationId, 0);
                }

                // This timestamp is both the new expiry reference and the cutoff for visible
                // messages below.
                Calendar gCalendar = Calendar.getInstance(TimeZone.getDefault());
                String date = CallUtils.formatUtcTimestamp(gCalendar);
                // Expiry timestamps are refreshed when updating from within the conversation, or
                // otherwise only while not busy.
                if (source == UpdateSource.Updating_From_Within_Conversation || !isBusy) {
                    Session.updateExpiryTimestamps(groupId, date);
                }

                // Expired rows are removed before the query, so they never reach the adapter.
                Session.deleteExpiredMessages();

                // An empty TTLTimeStamp means the message never expires. messageText is matched
                // case-insensitively as a substring, so an empty filter shows every message, and
                // '%' or '_' inside it act as LIKE wildcards.
                sql = "SELECT * FROM Messages WHERE GroupID=" + groupId + " AND (TTLTimeStamp='' OR TTLTimeStamp > ?) AND lower(Message) LIKE lower(?)" + " ORDER BY Date ASC";

                conversationCursor = database.rawQuery(sql, new String[]{date, "%" + messageText + "%"});
                // conversationCursor stays open because the adapter reads from it, and only the
                // group lookup cursor is closed in finally.
                messageSender = new MessageCursorAdapter(instance, conversationCursor);
                messageList.setAdapter(messageSender);
            } else {
                String convoName = currentNumber;
                if (convoName != null && convoName.startsWith("00")) {
                    convoName.replaceFirst("00", "+");
                }

                if (StringUtils.isNotEmpty(fullName)) {
                    contactNameText.setText(fullName);
                } else {
                    contactNameText.setText(Session.getContactName(currentNumber, true));
                }
                Session.logMessage(logTag, "GroupID not found 2");
                // With no matching group, the list is cleared, and conversationId and lastGroupId
                // keep their earlier values.
                messageList.setAdapter(null);
            }
        } catch (Exception ex) {
            Session.logError(logTag, "Messages Table error!", ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
