package com.peltadex.android.horizoncalllibrary.layout;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.listtask.MessageListTask;
import com.peltadex.android.horizoncalllibrary.signaling.CallSession;
import com.peltadex.android.horizoncalllibrary.cloud.WebQueueClient;
import com.peltadex.android.horizoncalllibrary.cloud.WebQueueException;
import com.peltadex.android.horizoncalllibrary.cloud.dao.Direction;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.JsonConverter;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.NewDataMessage;
import com.peltadex.android.horizoncalllibrary.message.IdGenerator;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.messaging.ChatMessage;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;
import com.peltadex.android.horizoncalllibrary.messaging.MessageStatus;
import com.peltadex.android.horizoncalllibrary.support.ActionType;
import com.peltadex.android.horizoncalllibrary.support.DateEntry;
import com.peltadex.android.horizoncalllibrary.support.EditTextWithDelete;
import com.peltadex.android.horizoncalllibrary.support.GroupMembersAdapter;
import com.peltadex.android.horizoncalllibrary.support.ListEntry;
import com.peltadex.android.horizoncalllibrary.support.PatchedExpandableListView;
import com.peltadex.android.horizoncalllibrary.support.SupportUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class MessagesActivity extends HorizonActivity implements LoaderManager.LoaderCallbacks, SensorEventListener {

    protected static PatchedExpandableListView expandableList;
    protected static TextView contactNumberText;
    protected static EditText filterEditText;
    protected static LinearLayout bottomBar;
    protected static EditTextWithDelete messageInput;
    protected static EditTextWithDelete recipientInput;
    public static MessagesActivity instance;
    protected static ImageView contactsBadge;
    protected static TextView contactsCount;
    protected static ImageView callsBadge;
    protected static TextView callsCount;
    protected static ImageView menuBadgeNewImage;
    protected static TextView menuBadgeText;
    protected static TextView emptyText;
    protected static ImageView giphyTrendingImage;
    public static GifImageAdapter attachmentAdapter;
    protected static String[] attachmentPaths;
    protected static String[] pendingMessageIds;
    protected static RelativeLayout giphySearchLayout;
    protected static LinearLayout blockPanel;
    protected static ImageView loudspeakerIconImage;
    protected static TextView loudspeakerOptionText;
    protected static TextView notificationsOptionText;
    protected static ImageView closeIcon;
    protected static ImageButton attachImageButton;
    protected static LinearLayout loadingBar;
    protected static TextView groupLabel;
    protected static LinearLayout editSubjectDividerLayout;
    protected static CheckBox smsCheckBox;
    protected static TextView charCountText;
    protected static String disableNotificationsLabel;
    protected static ImageButton sendButton;
    protected static String contactsLabel;
    protected static String groupsLabel;
    protected static String backgroundLabel;
    protected static Drawable callDrawable;
    protected static Drawable deleteDrawable;
    protected static Drawable copyDrawable;
    protected static Drawable notificationOffDrawable;
    public static String activeContactId;
    public static String activeConversationId;
    protected static GroupMembersAdapter contactAdapter;
    protected static int colorWhite;
    private static WebQueueClient activeRequest;
    //Observes the screenshots directory to see if new files are added
    public static FileObserver fileObserver;
    protected static int timedMessageSeconds;
    protected static LinearLayout exportConversationOptionLayout;
    protected static LinearLayout editConversationOptionLayout;
    protected static LinearLayout attachmentLayout;
    protected static LinearLayout centerPanel;
    protected static ScrollView scrollView;
    public static LinearLayout groupMenuLayout;
    static final String logTag;
    protected static List<ListEntry> pendingContacts;
    public static boolean isBusy;
    protected static ChatDatabaseHelper chatSession;
    protected static String savedConversationId;
    protected static ActionType chatListener;
    protected static String draftText;
    protected static String savedText;
    //The group flag
    public static boolean isGroup;
    protected static long previousTapout;
    private static boolean isFirstLaunch;
    protected static String currentNumber;
    protected static ChatDatabaseHelper dbHelper;
    protected static SQLiteDatabase database;
    protected static boolean hasSecureSession;
    protected static final String screenshotsPicturesDir;
    protected static final String screenshotsDcimDir;
    //Time of the last screenshot notification that was sent
    protected static long lastUpdate;

    public static WebQueueClient getWebQueueClient() {
        return activeRequest;
    }

    /**
     * Returns an empty string for zero or negative values, so 45 gives "45 secs" and 0 gives "".
     */
    protected static String formatSeconds(int code) {
        String output = "";
        if (code > 0) {
            output = code + " secs";
        }

        return output;
    }

    public static void sendToWebClient(ChatMessage dbMessage, String userName, Calendar timestamp) {
        // Nothing is sent unless a web client is attached and has a queue id; that id and the
        // message number must parse as longs or parseLong throws NumberFormatException, which is
        // not caught here.
        if ((activeRequest != null) && (activeRequest.getAppToWebQueueId() != null)) {
            NewDataMessage message = new NewDataMessage();
            message.setSessionId(Long.parseLong(activeRequest.getAppToWebQueueId()));
            message.setFromUserExt(Long.parseLong(dbMessage.getNumber()));
            message.setPrettyName(userName);
            // Every message forwarded to the web client carries status code 13 and type Text,
            // whatever the stored message holds.
            message.setStatus(MessageStatus.fromCode(13));
            message.setType(MessageType.Text);
            message.setHeaderId(dbMessage.getHeaderId());
            message.setId(dbMessage.getMessageId());

            message.setMessageId(dbMessage.getMessageId());
            message.setData(dbMessage.getMessage());

            message.setDirection(toDirection(dbMessage.getDirection()));
            message.setTimestamp(timestamp.getTime());
            message.setFromGroupMember(dbMessage.getReference2());

            String convertedToJson;
            // A conversion failure is logged and the message is dropped; it is not retried.
            try {
                convertedToJson = new JsonConverter().toJson(message);
            }
            catch (Exception e) {
                Session.logError(logTag, "Unable to convert Message to JSON to send to Web Client",
                        e);
                return;
            }
            try {
                activeRequest.sendMessage("NewDataMessage",
                        convertedToJson);
            }
            catch (WebQueueException e) {
                Session.logError(logTag, e.getMessage(), e);
                // activeRequest is read again here because it is a shared static that another
                // thread may have cleared since the check above.
                if (activeRequest != null) {
                    activeRequest.handleError(e.getMessage());
                }
            }
        }
    }

    protected static boolean isAuthorized(String[] numbers) {
        DateEntry entry = Session.findFirstValidUser(numbers);
        // Both conditions are needed: a missing calendar means no valid user was found, and only a
        // value of exactly 1 counts as authorized.
        return entry.getCalendar() != null && entry.getValue() == 1;
    }

    private void hideBadge(int badgeType) {
        switch (badgeType) {
            case 19:
                contactsBadge.setVisibility(View.GONE);
                contactsCount.setVisibility(View.GONE);
                break;
            case 20:
                callsBadge.setVisibility(View.GONE);
                callsCount.setVisibility(View.GONE);
                break;
            case 21:
                menuBadgeNewImage.setVisibility(View.GONE);
                menuBadgeText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // The stored badge count is reset for every badge type, including types with no matching
        // views.
        Session.resetBadgeCount(badgeType);
    }

    public static void openContact(String number) {
        long contactId = Session.getContactIdByNumber(number);
        String displayName = Session.getDisplayNameByContactId(contactId);
        try {
            Bundle args = new Bundle();
            args.putString("ARG_CONTACT_ID", String.valueOf(contactId));
            args.putString("ARG_CONTACT_NAME", displayName);
            Intent intent = new Intent(MainActivity.getContext(), ViewContactActivity.class);
            intent.putExtras(args);
            MainActivity.currentInstance.startActivity(intent);
        }
        catch (Exception e) {
            Session.logError(logTag, "Error Selecting Contact", e);
        }
    }

    protected static void showStoredDate(String[] numbers) {
        DateEntry entry = Session.findFirstValidUser(numbers);
        // The calendar is formatted with a dash-separated time pattern and then handed to
        // formatStoredDate; on a parse failure the empty text is left unchanged rather than set to
        // the fallback.
        if (entry.getCalendar() != null) {
            String storedDate = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault())
                    .format(entry.getCalendar().getTime());
            String displayDate;
            try {
                displayDate = SupportUtils.formatStoredDate(storedDate);
            }
            catch (ParseException e) {
                Session.logError(logTag, "Stored date was invalid", e);
                return;
            }
            setEmptyText(displayDate);
        }
        else {
            setEmptyText(Strings.noDateText);
        }
    }

    /**
     * Maps the stored direction code to a Direction: 0 In, 1 Out, 2 InSms, 3 OutSms, 4 System; any
     * other code gives Unknown.
     */
    private static Direction toDirection(int direction) {
        Direction output = Direction.Unknown;
        switch (direction) {
            case 0:
                output = Direction.In;
                break;
            case 1:
                output = Direction.Out;
                break;
            case 2:
                output = Direction.InSms;
                break;
            case 3:
                output = Direction.OutSms;
                break;
            case 4:
                output = Direction.System;
                break;
        }

        return output;
    }

    /**
     * Registers an observer for changes to external images, then starts watching the screenshot directory.
     */
    public static void registerScreenshotObserver() {
        // A dedicated HandlerThread keeps media change callbacks off the main thread; a new thread
        // is started on each call and is not stopped here.
        HandlerThread handlerThread = new HandlerThread("content_observer");
        handlerThread.start();
        PassThroughHandler handler = new PassThroughHandler(handlerThread.getLooper());
        instance.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true,
                new ScreenshotContentObserver(handler));
        startScreenshotFileObserver();
    }

    //Watches whichever screenshot directory exists for newly created files.
    public static void startScreenshotFileObserver() {
        // File watching starts only when Session.isConnected is false. The Pictures folder takes
        // precedence over DCIM, and only CREATE events are watched.
        if (!Session.isConnected) {
            File picturesFolder = new File(screenshotsPicturesDir);
            File dcimFolder = new File(screenshotsDcimDir);

            if (picturesFolder.exists()) {
                fileObserver = new ScreenshotFileObserver(screenshotsPicturesDir, FileObserver.CREATE);
            } else if (dcimFolder.exists()) {
                fileObserver = new ScreenshotFileObserver2(screenshotsDcimDir, FileObserver.CREATE);
            }
            // fileObserver keeps its earlier value when neither folder exists, so a previous
            // observer may be started again here.
            if (fileObserver != null) {
                fileObserver.startWatching();
            }
        }
    }

    protected static void sendGiphy(String address) {
        byte messageType = MessageType.Giphy.getCode();
        String timestamp = SupportUtils.formatTimestamp(GregorianCalendar.getInstance());
        long dbId = 0;

        // Group messages are saved with the conversation id and tagged with sender and group name
        // before upload; one-to-one messages carry neither.
        if (isGroup) {
            DbMessageWithTtl dbMessage =
                    new DbMessageWithTtl(currentNumber, 1, "",
                            messageType, timestamp, 5, true, address, "", IdGenerator.nextId(), 0L,
                            false, null, timedMessageSeconds);
            dbId = Session.saveMessageToGroup(
                    dbMessage,
                    activeConversationId,
                    hasSecureSession);
            MessageListTask messageUploadTask = new MessageListTask(
                    instance,
                    dbId,
                    dbMessage,
                    dbMessage.getMessageId(),
                    hasSecureSession,
                    timedMessageSeconds);
            messageUploadTask.setSenderId(Long.valueOf(activeContactId));
            messageUploadTask.setGroupName(activeConversationId);
            messageUploadTask.setGiphyUrl(address);
            // Uploads run on the shared pool, so refreshMessageList below may run before an upload
            // finishes, showing the locally saved copy.
            messageUploadTask.executeOnPool(new Void[0]);
        }
        else {
            ChatMessage dbMessage = new DbMessage(currentNumber, 1,
                    "", messageType, timestamp, 5, true, address, "", IdGenerator.nextId(),
                    0L, false, null, timedMessageSeconds);
            dbId = Session.saveMessageToContact(
                    dbMessage,
                    hasSecureSession);

            MessageListTask messageUploadTask = new MessageListTask(
                    instance,
                    dbId,
                    dbMessage,
                    dbMessage.getMessageId(),
                    hasSecureSession,
                    timedMessageSeconds);
            messageUploadTask.setGiphyUrl(address);
            messageUploadTask.executeOnPool(new Void[0]);
        }


        refreshMessageList();
    }

    public static void setGroupMenuVisible(boolean isGroup) {
        if (groupMenuLayout != null) {
            if(isGroup){
                groupMenuLayout.setVisibility(View.VISIBLE);
            }
            else{
                groupMenuLayout.setVisibility(View.GONE);
            }
        }
    }

    public static String getConversationBackground(String number) {
        String backgroundImage = null;
        // The chat id is looked up before the try, so a failure there is not caught by the handler
        // below.
        long chatId = Session.getChatIdByGroupNumber(number);

        Cursor sqlResult = null;
        try {
            dbHelper = ChatDatabaseHelper.getInstance();
            database = dbHelper.getWritableDatabase();

            CallSession.current.prepareNumber(number);

            // The id is a long built into the SQL string, so no quoting is needed for it.
            String query = "SELECT Chats.StyleID FROM Chats WHERE Chats._id=" + chatId;
            sqlResult = database.rawQuery(query, null);

            if (sqlResult != null && sqlResult.moveToFirst()) {
                int styleId = sqlResult.getInt(0);
                String style_query = "SELECT Style.ConversationBackground FROM Style WHERE Style._id=" + styleId;
                // style_result is not closed in the finally block; only sqlResult is.
                Cursor style_result = database.rawQuery(style_query, null);
                if(style_result != null && style_result.moveToFirst()){
                    backgroundImage = style_result.getString(0);
                }

            }
            else {
                Session.logInfo(logTag, "This conversation has no style.");
            }
        }
        catch (Exception e){
                Session.logError(logTag, "Messages Table error!", e);
        }
        finally {
            if (sqlResult != null && !sqlResult.isClosed()) {
                sqlResult.close();
            }
        }

        return backgroundImage;
    }

    protected static void showKeyboard() {
        InputMethodManager inputManager = ((InputMethodManager) instance.getSystemService(Context.INPUT_METHOD_SERVICE));
        inputManager.toggleSoftInputFromWindow(messageInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        hideScrollView();
    }

    protected static void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
    }

    public static boolean usesSms(String number) {
        boolean useSMS = false;
        long chatId = Session.getChatIdByGroupNumber(number);

        Cursor sqlResult = null;
        try {
            dbHelper = ChatDatabaseHelper.getInstance();
            database = dbHelper.getWritableDatabase();

            CallSession.current.prepareNumber(number);

            // Select the SMS boolean for this ID.
            String query = "SELECT Chats.UseSMS FROM Chats WHERE Chats._id=" + chatId;

            sqlResult = database.rawQuery(query, null);

            // UseSMS is stored as an integer and converted to a boolean; a chat with no row gives
            // false.
            if (sqlResult != null && sqlResult.moveToFirst()) {
                int groupId = sqlResult.getInt(0);
                useSMS = SupportUtils.intToBoolean(groupId);
            }
            else {
                Session.logInfo(logTag, "GroupID not found 1");
            }
        }
        catch (Exception e) {
            Session.logError(logTag, "Messages Table error!", e);
        }
        finally {
            if (sqlResult != null && !sqlResult.isClosed()) {
                sqlResult.close();
            }
        }

        return useSMS;
    }

    protected static int countSmsParts(String message) {
        // Returns how many SMS segments the platform would split this text into, so an empty
        // message still counts as at least the value divideMessage reports.
        return SmsManager.getDefault().divideMessage(message).size();
    }

    // Sends at most one screenshot notification every 30 seconds.
    protected static void sendScreenshotNotification(boolean clickable) {
        // The cutoff is now minus 30 seconds, so a notification sent at 10:00:00 blocks further
        // ones until after 10:00:30; a lastUpdate of 0 means none has been sent yet and never
        // blocks.
        long currentTime = System.currentTimeMillis() - 30 * 1000;
        if ((lastUpdate != 0) && (lastUpdate >= currentTime)) {
            Session.logInfo(logTag, "Not enough time has passed since last notification. Not sending.");
            return;
        }

        Session.logInfo(logTag, "Sending Screenshot Notification!");
        byte messageType = MessageType.Screenshot.getCode();
        String timestamp = SupportUtils.formatTimestamp(GregorianCalendar.getInstance());
        long dbId = 0;

        if (isGroup) {
            DbMessageWithTtl dbMessage =
                    new DbMessageWithTtl(currentNumber, 1, "",
                            messageType, timestamp, 5, true, "", "", IdGenerator.nextId(), 0L,
                            false, null, timedMessageSeconds);
            // The dbId passed here is still 0 because this notification is not saved to the local
            // store first, unlike sendGiphy.
            MessageListTask messageUploadTask = new MessageListTask(
                    instance,
                    dbId,
                    dbMessage,
                    dbMessage.getMessageId(),
                    hasSecureSession,
                    timedMessageSeconds);
            messageUploadTask.setSenderId(Long.valueOf(activeContactId));
            messageUploadTask.setGroupName(activeConversationId);
            messageUploadTask.executeOnPool(new Void[0]);
        }
        else {
            ChatMessage dbMessage = new DbMessage(currentNumber, 1,
                    "", messageType, timestamp, 5, true, "", "", IdGenerator.nextId(),
                    0L, false, null, timedMessageSeconds);
            MessageListTask messageUploadTask = new MessageListTask(
                    instance,
                    dbId,
                    dbMessage,
                    dbMessage.getMessageId(),
                    hasSecureSession,
                    timedMessageSeconds);
            messageUploadTask.executeOnPool(new Void[0]);
        }

        // The time is stamped only after the upload task is queued, so a notification that returns
        // early above never moves the window forward.
        lastUpdate = System.currentTimeMillis();
        reloadMessages();
        return;
    }

    public static String getCurrentNumber() {
        return currentNumber;
    }

    protected static void setEmptyText(String value) {
        emptyText.setText(value);
    }

    // Returns the current action type and resets it to MESSAGE.
    public static ActionType takeActionType() {
        // Reading and resetting happen together so each pending action is handed out once; a
        // second call returns MESSAGE until something sets chatListener again.
        ActionType oldValue = chatListener;
        chatListener = ActionType.MESSAGE;
        return oldValue;
    }

    protected static void resetComposer(boolean showKeyboard) {
        loadingBar.setVisibility(View.VISIBLE);
        editSubjectDividerLayout.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        attachImageButton.setVisibility(View.VISIBLE);
        loadingBar.setBackgroundColor(colorWhite);
        messageInput.setBackgroundColor(0);
        messageInput.setHint(StringResourceIds.Text_Hint_Message);
        recipientInput.setBackgroundColor(0);
        recipientInput.setHint(StringResourceIds.Text_Hint_Subject);
        smsCheckBox.setChecked(false);
        charCountText.setVisibility(View.GONE);

        groupLabel.setVisibility(View.GONE);

        // On the first launch the keyboard is never forced open; that call only clears the flag,
        // so later calls can show the keyboard.
        if (!isFirstLaunch && showKeyboard && !messageInput.hasFocus()) {
            showKeyboard();
            messageInput.requestFocus();
        }
        else if (isFirstLaunch) {
            isFirstLaunch = false;
        }
    }

    protected static void showGroupMembers() {
        try {
            // A fresh adapter is built from pendingContacts on every call, and the expand listener
            // keeps one group open at a time.
            contactAdapter = new GroupMembersAdapter(instance, pendingContacts);
            expandableList.setAdapter(contactAdapter);
            expandableList.setOnGroupExpandListener(new SingleGroupExpandListener());
            if (contactAdapter != null) {
                contactAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception e) {
            Session.logError(logTag, "Exception showing group members", e);
        }

        return;
    }

    private boolean isBlocked(String contactNumber) {
        boolean isBlocked = false;

        // A country code of 0 means setup is incomplete: the setup screen opens and the number is
        // kept as the pending call so it can continue afterwards.
        if (UserSettingsStore.getInt2(SettingKey.CountryCode) == 0) {
            MainActivity.showSetupScreen(this, 2);

            CallSession.current.setPendingCallNumber(contactNumber);

            isBlocked = true;
        }
        return isBlocked;
    }

    public static void refreshGifAdapter() {
        // The trending toggle chooses which path array backs the new adapter; the swap onto the
        // list happens on the UI thread.
        if(giphyTrendingImage.isSelected()) {
            attachmentAdapter = new GifImageAdapter(MessagesActivity.instance, attachmentPaths);
        }else{
            attachmentAdapter = new GifImageAdapter(MessagesActivity.instance, pendingMessageIds);
        }
        instance.runOnUiThread(new UpdateAdapterRunnable());
    }

    @SuppressLint("NewApi")
    protected static void updateLoudspeakerOption(boolean hasAttachments) {
        if (hasAttachments) {
            loudspeakerOptionText.setText(groupsLabel);
            // setBackground exists only from API 16; older devices use the deprecated
            // setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                loudspeakerIconImage.setBackground(callDrawable);
            }
            else {
                loudspeakerIconImage.setBackgroundDrawable(callDrawable);
            }
        }
        else {
            loudspeakerOptionText.setText(contactsLabel);
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                loudspeakerIconImage.setBackground(deleteDrawable);
            }
            else {
                loudspeakerIconImage.setBackgroundDrawable(deleteDrawable);
            }
        }
    }

    public static void showEmptyState() {
        if (instance != null) {
            instance.runOnUiThread(new ShowEmptyStateRunnable());
        }
    }

    @SuppressLint("NewApi")
    protected static void updateNotificationsOption(boolean backgroundNotifications) {
        if (backgroundNotifications) {
            notificationsOptionText.setText(disableNotificationsLabel);
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                // Clearing the background resource first makes sure no earlier resource background
                // stays beneath the new drawable.
                closeIcon.setBackgroundResource(0);
                closeIcon.setBackground(copyDrawable);
            }
            else {
                closeIcon.setBackgroundResource(0);
                closeIcon.setBackgroundDrawable(copyDrawable);
            }
        }
        else {
            notificationsOptionText.setText(backgroundLabel);
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                closeIcon.setBackgroundResource(0);
                closeIcon.setBackground(notificationOffDrawable);
            }
            else {
                closeIcon.setBackgroundResource(0);
                closeIcon.setBackgroundDrawable(notificationOffDrawable);
            }
        }
    }

    protected static void applySecureState(boolean isSecure) {
        if (isSecure) {
            showSecureState();
        }
        else {
            showInsecureState();
        }
    }

    public static void deleteConversationStyle() {
        Cursor sqlResult = null;
        String entityId = currentNumber;
        long chatId = Session.getChatIdByGroupNumber(entityId);

        try {
            dbHelper = ChatDatabaseHelper.getInstance();
            database = dbHelper.getWritableDatabase();

            // Email entities skip prepareNumber, which only runs for phone numbers.
            if (ViewContactActivity.isValidEmail(entityId)) {
                String email = MessagesActivity.currentNumber;
            }
            else {
                CallSession.current.prepareNumber(entityId);
            }

            String query = "SELECT Chats.StyleID FROM Chats WHERE Chats._id=" + chatId;

            sqlResult = database.rawQuery(query, null);


            if (sqlResult != null && sqlResult.moveToFirst()) {
                int styleId = sqlResult.getInt(0);
                // Only the Style row is deleted; the Chats.StyleID that points to it is left as it
                // is.
                String deletion = "DELETE FROM Style WHERE Style._id=" + styleId;
                database.execSQL(deletion);
            }
            else {
                Session.logInfo(logTag, "This conversation has no style.");
            }
        }
        catch (Exception e) {
            Session.logError(logTag, "Messages Table error!", e);
        }
        finally {
            if (sqlResult != null && !sqlResult.isClosed()) {
                sqlResult.close();
            }
        }
    }

    public static void setAttached(boolean attached) {
        if (instance != null) {
            instance.isAttached = attached;
        }
    }

    protected static boolean isScrollViewVisible() {
        return (scrollView.getVisibility() == View.VISIBLE);
    }

    protected static void hideScrollView() {
        scrollView.setVisibility(View.GONE);
    }

    public boolean toggleFilter() {
        boolean listenersSet = false;
        // Opening the filter hides the block panel and shows the keyboard; closing it clears the
        // filter text. The return value is true only when it opens.
        if (bottomBar.getVisibility() == View.GONE) {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.requestFocus();
            blockPanel.setVisibility(View.GONE);
            showKeyboard();
            listenersSet = true;
        }
        else {
            bottomBar.setVisibility(View.GONE);
            filterEditText.setText("");
        }

        return listenersSet;
    }

    protected void showGroupInviteDialog() {
        GroupInviteDialog alertDialog = new GroupInviteDialog(this, this, "", Strings.dialogMessage);

        alertDialog.show();

        // The group menu is hidden before the keyboard opens so the dialog is not covered by it.
        setGroupMenuVisible(false);
        showKeyboard();
    }
}
