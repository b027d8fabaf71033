package com.peltadex.android.horizoncalllibrary.layout;

import android.app.LoaderManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.account.Packet;
import com.peltadex.android.horizoncalllibrary.call.CallState;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;
import com.peltadex.android.horizoncalllibrary.db.Message;
import com.peltadex.android.horizoncalllibrary.dialogs.CreditTransferDialog;
import com.peltadex.android.horizoncalllibrary.message.IdGenerator;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.EditTextWithDelete;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.listtask.MessageListTask;
import com.peltadex.android.horizoncalllibrary.upload.DataMessageUploader;

import java.io.File;
import java.util.GregorianCalendar;

/**
 * Chat screen for one contact or group. Nearly all of its state is static, so every instance
 * shares the current contact, group, TTL and views, and the static fields must be set before any
 * send or pick method runs.
 */
public class MessagesActivity extends BaseMessagesActivity implements LoaderManager.LoaderCallbacks, SensorEventListener {

    public static MessagesActivity instance;
    static final String TAG = MessagesActivity.class.getSimpleName();
    String capturedImageName = null;
    public static boolean isGroupChat;
    public static String userId;
    public static String groupName;
    protected static ChatDatabaseHelper databaseHelper;
    protected static ChatDatabaseHelper chatDatabaseHelper;
    protected static SQLiteDatabase writableDatabase;
    protected static String contactNumber;
    protected static int messageTtl;
    protected static boolean isSecureChat;
    protected static String creditTransferTitle;
    protected static GridView optionsGridView;
    protected static GridView mediaGridView;
    protected static ListView messageListView;
    protected static EditText searchEditText;
    protected static Button actionButton;
    protected static LinearLayout inputLayout;
    protected static EditTextWithDelete messageInput;
    protected static EditTextWithDelete searchInput;
    protected static TextView emptyView;
    protected static FrameLayout contentFrame;
    protected static ImageView headerImage;
    protected static TableRow tagRow;
    protected static LinearLayout tagLayout;
    protected static LinearLayout topLayout;
    protected static LinearLayout bottomLayout;
    protected static SearchView searchView;
    protected static SwipeRefreshLayout swipeRefreshLayout;
    protected static LinearLayout sendButton;
    protected static LinearLayout sendMenuButton;
    protected static TextView timedSendLabel;
    protected static TextView untimedSendLabel;
    protected static ImageView imagePreview;
    protected static TextView filePreview;
    protected static TextView ttlLabel;
    protected static LinearLayout optionsLayout;
    protected static TextView titleView;
    protected static ImageView contactImage;
    protected static HorizontalScrollView tagScrollView;
    protected static ToggleButton toggleButton;
    protected static ImageView videoPreview;
    protected static RelativeLayout rootLayout;
    protected static String mediaChooserTitle;
    protected static String videoChooserTitle;
    protected static Button viewContactButton;

    protected static String[] selectedNumbers;

    public void addCurrentContact()
    {
        addToContacts(CallState.instance.getContact(contactNumber), this);
    }

    public void pickImage()
    {
        Intent localIntent = new Intent();
        localIntent.setType("image/*");
        localIntent.setAction("android.intent.action.GET_CONTENT");
        // The current contact is saved to settings before another app takes the foreground, so it
        // is persisted while the picker is shown. Every picker and capture method does this before
        // launching.
        UserSettingsStore.setString(SettingKey.ContactUserext, contactNumber);
        if (MainActivity.isIntentAvailable(localIntent)) {
            // Each picker uses its own request code so the returned result can be told apart.
            // Nothing is launched if no app can handle the intent.
            startActivityForResult(Intent.createChooser(localIntent, Strings.chooseImageTitle), 11007);
        }
    }

