package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Dialog;
import android.app.LoaderManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Debug;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringChecks;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UpdateSource;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.cloud.WebQueueClient;
import com.peltadex.android.horizoncalllibrary.cloud.WebQueueException;
import com.peltadex.android.horizoncalllibrary.cloud.dao.Direction;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.JsonConverter;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.NewDataMessage;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.TypingOrSeen;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;
import com.peltadex.android.horizoncalllibrary.db.Message2;
import com.peltadex.android.horizoncalllibrary.db.StatusNames;
import com.peltadex.android.horizoncalllibrary.message.IdGenerator;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.support.AbbeyContactFilter;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.EditTextWithDelete;
import com.peltadex.android.horizoncalllibrary.support.GifView;
import com.peltadex.android.horizoncalllibrary.support.ListEntry;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.listtask.BaseListTask;
import com.peltadex.android.horizoncalllibrary.listtask.DeferredListTask;
import com.peltadex.android.horizoncalllibrary.listtask.MessageListTask;
import com.peltadex.android.horizoncalllibrary.upload.AbstractUploader;
import com.peltadex.android.horizoncalllibrary.upload.DataMessageUploader;
import com.peltadex.android.horizoncalllibrary.voicemail.CallState;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailEntry;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class MessagesActivity extends HorizonActivity implements LoaderManager.LoaderCallbacks, SensorEventListener {

    protected static TextView contactNameText;
    protected static TextView contactNumberText;
    protected static TextView contactNameView;
    protected static ListView messageList;
    protected static LinearLayout bottomBar;
    protected static EditTextWithDelete messageInput, recipientInput;
    public static MessagesActivity instance;
    protected static GifView gifView;
    protected static SwipeRefreshLayout gifsSwipeRefresh;
    public static GifImageAdapter attachmentAdapter;
    protected static String[] attachmentPaths;
    protected static SwipeRefreshLayout listRefreshLayout;
    protected static String[] pendingMessageIds;
    protected static RelativeLayout giphySearchLayout;
    protected static Button actionButton, groupOptionsButton, saveButton;
    protected static ImageButton conferenceButton;
    protected static LinearLayout sendButtonLayout, sendMenuLayout, checkBar;
    protected static AbbeyContactFilter contactFilter;
    protected static EditText contactFilterEditText;
    protected static CheckBox smsCheckBox;
    protected static String statusText;
    protected static Drawable secureSaveDrawable, saveDrawable, secureConferenceDrawable, conferenceDrawable;
    public static String activeContactId;
    public static String activeConversationId;

    protected static MessageCursorAdapter messageSender;
    private static WebQueueClient activeRequest;
    private static String pendingMessage;
    protected static int timedMessageSeconds;

    protected static VoicemailPlayerTask proximitySensorHelper;
    protected static AbstractUploader<Void, String, Integer> taskRunner;
    protected static List<ListEntry> pendingContacts;

    private static Future<Void> compressionTask;

    protected static LinearLayout dateHeaderBlock;
    protected static ScrollView scrollView;

    static final String logTag = MessagesActivity.class.getSimpleName();

    protected static boolean hasSecureSession;

    public static boolean isActive;
    protected static ChatDatabaseHelper chatDatabaseHelper;
    protected static String conversationId2;
    protected static String selectedNumber;
    protected static String lastMessage;
    public static boolean isGroup;
    protected static long lastMessageId;
    protected static String currentNumber;
    public static long conversationId;
    protected static ChatDatabaseHelper dbHelper;
    protected static SQLiteDatabase database;

    public static void sendTypingOrSeen(String contactExt, Date time, Boolean isTyping) {
        // Nothing is sent without a web client session; the session id must be a decimal long or
        // parseLong throws.
        if (activeRequest != null && activeRequest.getSessionId() != null) {
            long sessionId = Long.parseLong(activeRequest.getSessionId());
            TypingOrSeen typingOrSeen = new TypingOrSeen(sessionId, contactExt, time, isTyping);

            String sTypingOrSeen;
            try {
                sTypingOrSeen = new JsonConverter().toJson(typingOrSeen);
            } catch (Exception e1) {
                Session.logError(logTag, "Unable to convert " + typingOrSeen.getClass().getSimpleName() + " to JSON to send to Web Client", e1);
                return;
            }
            try {
                activeRequest.send(typingOrSeen.getClass().getSimpleName(), sTypingOrSeen);
            } catch (WebQueueException e1) {
                Session.logError(logTag, e1.getMessage(), e1);
                // The error is reported back over the same client that just failed to send.
                if (activeRequest != null) {
                    activeRequest.reportError(e1.getMessage());
                }
            }
        }
    }


    public static void setPendingContacts(String number, List<ListEntry> contacts) {
        // Incoming numbers lack the "00" prefix that currentNumber carries, so "4412" is compared
        // as "004412".
        String callingNumber = "00" + number;

        // Contacts are taken when the number matches the open conversation or whenever a group
        // conversation id is set. This dereferences instance, so it needs the activity to exist.
        if (callingNumber.equalsIgnoreCase(currentNumber) || StringChecks.isNotEmpty(activeConversationId)) {
            pendingContacts = contacts;
            // Views may only be touched on the UI thread, so the state reset is posted there.
            instance.runOnUiThread(new ResetStateRunnable());
        }
    }


    public static void setAttachmentPaths(String[] attachmentPaths) {
        MessagesActivity.attachmentPaths = attachmentPaths;
    }

    public static boolean hasEnoughMemory(long fileSize) {
        // Native heap allocation is subtracted from the Java max heap, mixing two pools, so the
        // result is only a rough estimate of headroom.
        long heapUsed = Debug.getNativeHeapAllocatedSize();
        long heapFree = Runtime.getRuntime().maxMemory() - heapUsed;
        // Heap headroom must exceed the file size plus a margin of at least 4 MiB or 10% of the
        // max heap, whichever is larger. With a 256 MiB max heap the margin is about 25.6 MiB, so
        // a 10 MiB file needs more than about 35.6 MiB free.
        return heapFree > fileSize + (long) Math.max(4.0 * 1024 * 1024, Runtime.getRuntime().maxMemory() * 0.1);
    }


    public static boolean showInvitePopup(final MessagesActivity context, long friendId, String contactNumber, String contactPrettyName, long userExt) {

        // Returns false without showing anything when there is no activity to attach the dialog
        // to.
        if (context == null) {
            return false;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View parent = inflater.inflate(LayoutResources.popup_invite, null, false);

        final Dialog popup = new Dialog(context);
        popup.setContentView(parent);
        popup.setCancelable(true);
        popup.setTitle(Strings.inviteTitle);
        TextView textViewNumber = (TextView) parent.findViewById(ViewIds.textViewNumber);
        TextView textViewMessage = (TextView) parent.findViewById(ViewIds.textViewMessage);

        Button buttonSendSMS = (Button) parent.findViewById(ViewIds.buttonSendSMS);
        Button buttonInvite = (Button) parent.findViewById(ViewIds.buttonInvite);
        if (!UserSettingsStore.getBoolean2(SettingKey.InvitesAllowed)) {
            buttonInvite.setVisibility(View.GONE);
        }

        // Stored numbers use a "00" international prefix; only the first occurrence is shown as
        // "+", so "0044..." displays as "+44...".
        String smsText = contactNumber.replaceFirst("00", "+");
        textViewNumber.setText(smsText);
        textViewMessage.setText(Strings.inviteMessage);

        buttonInvite.setOnClickListener(new MemberGetMemberClickListener(context, contactNumber, friendId, popup));
        buttonSendSMS.setOnClickListener(new SendDialogClickListener(context, contactPrettyName, friendId, popup));

        // The SMS button is shown only while no pending message text exists.
        if (StringChecks.isBlank(context.getPendingMessage())) {
            buttonSendSMS.setVisibility(View.VISIBLE);
        }
        popup.show();

        return true;
    }

    public static boolean isToday(Date date) {
        Calendar messageDate = Calendar.getInstance();
        messageDate.setTime(date);
        Calendar today = Calendar.getInstance();
        // Era, year and day-of-year are all compared in the default time zone, so the same day
        // number in a different year never matches.
        return messageDate.get(Calendar.ERA) == today.get(Calendar.ERA)
                && messageDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && messageDate.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    protected static boolean isOverMinuteApart(Date date1, Date date2) {
        long timePassed = date1.getTime() - date2.getTime();
        // The gap is signed: if date1 is earlier than date2 the difference is negative and this
        // returns false. Exactly 60 seconds is not "over"; toSeconds truncates, so 60.9 s counts
        // as 60.
        return TimeUnit.MILLISECONDS.toSeconds(timePassed) > 60;
    }

    protected static void updateSendButtonStyle() {
        if (hasSecureSession) {
            sendButtonLayout.setBackgroundResource(DrawableIds.send_button_secure);
            sendMenuLayout.setBackgroundResource(DrawableIds.send_button_menu_secure);
            saveButton.setBackground(secureSaveDrawable);
            conferenceButton.setBackground(secureConferenceDrawable);
            // FLAG_SECURE blocks screenshots and screen recording during a secure session.
            // Failures to reach the window are ignored so the styling above still applies.
            if (instance != null)
            try {
                instance.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            } catch (Exception e) {

            }
        } else {
            saveButton.setBackground(saveDrawable);
            conferenceButton.setBackground(conferenceDrawable);
            if (instance != null)
            try {
                // Leaving a secure session lifts the screenshot block again.
                instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } catch (Exception e) {

            }
        }
    }


    protected static void refreshConversationView() {
        Cursor group = null;
        try {
            String[] params = new String[]{currentNumber};
            // The secure state is worked out before the cursor query, so the button styling
            // matches the conversation being loaded.
            prepareNumbers(params);
            boolean showFocus = isSecureConversation(params);
            setSecureSession(showFocus);
            updateSendButtonStyle();

            dbHelper = ChatDatabaseHelper.getInstance();
            database = dbHelper.getWritableDatabase();

            // The number is normalised to the "00" form used as the key in the Groups table.
            currentNumber = currentNumber.replace("+", "00");

            String
                    query = "SELECT _id FROM Groups WHERE Number=? OR Number='00'";

            group = database.rawQuery(query, new String[]{currentNumber});
            String contactName = Session.getContactName(currentNumber);

            if (group != null && group.moveToFirst()) {
                // Group ids are read with getInt, so ids beyond the int range would be truncated.
                long groupID = group.getInt(0);

                query = "SELECT PrettyName FROM Chats WHERE GroupID='" + groupID + "'";
                Cursor cursor = database.rawQuery(query, null);

                String subtitle = "";

                if (cursor != null && cursor.moveToFirst())
                    subtitle = cursor.getString(0);

                String handle = currentNumber;
                if (handle != null && handle.startsWith("00"))
                    handle = (currentNumber.replaceFirst("00", "+"));

                // Email conversations show the address as the title and hide conferencing and
                // last-seen.
                if (ViewContactActivity.isValidEmail(currentNumber)) {
                    contactNumberText.setVisibility(View.GONE);
                    contactNameText.setVisibility(View.VISIBLE);
                    contactNameText.setText(currentNumber);
                    conferenceButton.setVisibility(View.GONE);
                    contactNameView.setVisibility(View.GONE);
                } else if (DbMessageWithTtl.isHiddenNumber(currentNumber) && StringChecks.isNotEmpty(subtitle)) {
                    contactNumberText.setText(handle);
                    contactNumberText.setVisibility(View.GONE);
                    contactNameText.setText(subtitle);
                    if (UserSettingsStore.getBoolean2(SettingKey.ConferencingEnabled)) {
                        conferenceButton.setVisibility(View.VISIBLE);
                    } else {
                        conferenceButton.setVisibility(View.GONE);
                    }
                    contactNameView.setVisibility(View.VISIBLE);
                } else {
                    contactNumberText.setText(handle);
                    if (StringChecks.isNotEmpty(contactName))
                        contactNameText.setText(contactName);
                    else
                        contactNameText.setText(Session.getDisplayName(currentNumber, false));
                }

                if (Session.isLastMessageAwaitingAck(groupID)) {
                    if (StringChecks.isNotEmpty(currentNumber) && !Session.isSpecialNumber(currentNumber)) {
                        String toSet = Session.getLastSeen(groupID);
                        String datetime = formatDateRange(toSet, toSet, new Date());

                        // The stored last-seen value can be the literal string "null", which is
                        // treated as missing.
                        if (StringChecks.isNotEmpty(toSet) && !toSet.equals("null")) {
                            contactNameView.setText(Strings.lastSeenPrefix + " " + datetime);
                        } else {
                            contactNameView.setText("");
                        }
                    }
                } else {
                    contactNameView.setText("");
                }

                conversationId = groupID;
                Session.refresh();
                // Expired timed messages are skipped. A row with an empty TTLTimeStamp never
                // expires; the others are kept while their timestamp sorts after now. This works
                // as a string comparison only because both sides use the same timestamp format.
                query = "SELECT * FROM Messages WHERE GroupID=" + groupID
                        + " AND (TTLTimeStamp='' "
                        + "OR TTLTimeStamp > '" + CallUtils.formatUtcTimestamp(Calendar.getInstance(TimeZone.getDefault())) + "')"
                        + " AND lower(Message) LIKE lower(?) ORDER BY _id ASC";
                // conversationId2 is wrapped in % as a case-insensitive substring filter on the
                // message text.
                Cursor messages = database.rawQuery(query, new String[]{"%" + conversationId2 + "%"});
                messageSender.swapCursor(messages);
                messageSender.notifyDataSetChanged();
            } else {
                String handle = currentNumber;
                if (handle != null && handle.startsWith("00"))
                    handle = handle.replaceFirst("00", "+");

                if (StringChecks.isNotEmpty(contactName))
                    contactNameText.setText(contactName);
                else
                    contactNameText.setText(Session.getDisplayName(currentNumber, true));
                Session.logInfo(logTag, "GroupID not found 3");
                // With no matching group the list is left empty instead of showing stale messages.
                messageList.setAdapter(null);
            }

        } catch (Exception ee) {
            Session.logError(logTag, "Messages Table error!", ee);
        } finally {
            // Only the group cursor is closed here; the message cursor now belongs to the adapter.
            if (group != null && !group.isClosed()) {
                group.close();
            }
        }
    }

    protected static void hideContactFilter() {
        if (contactFilter.getVisibility() != View.GONE) {
            // An empty filter keeps the filter open and focused, since a recipient is still
            // needed.
            if (StringChecks.isEmpty(contactFilterEditText.getText().toString())) {
                contactFilterEditText.requestFocus();
            } else {
                contactFilter.setVisibility(View.GONE);
                checkBar.setVisibility(View.VISIBLE);
            }
        }
    }

    protected static String sendCurrentMessage() {

        int nType = 1;
        boolean bTranFlag = true;
        byte hType = MessageType.Text.getCode();
        String headerid = "";
        String sdata = messageInput.getText().toString();

        String recipientData = recipientInput.getText().toString();

        // Input starting with "//" stands for the pending message.
        if ( sdata.startsWith("//")) {
            sdata = pendingMessage;
        }
        else if (StringChecks.isEmpty(sdata)) {
            // An empty input returns "" and nothing is saved or sent.
            return "";
        }
        else {

            // Timestamps are taken in UTC so they can be compared with the UTC TTL strings.
            Calendar chatTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            String stringTime = CallUtils.formatUtcTimestamp(chatTime);

            // Group messages are saved before they are sent to the web client, and they always go
            // as plain text and never as SMS.
            if (isGroup) {
                DbMessageWithTtl message =
                        new DbMessageWithTtl(currentNumber,
                                1, messageInput.getText().toString(), hType, stringTime, 5, true, "",
                                "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);

                long id =
                        Session.saveGroupMessage(message, activeConversationId, hasSecureSession);

                refreshConversationTitle();

                DeferredListTask messageListTask =
                        new DeferredListTask(instance, messageList, id, message.getNumber(), message.getMessageText(), hType, "", message.getMessageId(), hasSecureSession, timedMessageSeconds);
                // activeContactId must hold a decimal number or Long.valueOf throws.
                messageListTask.setSelectedId(Long.valueOf(activeContactId));
                messageListTask.setFilterText(activeConversationId);

                sendGroupMessageToWebClient(message, activeConversationId, chatTime);

                taskRunner = messageListTask;
            } else {

                // nType 3 marks an SMS; the email check that follows overrides the header type,
                // but not nType.
                if (smsCheckBox.isChecked()) {
                    nType = 3;
                    hType = MessageType.Sms.getCode();
                }

                if (ViewContactActivity.isValidEmail(currentNumber)) {
                    hType = MessageType.EmailTo.getCode();
                }


                if (UserSettingsStore.getBoolean2(SettingKey.VirtualSIM)) {
                    try {
                        long userExt = Long.valueOf(
                                Session.getUserExt(getSourceNumber()));
                        boolean bannedFromVirtualSMS = CallSignaling.AccountBalance.bannedSmsNumbers.contains(userExt);
                        // Users banned from virtual SMS are quietly switched back to in-app text,
                        // and the block is flagged.
                        if (smsCheckBox.isChecked() && bannedFromVirtualSMS) {
                            nType = 1;
                            hType = MessageType.Text.getCode();
                            setSmsBlocked(true);
                        }
                    } catch (NumberFormatException nfe) {
                        Session.logError(logTag, "Messaging userext wasn't a number when checking bannedSMSNumbers", nfe);
                    }
                }


                Message2 message =
                        new DbMessage(currentNumber,
                                nType, sdata, hType, stringTime, 5, bTranFlag, recipientData, headerid,
                                IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);

                // One-to-one messages are sent to the web client before being saved, the reverse
                // of the group order.
                sendMessageToWebClient(message, Session.getDisplayName(currentNumber, true), chatTime);

                long id =
                        Session.saveMessage(message, hasSecureSession);

                refreshConversationTitle();

                if (nType == 3) {
                    // SMS goes through the plain list task with a segment count, as a sent SMS is
                    // billed and split per segment.
                    int segments = countSmsSegments(messageInput.getText().toString());
                    taskRunner =
                            new BaseListTask(instance, messageList, id, message.getNumber(), message.getData(), "", segments);
                } else {
                    DeferredListTask messageListTask =
                            new DeferredListTask(instance, messageList, id, message.getNumber(), sdata, hType, "", message.getMessageId(), hasSecureSession, timedMessageSeconds);
                    if (ViewContactActivity.isValidEmail(currentNumber)) {
                        messageListTask.setSubtitle(recipientData);
                        messageListTask.setFooter(currentNumber);
                    }
                    taskRunner = messageListTask;
                }
            }

            // The task is started through the list view's queue so it runs after the current
            // layout pass.
            messageList.post(new ExecuteTaskRunnable());

            // The input is cleared only after a message was actually queued.
            clearMessageInput();
        }

        return sdata;
    }

    public static void clearMessageInput() {
        messageInput.setText("");
        recipientInput.setText("");
    }


    protected static boolean focusContactFilterIfNeeded() {
        // "00" is the placeholder for a conversation that has no recipient yet.
        if (currentNumber != null && currentNumber.equalsIgnoreCase("00")) {
            if (contactFilterEditText != null) {
                contactFilterEditText.setFocusableInTouchMode(true);
                contactFilterEditText.requestFocus();
            }

            return true;
        }

        return false;
    }

    public static void refreshList() {
        if (instance != null) {
            instance.runOnUiThread(new ListRefreshRunnable());

        }
    }

    public static void refreshConversationTitle() {
        try {
            if (contactNameText != null) {
                // Reloads through the conversation-list source to refresh the title and the
                // message rows.
                loadConversation(conversationId2, UpdateSource.Updating_From_Conversation_List);
            }
        } catch (Exception ex) {
            Session.logError(logTag, "Exception updating screen", ex);
        }
    }

    public static boolean stopVoicemailIfPlaying() {
        boolean toReturn = false;

        // A playing voicemail is stopped, and the caller treats this as having consumed the
        // action.
        if (proximitySensorHelper != null && proximitySensorHelper.isPlaying()) {
            toReturn = true;
            proximitySensorHelper.stop();
        }

        return toReturn;
    }

    protected static void cleanUpStaleViews() {}

    protected static void restoreDefaultViews() {}


    public static boolean isActivityAttached() {

        if (instance == null) {
            return false;
        } else {
            return instance.isAttached;
        }
    }

    public static void cancelVideoCompression() {
        Session.logInfo(logTag, "Cancelling video compression.");
        // Throws if no compression has been started yet; cancel(true) interrupts a running task.
        compressionTask.cancel(true);
    }

    public static void sendVoicemail(long vmId) {
        try {
            // Waits a second before reading the voicemail, presumably for the file and record to
            // be written. An interrupt only logs and then goes on.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Session.logError(logTag, "Sleep error", e);
        }
        String filename = Session.getVoicemailFileName(vmId);
        // The id is cast to int for the length lookup, so ids above the int range would be
        // truncated.
        long vmLength = Session.getVoicemailLength((int) vmId);
        VoicemailEntry vmicemail = new VoicemailEntry(filename, CallState.OUTBOUND);
        sendVoicemailEntry(vmId, filename, vmicemail, vmLength);
    }

    static void sendVoicemailEntry(long smsId, String filename, VoicemailEntry vmicemail, long length) {
        try {
            // A tap while a voicemail plays only stops it, and nothing is sent.
            if (stopVoicemailIfPlaying()) {
                refreshConversationTitle();
                return;
            }

            // With no recipient chosen, the filter is focused and the send is skipped.
            if (focusContactFilterIfNeeded()) {
                return;
            }

            String entryFileName = vmicemail.getFileName();
            new File(entryFileName);

            if (vmicemail.isNew()) {
                // New voicemails are recorded against the "00" placeholder, so the recipient's
                // file number is put into the name. Saving uses the original entry file name, not
                // the renamed one.
                String updatedFilename = filename.replace("_00_", "_" + Session.toFileNumber(currentNumber) + "_");
                vmicemail = new VoicemailEntry(updatedFilename, vmicemail.getCallState());
                smsId = saveVoiceMail(smsId, entryFileName);
            }

            // The upload path uses the entry's file name from before the rename.
            String uploadPath = MediaStorage.getOutboxDir() + entryFileName;

            DataMessageUploader messageListTask = null;
            if (isGroup) {

                messageListTask =
                        new MessageListTask(instance, messageList, smsId, vmicemail.getNumber(), Strings.voicemailText, MessageType.VoiceMail.getCode(), uploadPath, "", length, hasSecureSession, timedMessageSeconds);
                // In a group the sender id and group name are added; activeContactId must be
                // numeric.
                messageListTask.setSenderId(Long.valueOf(activeContactId));
                messageListTask.setGroupName(activeConversationId);
                messageListTask.start(new Void[0]);
            } else {
                messageListTask =
                        new MessageListTask(instance, messageList, smsId, vmicemail.getNumber(), Strings.voicemailText, MessageType.VoiceMail.getCode(), uploadPath, "", length, hasSecureSession, timedMessageSeconds);
                messageListTask.start(new Void[0]);
            }

            hideContactFilter();
        } catch (Exception ex) {
            Session.logError(logTag, "SendVoicemail", ex);

        }
    }

    public static void sendNewDataMessage(Message2 message2, String prettyName, Calendar timestamp) {
        if (activeRequest != null && activeRequest.getSessionId() != null) {
            NewDataMessage newMessage = new NewDataMessage();

            newMessage.setSessionId(Long.parseLong(activeRequest.getSessionId()));
            // The message number must be a numeric user ext or parseLong throws.
            newMessage.setFromUserExt(Long.parseLong(message2.getNumber()));
            newMessage.setPrettyName(prettyName);
            // The status code 13 is passed through describeStatus to get its name.
            newMessage.setStatus(StatusNames.describeStatus(13));
            newMessage.setType(MessageType.Text);
            newMessage.setHeaderId(message2.getHeaderId());
            newMessage.setId(message2.getMessageId());
            newMessage.setMessageId(message2.getMessageId());
            newMessage.setData(message2.getData());
            newMessage.setDirection(Direction.System);
            newMessage.setTimestamp(timestamp.getTime());
            // The group id is cast to int before looking up the members.
            newMessage.setGroupUserExts(Session.getGroupUserExts((int) Session.getGroupId(message2.getNumber())));

            String snewMessage;
            try {
                snewMessage = new JsonConverter().toJson(newMessage);
            } catch (Exception e1) {
                Session.logError(logTag, "Unable to convert Message to JSON to send to Web Client", e1);
                return;
            }
            try {
                activeRequest.send("NewDataMessage", snewMessage);
            } catch (WebQueueException e1) {
                Session.logError(logTag, e1.getMessage(), e1);
                if (activeRequest != null) {
                    activeRequest.reportError(e1.getMessage());
                }
            }
        }
    }


    public static void showGifPreview(String previewPath) {


        // An empty or null path hides the preview and shows the list again.
        if (previewPath != null && !previewPath.equals("")) {
            final Uri uri = MediaStorage.getGifUri(previewPath);


            if (instance != null) {
                instance.runOnUiThread(new ShowGifRunnable(uri, previewPath));
            }
        } else {
            if (instance != null) {
                instance.runOnUiThread(new ShowListVisibilityRunnable());
            }
        }
    }

    public static void setPendingMessageIds(String[] pendingIds) {
        pendingMessageIds = pendingIds;
    }

    public static boolean hasMessageInput() {
        // True only when the input view exists and holds non-empty text.
        return !(messageInput == null || messageInput.getText() == null || !StringChecks.isNotEmpty(messageInput.getText().toString()));
    }

}