    public void deleteChat()
    {
        try
        {
            long l = Session.getChatIdByGroupNumber(contactNumber);
            chatDatabaseHelper = ChatDatabaseHelper.getInstance();
            writableDatabase = chatDatabaseHelper.getWritableDatabase();
            // All messages with this chat's GroupID are removed, and both unread counters are
            // reset to zero. Any exception is logged and skips the refresh.
            String str = "DELETE FROM Messages WHERE GroupID=" + l;
            writableDatabase.execSQL(str);
            Session.updateChatNewTextMessages(l, 0);
            Session.updateChatNewVoicemails(l, 0);
            refreshMessageList();
        }
        catch (Exception localException)
        {
            Session.logError("Session", "DeleteChatFromDb Exception", localException);
        }
    }

    protected void captureImage()
    {
        // A null name is only logged. The capture intent is still built, so the output file's name
        // is the string "null".
        capturedImageName = Packet.createId(".jpeg");
        if (capturedImageName == null) {
            Session.logErrorMessage(TAG, "null filename when creating file name!");
        }
        Intent localIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        localIntent.putExtra("output", Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), capturedImageName)));
        UserSettingsStore.setString(SettingKey.ContactUserext, contactNumber);
        if (MainActivity.isIntentAvailable(localIntent)) {
            startActivityForResult(localIntent, 11001);
        }
    }

    protected void pickImageOrVideo()
    {
        Intent localIntent = new Intent();
        localIntent.setType("image/* video/*");
        localIntent.setAction("android.intent.action.GET_CONTENT");
        UserSettingsStore.setString(SettingKey.ContactUserext, contactNumber);
        if (MainActivity.isIntentAvailable(localIntent)) {
            startActivityForResult(Intent.createChooser(localIntent, mediaChooserTitle), 11002);
        }
    }

    protected void pickVideo()
    {
        Intent localIntent = new Intent();
        localIntent.setType("video/*");
        localIntent.setAction("android.intent.action.GET_CONTENT");
        UserSettingsStore.setString(SettingKey.ContactUserext, contactNumber);
        if (MainActivity.isIntentAvailable(localIntent)) {
            startActivityForResult(Intent.createChooser(localIntent, videoChooserTitle), 11005);
        }
    }

    protected void recordVideo()
    {
        int i = UserSettingsStore.getInt2(SettingKey.VideoRecordingTimeLimit);
        Intent localIntent = new Intent("android.media.action.VIDEO_CAPTURE");
        // A negative setting means no duration limit is passed, so the camera app uses its own
        // default. Zero is still passed on.
        if (i >= 0) {
            localIntent.putExtra("android.intent.extra.durationLimit", i);
        }
        UserSettingsStore.setString(SettingKey.ContactUserext, contactNumber);
        if (MainActivity.isIntentAvailable(localIntent)) {
            startActivityForResult(localIntent, 11004);
        }
    }

    protected void pickFile()
    {
        Intent localIntent = new Intent("android.intent.action.GET_CONTENT");
        localIntent.setType("*/*");
        localIntent.addCategory("android.intent.category.OPENABLE");
        UserSettingsStore.setString(SettingKey.ContactUserext, contactNumber);
        if (MainActivity.isIntentAvailable(localIntent)) {
            startActivityForResult(Intent.createChooser(localIntent, "Select a file to send:"), 11006);
        }
    }

    public void showCallNumberDialog()
    {
        new CallNumberDialog(this, this, MainActivity.pendingCallNumber, MainActivity.pendingCallName).show();
    }

    protected void sendImagePreview()
    {
        if (imagePreview != null && imagePreview.getTag() != null) {
            String str2 = (String)imagePreview.getTag();
            // The extension is taken from the last dot and compared case-insensitively. Only jpg,
            // jpeg, png and mp4 are sent; any other extension shows an error and keeps the
            // preview.
            String extension = str2.substring(str2.lastIndexOf('.'));
            byte b = MessageType.Unknown.getCode();
            String label;
            if ((!extension.equalsIgnoreCase(".jpg")) && (!extension.equalsIgnoreCase(".jpeg")))
            {
                if (extension.equalsIgnoreCase(".png"))
                {
                    b = MessageType.Png.getCode();
                    label = CallUtils.wrapInBrackets(Strings.imageLabel);
                } else {
                    if (!extension.equalsIgnoreCase(".mp4")) {
                        MainActivity.showErrorDialog(this, Strings.unsupportedFileType);
                        return;
                    }
                    b = MessageType.Mp4.getCode();
                    label = CallUtils.wrapInBrackets(Strings.videoLabel);
                }
            } else {
                b = MessageType.Jpeg.getCode();
                label = CallUtils.wrapInBrackets(Strings.imageLabel);
            }
            String str3 = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
            // Group sends use the TTL-aware message type and also give the uploader the sender id
            // and group name. Long.valueOf throws if userId is not numeric.
            if (isGroupChat)
            {
                DbMessageWithTtl msg = new DbMessageWithTtl(contactNumber, 1, label, b, str3, 5, true, str2, "", IdGenerator.nextId(), 0L, false, null, messageTtl);
                // The message is saved locally first, and the returned row id is handed to the
                // upload task, so the local row exists before the upload starts.
                long l = Session.saveMessageToGroup(msg, groupName, isSecureChat);
                DataMessageUploader uploader = new MessageListTask(this, l, msg, msg.getMessageId(), isSecureChat, messageTtl);
                uploader.setSenderId(Long.valueOf(userId));
                uploader.setGroupName(groupName);
                uploader.executeOnPool(new Void[0]);
            }
            else
            {
                Message msg2 = new DbMessage(contactNumber, 1, label, b, str3, 5, true, str2, "", IdGenerator.nextId(), 0L, false, null, messageTtl);
                long l2 = Session.saveMessageToContact(msg2, isSecureChat);
                new MessageListTask(this, l2, msg2, msg2.getMessageId(), isSecureChat, messageTtl).executeOnPool(new Void[0]);
            }
            // The list is refreshed before the preview is cleared, so the new message shows even
            // though its upload runs in the background.
            refreshMessageList();
            clearImagePreview();
        }
    }

    protected void sendVideoPreview()
    {
        if (videoPreview != null && videoPreview.getTag() != null) {
            String str = (String)videoPreview.getTag();
            String timestamp = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
            if (isGroupChat)
            {
                DbMessageWithTtl msg = new DbMessageWithTtl(contactNumber, 1, CallUtils.wrapInBrackets(Strings.videoLabel), MessageType.Mp4.getCode(), timestamp, 5, true, str, "", IdGenerator.nextId(), 0L, false, null, messageTtl);
                long l = Session.saveMessageToGroup(msg, groupName, isSecureChat);
                DataMessageUploader uploader = new MessageListTask(this, l, msg, msg.getMessageId(), isSecureChat, messageTtl);
                uploader.setSenderId(Long.valueOf(userId));
                uploader.setGroupName(groupName);
                uploader.executeOnPool(new Void[0]);
            }
            else
            {
                Message msg2 = new DbMessage(contactNumber, 1, CallUtils.wrapInBrackets(Strings.videoLabel), MessageType.Mp4.getCode(), timestamp, 5, true, str, "", IdGenerator.nextId(), 0L, false, null, messageTtl);
                long l = Session.saveMessageToContact(msg2, isSecureChat);
                new MessageListTask(this, l, msg2, msg2.getMessageId(), isSecureChat, messageTtl).executeOnPool(new Void[0]);
            }
            refreshMessageList();
            clearVideoPreview();
        }
    }

    protected void sendFilePreview()
    {
        if (filePreview != null && filePreview.getTag() != null) {
            String str = (String)filePreview.getTag();
            File localFile = new File(str);
            // The size limit is checked before anything is saved. An oversized file leaves the
            // preview in place and shows an error.
            if (!isFileSizeAllowed(localFile.length()))
            {
                MainActivity.showErrorDialog(this, Strings.fileTooLarge);
                return;
            }
            String timestamp = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
            if (isGroupChat)
            {
                // Files go out as Binary messages whatever their extension. The path in the
                // preview tag becomes the message payload.
                DbMessageWithTtl msg = new DbMessageWithTtl(contactNumber, 1, CallUtils.wrapInBrackets(Strings.fileLabel), MessageType.Binary.getCode(), timestamp, 5, true, str, "", IdGenerator.nextId(), 0L, false, null, messageTtl);
                long l = Session.saveMessageToGroup(msg, groupName, isSecureChat);
                DataMessageUploader uploader = new MessageListTask(this, l, msg, msg.getMessageId(), isSecureChat, messageTtl);
                uploader.setSenderId(Long.valueOf(userId));
                uploader.setGroupName(groupName);
                uploader.executeOnPool(new Void[0]);
            }
            else
            {
                Message msg2 = new DbMessage(contactNumber, 1, CallUtils.wrapInBrackets(Strings.fileLabel), MessageType.Binary.getCode(), timestamp, 5, true, str, "", IdGenerator.nextId(), 0L, false, null, messageTtl);
                long l = Session.saveMessageToContact(msg2, isSecureChat);
                new MessageListTask(this, l, msg2, msg2.getMessageId(), isSecureChat, messageTtl).executeOnPool(new Void[0]);
            }
            clearFilePreview();
        }
    }

    protected void clearImagePreview()
    {
        // Clearing the tag empties the preview, so a later send call does nothing until a new
        // image is set.
        imagePreview.setTag(null);
        imagePreview.setImageBitmap(null);
        imagePreview.setVisibility(8);
    }

    protected void clearVideoPreview()
    {
        videoPreview.setTag(null);
        videoPreview.setImageBitmap(null);
        videoPreview.setVisibility(8);
    }

    public void SendMessage(View paramView)
    {
        // A pending refresh takes priority, and the tap only refreshes the list. Otherwise the
        // message is sent only when every condition holds, including a non-null contact number.
        if (hasPendingRefresh()) {
            refreshMessageList();
        } else if (!Session.isInitialized() && !isBlocked(contactNumber) && contactNumber != null && !isSendBlocked()) {
            sendMessage2();
        }
    }

    protected void clearFilePreview()
    {
        filePreview.setTag(null);
        filePreview.setText("");
        filePreview.setVisibility(8);
    }

    public void showCreditTransferDialog()
    {
        String name = Session.getContactName(contactNumber, true);
        CreditTransferDialog localCreditTransferDialog = new CreditTransferDialog(this, "", creditTransferTitle + name, contactNumber);
        localCreditTransferDialog.setDismissible(true);
        localCreditTransferDialog.show();
        ((InputMethodManager)getSystemService("input_method")).toggleSoftInputFromWindow(messageInput.getApplicationWindowToken(), 2, 0);
    }

    public void pickAttachmentDefault()
    {
        pickAttachment(false);
    }

    public void pickAttachmentAlternate()
    {
        pickAttachment(true);
    }

    public void saveConversationToFile()
    {
        chatDatabaseHelper = ChatDatabaseHelper.getInstance();
        writableDatabase = chatDatabaseHelper.getWritableDatabase();
        // This also matches any group whose Number is '00', and only the first row returned is
        // used. If nothing matches, chatId stays -1, no messages are selected, and an empty file
        // is still written and the toast shown.
        String groupQuery = "SELECT _id FROM Groups WHERE Number=? OR Number='00'";
        Cursor cursor = writableDatabase.rawQuery(groupQuery, new String[] { String.valueOf(contactNumber) });
        int chatId = -1;
        if (cursor != null && cursor.moveToFirst()) {
            chatId = cursor.getInt(0);
        }

        // LIKE '%%' matches every non-null Message. A row whose Message is NULL makes lower()
        // return NULL, the LIKE does not match, and the row is left out of the export.
        String sql = "SELECT * FROM Messages WHERE GroupID=" + chatId + " AND lower(Message) LIKE lower('%%')";
        sql += " ORDER BY _id ASC";
        cursor = writableDatabase.rawQuery(sql, null);
        int messageIndex = cursor.getColumnIndex("Message");
        cursor.getColumnIndex("Type");
        int isSentIndex = cursor.getColumnIndex("Direction");
        int timeStampIndex = cursor.getColumnIndex("Data2");
        int senderNumberIndex = cursor.getColumnIndex("Reference");
        int senderIdIndex = cursor.getColumnIndex("Reference2");
        int count = cursor.getCount();
        // The array is sized from the cursor's row count and filled in order by i. moveToNext from
        // the initial position before the first row visits each row exactly once, so every slot is
        // filled.
        String[] lines = new String[count];
        int i = 0;
        String fileName;
        if (isGroupChat)
            fileName = groupName;
        else
            fileName = Session.getContactName(contactNumber, false);
        boolean isEmail = ViewContactActivity.isEmailContact(contactNumber);
        while (cursor.moveToNext()) {
            boolean b = false;
            String message = cursor.getString(messageIndex);
            int isSent = cursor.getInt(isSentIndex);
            String time = cursor.getString(timeStampIndex);
            cursor.getString(senderNumberIndex);
            String senderId = cursor.getString(senderIdIndex);
            // For email contacts, the Reference2 value is appended after a blank line so the
            // sender can be seen in the export.
            if (isEmail)
                message += "\n\n" + senderId;
            String m;
            // Directions 0 and 2 are received messages; everything else was sent by this user
            if (isSent != 0) {
                if (isSent != 2) {
                    // The run of tabs pushes "Me" lines to the right in the saved text file.
                    // Directions 0 and 2 take the other branches and are labelled with the
                    // sender's or contact's name instead.
                    m = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tMe" + "  [" + time + "]" + "\n\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";
                    m += message + "\n";
                } else {
                    if (isGroupChat)
                        b = true;
                    // In a group, each line is labelled with its own sender. In a one-to-one chat,
                    // the contact's name is used for every received line.
                    if (b)
                        m = Session.getContactName(senderId, false) + "  [" + time + "]" + "\n";
                    else
                        m = Session.getContactName(contactNumber, false) + "  [" + time + "]" + "\n";
                    m += message + "\n";
                }
            } else {
                if (isGroupChat)
                    b = true;
                if (b)
                    m = Session.getContactName(senderId, false) + "  [" + time + "]" + "\n";
                else
                    m = Session.getContactName(contactNumber, false) + "  [" + time + "]" + "\n";
                m += message + "\n";
            }
            lines[i] = m;
            i++;
        }
        // The file is named after the group or contact name plus ".txt". Two chats with the same
        // name write to the same file name.
        fileName += ".txt";
        MediaStorage.writeLinesToFile(fileName, lines);
        MainActivity.showToast(this, StringResourceIds.Text_Conversation_Saved);
    }

    protected void hideMenu()
    {
        setMenuVisible(false);
        // The contact button is re-shown only for contacts that have stored details; it is never
        // hidden here.
        if (ViewContactActivity.hasContactDetails(contactNumber)) {
            viewContactButton.setVisibility(View.VISIBLE);
        }
    }

    public int dpToPx(float dp)
    {
        float f = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int)(0.5F + dp * f);
    }

    protected String getPathFromUri(Uri paramUri)
    {
        String fileName = paramUri.getPath();
        String fileNameTmp = CallUtils.getPathFromUri(this, paramUri);
        if (fileNameTmp != null) {
            fileName = fileNameTmp;
        }
        // Later lookups override earlier ones. On API 19 and above, the media-path result wins
        // when it is non-null; otherwise the helper's result, and finally the raw Uri path, is
        // returned.
        if (Build.VERSION.SDK_INT >= 19)
        {
            fileNameTmp = Session.getMediaPath(this, paramUri);
            if (fileNameTmp != null) {
                fileName = fileNameTmp;
            }
        }
        return fileName;
    }

    protected void sendLocation(double latitude, double longitude, int accuracy, String contactName, boolean uploadMsg)
    {
        String timestamp = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
        byte msgType = MessageType.GpsCoords.getCode();
        // The payload is latitude, longitude and accuracy joined by semicolons, for example
        // "51.5;-0.12;20".
        String gpsCoords = latitude + ";" + longitude + ";" + accuracy;
        // When uploadMsg is false, the location is only stored locally and no upload task is
        // started.
        if (uploadMsg)
        {
            if (isGroupChat)
            {
                // The contact name is stored in the label slot of the message.
                DbMessageWithTtl msg2 = new DbMessageWithTtl(contactNumber, 1, contactName, msgType, timestamp, 5, true, gpsCoords, "", IdGenerator.nextId(), 0L, false, null, messageTtl);
                long l2 = Session.saveMessageToGroup(msg2, groupName, isSecureChat);
                DataMessageUploader uploader2 = new MessageListTask(this, l2, msg2, msg2.getMessageId(), isSecureChat, messageTtl);
                uploader2.setSenderId(Long.valueOf(userId));
                uploader2.setGroupName(groupName);
                uploader2.executeOnPool(new Void[0]);
            }
            else
            {
                Message msg3 = new DbMessage(contactNumber, 1, contactName, msgType, timestamp, 5, true, gpsCoords, "", IdGenerator.nextId(), 0L, false, null, messageTtl);
                long l3 = Session.saveMessageToContact(msg3, isSecureChat);
                new MessageListTask(this, l3, msg3, msg3.getMessageId(), isSecureChat, messageTtl).executeOnPool(new Void[0]);
            }
        }
        else
        {
            if (isGroupChat)
            {
                Session.saveMessageToGroup(new DbMessageWithTtl(contactNumber, 1, contactName, msgType, timestamp, 5, true, gpsCoords, "", IdGenerator.nextId(), 0L, false, null, messageTtl), groupName, isSecureChat);
            }
            else
            {
                Session.saveMessageToContact(new DbMessage(contactNumber, 1, contactName, msgType, timestamp, 4, true, gpsCoords, "", IdGenerator.nextId(), 0L, false, null, messageTtl), isSecureChat);
            }
        }
        refreshMessageList();
    }

    protected void setMessageTtl(int ttl, String paramString)
    {
        // The new TTL applies to every later send from this screen and is also stored for the
        // contact.
        messageTtl = ttl;
        ttlLabel.setText(paramString);
        Session.updateTtlDuration(contactNumber, ttl);
        showTagPanel(false);
        // A positive TTL switches the send controls to the timed style and shows its label. Zero
        // or negative values restore the untimed style.
        if (ttl > 0)
        {
            sendButton.setBackgroundResource(DrawableIds.send_button_timed);
            sendMenuButton.setBackgroundResource(DrawableIds.send_button_menu_timed);
            timedSendLabel.setVisibility(View.VISIBLE);
            untimedSendLabel.setVisibility(View.GONE);
            timedSendLabel.setText(paramString);
            // With empty input, only the menu button is shown. With text, the timed branch leaves
            // the current button visibility unchanged.
            if (messageInput.getText().toString().length() == 0)
            {
                sendButton.setVisibility(View.GONE);
                sendMenuButton.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            sendButton.setBackgroundResource(DrawableIds.send_button);
            sendMenuButton.setBackgroundResource(DrawableIds.send_button_menu);
            timedSendLabel.setVisibility(View.GONE);
            if (messageInput.getText().toString().length() == 0)
            {
                sendButton.setVisibility(View.GONE);
                sendMenuButton.setVisibility(View.VISIBLE);
            }
            else
            {
                // Untimed mode with text in the input shows the plain send button and hides the
                // menu button.
                sendButton.setVisibility(View.VISIBLE);
                sendMenuButton.setVisibility(View.GONE);
            }
        }
    }

}
