/*
 * Turns each row of a chat-message cursor into a list-item view and wires the taps on it. getView
 * moves the cursor to the position and calls buildMessageView. That method reads the row (or, for
 * an encrypted row, its linked DbMessage), inflates a layout chosen by direction, type code and
 * carbon-copy flag, and stores the found sub-views in instance fields; it then fills them in one
 * branch per message type and attaches listener objects that carry the row's values. Helpers such
 * as updateDeliveryStatus, setContactImage and bindAdvertView read those shared view fields, so
 * they only act on the row while that same row is being built. The other methods are the actions
 * behind the listeners: re-sending failed items through list tasks, playing voicemails, the
 * long-press popup menu, deleting, forwarding, copying and opening files, and most of them rely on
 * static state and calls on MessagesActivity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.peltadex.android.horizoncalllibrary.ColorResources;
import com.peltadex.android.horizoncalllibrary.DimenResources;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.asynctask.ContactPhotoTask;
import com.peltadex.android.horizoncalllibrary.voicemail.CallState;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailEntry;
import com.peltadex.android.horizoncalllibrary.message.IdGenerator;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.message3.ExtendedMessage;
import com.peltadex.android.horizoncalllibrary.stickers.StickerItem;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.GifView;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.support.NavButton;
import com.peltadex.android.horizoncalllibrary.listtask.BaseListTask;
import com.peltadex.android.horizoncalllibrary.listtask.DeferredListTask;
import com.peltadex.android.horizoncalllibrary.listtask.MessageListTask;
import com.peltadex.android.horizoncalllibrary.viewprofile.CircleProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * newView returns null and getView is overridden, so rows are built straight from the cursor
 * position rather than through CursorAdapter's own newView and bindView flow.
 */
public class MessageCursorAdapter extends CursorAdapter implements Filterable {

    /**
     * Colour values read in the constructor; being static, they are shared by every adapter
     * instance, and the values of the adapter constructed last are the ones in use. The voicemail
     * branch uses white for incoming play-time text and black for all other directions.
     */
    protected static int whiteColor;
    protected static int blackColor;
    protected static int tabConversationsColor;

    /**
     * Shared avatar that, when non-null, the group branch of buildMessageView applies last to the
     * contact image, with the sender's contact id.
     */
    protected static Bitmap defaultBitmap = null;
    /**
     * Recomputed on each bind from the row's own type code, so it is true only for a plain Jpeg,
     * Png or Mp4 row; an encrypted picture leaves it false and gets its layout from the Encrypted
     * case instead.
     */
    protected boolean isPicture = false;
    protected LayoutInflater inflater = null;
    protected MessagesActivity activity = null;

    protected int maxWidth = 300;

    /**
     * Holds the menu built most recently by showMessageMenu; each long-press menu replaces it.
     */
    protected PopupMenu popupMenu;
    /**
     * These view fields are reassigned by findViewById on every buildMessageView call, so between
     * calls they point into the row that was built last. A layout that lacks an id yields null,
     * which is why some of them are null-checked before use.
     */
    TextView messageView;
    TextView messageCountView;
    ImageView deliveryStatusView;
    TextView detailsView;
    TextView playTimeView;
    LinearLayout lineLayout;
    LinearLayout messageLayout;
    LinearLayout sendMessageLayout;
    LinearLayout playMessageLayout;
    LinearLayout infoLayout;
    LinearLayout imageFrameLayout;
    ImageView goldenLockView;
    ProgressBar sendingProgressBar;
    ProgressBar playbackProgressBar;
    ImageView contactImageView;
    ImageButton pictureButton;
    GifView gifView;
    VideoView videoView;
    ImageView attachmentView;
    ImageView locationView;
    Button loudspeakerButton;
    CircleProgressBar countdownProgressBar;

    /**
     * Passing flag 0 to CursorAdapter registers no content observer and turns off auto-requery, so
     * database changes reach the list only when a new cursor is supplied.
     */
    public MessageCursorAdapter(MessagesActivity messagesActivity, Cursor cursor) {
        super(messagesActivity, cursor, 0);
        activity = messagesActivity;

        // The inflater is resolved once from the activity and reused for every row.
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        blackColor = activity.getResources().getColor(
                ColorResources.Black);
        whiteColor = activity.getResources().getColor(
                ColorResources.White);

        tabConversationsColor = activity.getResources().getColor(
                ColorResources.TabConversations);

    }

    /**
     * Debounce timestamps in elapsedRealtime milliseconds. lastMessageClickTime guards
     * handleMessageClick and lastAdvertClickTime guards playVoiceMessage, and each drops a tap
     * that comes within 1000 ms of its own last accepted tap.
     */
    private long lastAdvertClickTime = 0;
    private long lastMessageClickTime = 0;

    /**
     * Sets the delivery marker of an outgoing row (direction 1 or 3) in the row built last; rows
     * of any other direction, and layouts without the status view, are left untouched. An ack
     * count of 1 shows the delivered icon, more than 1 swaps the icon for the count text,
     * delayedSend shows the sent icon, and -1 shows the recalled icon. For example, ackCount 12
     * hides the icon, shows "12" and widens the count view to at least 20 pixels, while ackCount 0
     * without delayedSend changes nothing.
     */
    private void updateDeliveryStatus(int messageDirection, int messageAckCount, boolean delayedSend) {
        int direction = messageDirection;
        int ackCount = messageAckCount;
        if (deliveryStatusView != null) {
            if (direction == 1 || direction == 3) {
                if (ackCount == 1) {
                    deliveryStatusView.setImageResource(DrawableIds.msg_delivered);
                    messageCountView.setVisibility(View.GONE);
                    // This user-status update runs on every bind of such a row, not just when the
                    // acknowledgement first arrives.
                    Session.updateUserStatus(MessagesActivity.currentNumber, 1);
                } else if (ackCount > 1) {
                    deliveryStatusView.setVisibility(View.GONE);
                    messageCountView.setVisibility(View.VISIBLE);
                    messageCountView.setText("" + String.valueOf(ackCount));
                    if (ackCount > 10) {
                        messageCountView.setMinWidth(20);
                    }
                } else if (delayedSend) {
                    deliveryStatusView.setImageResource(DrawableIds.msg_sent);
                    deliveryStatusView.setVisibility(View.VISIBLE);
                } else if (ackCount == -1) { //recalled message from group message
                    deliveryStatusView.setImageResource(DrawableIds.msg_recalled);
                }
            }
        }
    }

    /**
     * Re-sends a failed message (status 4) when its row is tapped, choosing a list task by type
     * code; taps on rows with any other status do nothing. The whole action runs only while
     * Session.isInitialized() is false. A tap within one second of the last accepted one is
     * dropped: taps at 0, 600 and 1200 ms run the first and third. Only voicemail is handled while
     * sending is blocked.
     */
    final void handleMessageClick(View view, int rowId, String currentNumber, String message,
                                  byte typeCodeSelected, int statusSelected, int direction,
                                  boolean isNew, String reference) {
        byte typeCode;
        int rowIdValue;
        int status;
        String filePath = reference;
        if (!Session.isInitialized()) {
            if (SystemClock.elapsedRealtime() - lastMessageClickTime < 1000) {
                return;
            }
            lastMessageClickTime = SystemClock.elapsedRealtime();
            rowIdValue = rowId;
            String number = currentNumber;
            String text = message;
            status = statusSelected;
            typeCode = typeCodeSelected;
            if (!MessagesActivity.isSendBlocked() || typeCode == MessageType.VoiceMail.getCode()) {
                if (typeCode == MessageType.Text.getCode() || typeCode == MessageType.EmailTo.getCode()) {
                    // Text and outgoing email re-send through DeferredListTask; refreshMessages is
                    // called before the message id is looked up by row id.
                    if (status == 4) {
                        MessagesActivity.refreshMessages();
                        long messageId = Session.getMessageIdFromRowId(rowIdValue);

                        DeferredListTask deferredListTask = new DeferredListTask(activity, MessagesActivity.messageList,
                                rowIdValue, number, text, typeCode, "", messageId, MessagesActivity.hasSecureSession,
                                MessagesActivity.timedMessageSeconds);

                        // In a group the task gets the active contact id as its selected id (-1
                        // when empty; a non-empty value must parse as a long) and the conversation
                        // id as its filter text.
                        if (MessagesActivity.isGroup) {
                            deferredListTask.setSelectedId(StringUtils.isNotEmpty(MessagesActivity.activeContactId)
                                    ? Long.parseLong(MessagesActivity.activeContactId) : -1L);
                            deferredListTask.setFilterText(MessagesActivity.activeConversationId);
                        } else {
                            // For a one-to-one chat whose number is an email address, the address
                            // becomes the footer and the first line of the text becomes the
                            // subtitle; "Hi\nthere" gives "Hi".
                            if (ViewContactActivity.isValidEmail(MessagesActivity.currentNumber)) {
                                deferredListTask.setFooter(MessagesActivity.currentNumber);
                                deferredListTask.setSubtitle((text.split("\n"))[0]);
                            }
                        }
                        deferredListTask.executeSafely();
                    }
                } else if (typeCode == MessageType.Sms.getCode()) {
                    if (status == 4) {
                        MessagesActivity.refreshMessages();
                        // SMS re-sends through BaseListTask, which is given no type code and no
                        // message id.
                        BaseListTask b = new BaseListTask(activity, MessagesActivity.messageList, rowIdValue, number, text, "");
                        b.executeSafely(new Void[0]);
                    }
                } else if (typeCode == MessageType.VoiceMail.getCode()) {
                    // A voicemail is replayed one second after the tap, posted so that the main
                    // thread, which takes the tap, is not held.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        // Only an outgoing voicemail with status 4 is re-sent, and its voicemail
                        // number is read again from the stored row by row id rather than taken
                        // from the tapped reference.
                        public void run() {
                            MessagesActivity.isSendBlocked();

                            //direction 1 = outgoing voicemail
                            //reference contains the voicemail number for that voicemail
                            if (direction == 1) {
                                if (status == 4) {
                                    String voicemailNo = Session.getMessageReference(rowIdValue);

                                    long messageId = Session.getMessageIdFromRowId(rowIdValue);

                                    VoicemailEntry vmEntry = new VoicemailEntry(voicemailNo, CallState.OUTBOUND);

                                    MessagesActivity.sendVoicemailEntry(rowIdValue, voicemailNo, vmEntry, messageId);
                                }
                            }
                        }
                    }, 1000);
                } else if (typeCode == MessageType.Sticker.getCode()) {
                    if (status == 4) {
                        MessagesActivity.refreshMessages();

                        long messageId = Session.getMessageIdFromRowId(rowIdValue);
                        MessageListTask msgListTask = new MessageListTask(activity, MessagesActivity.messageList,
                                rowIdValue, number, text, typeCode, filePath, "", messageId,
                                MessagesActivity.hasSecureSession, MessagesActivity.timedMessageSeconds);

                        if (MessagesActivity.isGroup) {
                            msgListTask.setSenderId(StringUtils.isNotEmpty(MessagesActivity.activeContactId)
                                    ? Long.parseLong(MessagesActivity.activeContactId) : -1L);
                            msgListTask.setGroupName(MessagesActivity.activeConversationId);
                        }
                        // The sticker's name is its folder name joined directly to its file name:
                        // "/data/packs/cats/3.png" yields "cats3.png". The path must split into at
                        // least two parts on "/"; with a single part, index last - 1 is -1 and the
                        // array access throws.
                        String[] pathElements = filePath.split("/");
                        int len = pathElements.length;
                        int last = len - 1;
                        String tail = pathElements[last];
                        String dir = pathElements[last - 1];
                        String fileName = dir + tail;
                        StickerItem si = new StickerItem(fileName);
                        msgListTask.setStickerData(si);
                        msgListTask.executeOnPool();
                    }
                } else if (typeCode == MessageType.Jpeg.getCode() ||
                        typeCode == MessageType.Png.getCode() || typeCode == MessageType.Mp4.getCode() ||
                        typeCode == MessageType.Binary.getCode() || typeCode == MessageType.GpsCoords.getCode()) {

                    if (status == 4) {
                        MessagesActivity.refreshMessages();

                        long messageId = Session.getMessageIdFromRowId(rowIdValue);
                        MessageListTask msgListTask = new MessageListTask(activity, MessagesActivity.messageList,
                                rowIdValue, number, text, typeCode, filePath, "", messageId,
                                MessagesActivity.hasSecureSession, MessagesActivity.timedMessageSeconds);

                        if (MessagesActivity.isGroup) {
                            msgListTask.setSenderId(StringUtils.isNotEmpty(MessagesActivity.activeContactId)
                                    ? Long.parseLong(MessagesActivity.activeContactId) : -1L);
                            msgListTask.setGroupName(MessagesActivity.activeConversationId);
                        }
                        msgListTask.executeOnPool();
                    }
                }
            }
        }
    }

    /**
     * Chooses the background of the send/action layout from the status code: 0 play, 1 delete, 2
     * and 3 recording, 4 and 6 resend. Any other status gives 0, and setBackgroundResource(0)
     * removes the background, so status 5, for example, leaves the action area without one.
     */
    public int getActionIcon(int status, boolean isNew) {
        int icon = 0;

        if (status == 0) {
            icon = DrawableIds.play;
        } else if (status == 1) {
            icon = DrawableIds.delete;
        } else if (status == 2) {
            icon = DrawableIds.recording;
        } else if (status == 3) {
            icon = DrawableIds.recording;
        } else if (status == 4 || status == 6) {
            icon = DrawableIds.resend;
        }

        return icon;
    }

    /**
     * A single shared factory; toSpannable uses it to copy text into a new Spannable so
     * phone-number spans can be attached.
     */
    protected static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    /**
     * Wraps the text in a new Spannable through the shared factory; spans can then be set on the
     * copy.
     */
    public Spannable toSpannable(Context header, CharSequence from) {
        return spannableFactory.newSpannable(from);
    }

    /**
     * HTML-escapes the text and turns each "\n" into "<br/>". For example, "a<b\nc" becomes
     * "a&lt;b<br/>c".
     */
    private static String toHtmlText(String text) {
        return TextUtils.htmlEncode(text).replace("\n", "<br/>");
    }

    /**
     * Builds one row view from the cursor's current row and returns it. It reads the columns,
     * takes the displayed fields from the linked message when the row is Encrypted and its link
     * resolves, inflates a layout by direction and type, and caches the sub-views in the instance
     * fields. It then formats the date line and avatar, attaches listeners, and fills the views in
     * the branch for the displayed type typ. Only a direction outside 0 to 3 reuses the view
     * argument; the other directions inflate a new layout each time. A row with time-to-live left
     * also starts a countdown.
     */
    @SuppressLint("NewApi")
    protected View buildMessageView(Cursor cursor, View view, ViewGroup parent) {
        View vi;

        int idIx = cursor.getColumnIndex("_id");
        int directionIx = cursor.getColumnIndex("Direction");
        int messageIx = cursor.getColumnIndex("Message");
        int typeIx = cursor.getColumnIndex("Type");
        int dateIx = cursor.getColumnIndex("Date");
        int data2Ix = cursor.getColumnIndex("Data2");
        int statusIx = cursor.getColumnIndex("Status");
        int isNewIx = cursor.getColumnIndex("Is_New");
        int referenceIx = cursor.getColumnIndex("Reference");
        int headerIdIx = cursor.getColumnIndex("HeaderId");
        int messageIdIx = cursor.getColumnIndex("MessageId");
        int carbonCopyIx = cursor.getColumnIndex("Is_CarbonCopy");
        int ackCountIx = cursor.getColumnIndex("AckCount");
        int linkedIdIx = cursor.getColumnIndex("LinkID");
        int ttlDurationIx = cursor.getColumnIndex("TTLDuration");
        int ttlTimestampIx = cursor.getColumnIndex("TTLTimeStamp");

        // Reference2 is optional: getColumnIndexOrThrow throws when the column is absent, so the
        // index stays -1 and reference2 remains "". The columns above use getColumnIndex and are
        // read without such a check, so the cursor must contain them.
        int reference2Ix = -1;

        try {
            reference2Ix = cursor.getColumnIndexOrThrow("Reference2");
        } catch (IllegalArgumentException ilex) {
            //ignore, column doesn't exist
        }

        int keyId = cursor.getInt(idIx);
        int status = cursor.getInt(statusIx);
        int ackCount = cursor.getInt(ackCountIx);
        String hash = cursor.getString(linkedIdIx);
        int ttlDuration = cursor.getInt(ttlDurationIx);
        String ttlTimestamp = cursor.getString(ttlTimestampIx);

        // The row's own type code, narrowed to a byte; it picks layouts and is compared with typ,
        // which for a resolved Encrypted row is the linked message's type.
        byte typeCode = (byte) cursor.getInt(typeIx);

        String reference2 = "";
        if (reference2Ix > -1) {
            reference2 = cursor.getString(reference2Ix);
        }
        if (linkedIdIx > -1) {
            hash = cursor.getString(linkedIdIx);
        }

        // Seconds of time-to-live left, from CallUtils.timeDifferenceSeconds on the stored
        // timestamp; no timestamp means 0, and the countdown at the end of this method starts only
        // when the value is above 0.
        int ttlRemaining;
        if (StringUtils.isNotEmpty(ttlTimestamp)) {
            ttlRemaining = CallUtils.timeDifferenceSeconds(ttlTimestamp);
        } else {
            ttlRemaining = 0;
        }

        // LinkID holds a numeric hash that names another stored message: "42" looks up the message
        // with hash 42, while an empty or non-numeric value such as "x1" leaves linkedMessage
        // null.
        DbMessage linkedMessage;
        if (StringUtils.isNotEmpty(hash)) {
            linkedMessage = null;
            try {
                int hashId = Integer.valueOf(hash);
                linkedMessage = Session.getMessageByHash(hashId);
            } catch (NumberFormatException ne) {
                // not a numeric link id, no linked message
            }
        } else {
            linkedMessage = null;
        }

        String message;
        String reference;
        boolean carbonCopyFlag;
        String date_;
        byte typ;
        boolean is_new_;
        int direction;
        long headerId;
        String date2_;

        // an encrypted row shows the content of its linked message
        if (typeCode == MessageType.Encrypted.getCode() && linkedMessage != null) {
            direction = linkedMessage.getDirection();
            message = linkedMessage.getMessage();
            typ = linkedMessage.getType();
            date_ = linkedMessage.getDate();
            date2_ = linkedMessage.getDate2();
            is_new_ = linkedMessage.isNew();
            reference = linkedMessage.getReference();
            linkedMessage.getMessageId();
            headerId = linkedMessage.getHeaderId();
            carbonCopyFlag = linkedMessage.isCarbonCopy();
        } else {
            direction = cursor.getInt(directionIx);
            message = cursor.getString(messageIx);
            typ = (byte) cursor.getInt(typeIx);
            date_ = cursor.getString(dateIx);
            date2_ = cursor.getString(data2Ix);
            is_new_ = CallUtils.intToBoolean(cursor.getInt(isNewIx));
            reference = cursor.getString(referenceIx);
            cursor.getLong(messageIdIx);
            headerId = cursor.getLong(headerIdIx);
            // Any non-zero Is_CarbonCopy counts as set; it switches incoming pictures, voicemails
            // and plain messages to the outgoing-style layouts.
            if (cursor.getInt(carbonCopyIx) == 0) {
                carbonCopyFlag = false;
            } else {
                carbonCopyFlag = true;
            }
        }

        isPicture = (typeCode == MessageType.Jpeg.getCode() || typeCode == MessageType.Png.getCode() || typeCode == MessageType.Mp4.getCode());

        // Direction 0 is treated as incoming and 1 as outgoing; 2 chooses between the SMS-to and
        // SMS-from layouts by the carbon-copy flag, and 3 always uses the SMS-to layout.
        switch (direction) {
            case 0:

                if (isPicture) {
                    if (carbonCopyFlag) {
                        vi = inflater.inflate(
                                LayoutResources.message_picture_to_listitem, parent,
                                false);
                    } else {
                        vi = inflater.inflate(
                                LayoutResources.message_picture_from_listitem, parent,
                                false);
                    }
                } else {
                    if (typeCode == MessageType.VoiceMail.getCode()) {
                        if (carbonCopyFlag) {
                            vi = inflater.inflate(LayoutResources.voicemail_to_listitem,
                                    parent, false);
                        } else {
                            vi = inflater.inflate(LayoutResources.voicemail_from_listitem,
                                    parent, false);
                        }
                    } else if (typeCode == MessageType.GroupManagement.getCode()) {
                        vi = inflater.inflate(LayoutResources.message_invite_listitem,
                                parent, false);
                    } else if (typeCode == MessageType.Sticker.getCode()) {
                        vi = inflater.inflate(
                                LayoutResources.message_sticker_from_listitem, parent, false);
                    } else if (typeCode == MessageType.Advert.getCode()) {
                        vi = inflater.inflate(LayoutResources.advert_messaging, parent, false);
                    } else if (typeCode == MessageType.GroupDetails.getCode() || typ == MessageType.Screenshot.getCode()) {
                        vi = inflater.inflate(LayoutResources.message_group_admin_listitem, parent, false);
                    } else if (typeCode == MessageType.EmailFrom.getCode()) {
                        vi = inflater.inflate(LayoutResources.message_email_from_listitem,
                                parent, false);
                    } else if (typeCode == MessageType.Encrypted.getCode()) {
                        // Encrypted rows choose among their own layouts by the linked type typ;
                        // encrypted pictures reuse the plain picture layouts.
                        if (typ == MessageType.VoiceMail.getCode()) {
                            vi = inflater.inflate(LayoutResources.encrypted_voicemail_from_listitem, parent, false);
                        } else if (typ == MessageType.Giphy.getCode()) {
                            vi = inflater.inflate(LayoutResources.encrypted_giphy_from_listitem, parent, false);
                        } else if (typ == MessageType.Jpeg.getCode() || typ == MessageType.Png.getCode() || typ == MessageType.Mp4.getCode()) {
                            vi = inflater.inflate(LayoutResources.message_picture_from_listitem, parent, false);
                        } else {
                            vi = inflater.inflate(
                                    LayoutResources.message_encrypted_from_listitem, parent, false);
                        }

                    } else if (typeCode == MessageType.Giphy.getCode()) {
                        vi = inflater.inflate(
                                LayoutResources.giphy_from_listitem, parent, false);
                    } else {
                        if (carbonCopyFlag) {
                            vi = inflater.inflate(LayoutResources.message_to_listitem, parent,
                                    false);
                        } else {
                            vi = inflater.inflate(LayoutResources.message_from_listitem,
                                    parent, false);
                        }
                    }
                }
                break;


            case 1:

                // Outgoing rows ignore the carbon-copy flag, and pictures are tested before any
                // other type.
                if (isPicture) {
                    vi = inflater.inflate(LayoutResources.message_picture_to_listitem, parent,
                            false);

                } else {

                    if (typeCode == MessageType.Sticker.getCode()) {
                        vi = inflater.inflate(LayoutResources.message_sticker_to_listitem,
                                parent, false);
                    } else if (typeCode == MessageType.VoiceMail.getCode()) {
                        vi = inflater.inflate(LayoutResources.voicemail_to_listitem, parent,
                                false);
                    } else if (typeCode == MessageType.GroupDetails.getCode()) {
                        vi = inflater.inflate(LayoutResources.message_group_admin_listitem, parent, false);
                    } else if (typeCode == MessageType.EmailTo.getCode()) {
                        vi = inflater
                                .inflate(LayoutResources.message_email_to_listitem, parent, false);
                    } else if (typeCode == MessageType.Sms.getCode()) {
                        vi = inflater
                                .inflate(LayoutResources.message_sms_to_listitem, parent, false);
                    } else if (typeCode == MessageType.Encrypted.getCode()) {
                        if (typ == MessageType.VoiceMail.getCode()) {
                            vi = inflater.inflate(LayoutResources.encrypted_voicemail_to_listitem, parent, false);
                        } else if (typ == MessageType.Giphy.getCode()) {
                            vi = inflater.inflate(LayoutResources.encrypted_giphy_to_listitem, parent, false);
                        } else if (typ == MessageType.Jpeg.getCode() || typ == MessageType.Png.getCode() || typ == MessageType.Mp4.getCode()) {
                            vi = inflater.inflate(LayoutResources.message_picture_to_listitem, parent, false);
                        } else {
                            vi = inflater.inflate(
                                    LayoutResources.message_encrypted_to_listitem, parent, false);
                        }
                    } else if (typeCode == MessageType.Giphy.getCode()) {
                        vi = inflater.inflate(LayoutResources.giphy_to_listitem, parent, false);

                    } else {
                        vi = inflater.inflate(LayoutResources.message_to_listitem, parent,
                                false);
                    }
                }
                break;
            case 2:
                if (carbonCopyFlag) {
                    vi = inflater.inflate(LayoutResources.message_sms_to_listitem, parent,
                            false);
                } else {
                    vi = inflater.inflate(LayoutResources.message_sms_from_listitem, parent,
                            false);
                }
                break;

            case 3:
                vi = inflater
                        .inflate(LayoutResources.message_sms_to_listitem, parent, false);
                break;

            // Only here is the passed-in view reused; bindView passes its view and getView its
            // convertView, and the lookups below need it to be non-null.
            default:
                vi = view;
                break;
        }

        // Lookups by id in the row just inflated; ids that the chosen layout lacks come back null.
        // The fields used below without a null check (the message, line, send and play layouts,
        // the message view, both progress bars, the picture button, the video view and the
        // attachment view) must exist in every row layout.
        messageLayout = (LinearLayout) vi
                .findViewById(ViewIds.linearLayoutMessage);
        lineLayout = (LinearLayout) vi
                .findViewById(ViewIds.linearLayoutLine);
        sendMessageLayout = (LinearLayout) vi
                .findViewById(ViewIds.linearLayoutSendMessage);
        playMessageLayout = (LinearLayout) vi
                .findViewById(ViewIds.linearLayoutPlayMessage);
        infoLayout = (LinearLayout) vi
                .findViewById(ViewIds.linearLayoutInfo);
        messageView = (TextView) vi
                .findViewById(ViewIds.textViewMessage);
        messageCountView = (TextView) vi
                .findViewById(ViewIds.textViewMessageCount);
        deliveryStatusView = (ImageView) vi
                .findViewById(ViewIds.imageViewDeliveryStatus);
        sendingProgressBar = (ProgressBar) vi
                .findViewById(ViewIds.progressBarSending);
        playbackProgressBar = (ProgressBar) vi
                .findViewById(ViewIds.progressBarPlayback);
        detailsView = (TextView) vi
                .findViewById(ViewIds.textViewDetails);
        contactImageView = (ImageView) vi
                .findViewById(ViewIds.imageViewContact);
        pictureButton = (ImageButton) vi
                .findViewById(ViewIds.imageButtonPicture);
        gifView = (GifView) vi
                .findViewById(ViewIds.gifViewImage);

        videoView = (VideoView) vi
                .findViewById(ViewIds.videoViewVideo);
        playTimeView = (TextView) vi
                .findViewById(ViewIds.textViewPlayTime);
        attachmentView = (ImageView) vi
                .findViewById(ViewIds.imageViewAttachment);
        locationView = (ImageView) vi
                .findViewById(ViewIds.imageViewLocation);
        loudspeakerButton = (Button) vi.findViewById(ViewIds.buttonLoudspeaker);
        countdownProgressBar = (CircleProgressBar) vi.findViewById(ViewIds.progressBarCountdown);
        imageFrameLayout = (LinearLayout) vi.findViewById(ViewIds.linearLayoutImageFrame);
        goldenLockView = (ImageView) vi.findViewById(ViewIds.imageViewGoldenLock);

        // Playback progress runs on a 0 to 100 scale, so a progress of 50 fills half the bar.
        playbackProgressBar.setMax(100);
        // The whole row gets a MessagesButtonClickListener bound to this adapter, in addition to
        // the per-part listeners set further down.
        vi.setOnClickListener(new MessagesButtonClickListener(this));

        // The countdown ring appears only for rows with a positive TTLDuration; layouts without
        // the ring are skipped.
        if (countdownProgressBar != null) {
            if (ttlDuration > 0) {
                countdownProgressBar.setVisibility(View.VISIBLE);
            } else {
                countdownProgressBar.setVisibility(View.GONE);
            }
        }
        // The chat's number is read once here and passed into the listeners below.
        String currentNumber = MessagesActivity.currentNumber;
        sendingProgressBar.setVisibility(View.GONE);

        Spannable span;

        // Text of every type except Binary becomes a Spannable with clickable phone numbers;
        // Binary rows and rows with no text get an empty span.
        if (message != null && typ != MessageType.Binary.getCode()) {

            span = toSpannable(activity, message);

            // make phone numbers in the text clickable
            Matcher matcher = Pattern.compile(phonePattern).matcher(
                    message);
            // Each match of phonePattern gets a PhoneNumberSpan over the same characters. In "call
            // +1 555-0100 now" the match is "+1 555-0100", because the middle part gives back the
            // last digits so the final digit group can match.
            while (matcher.find()) {
                final String tel = message.substring(matcher.start(),
                        matcher.end());
                span.setSpan(
                        new PhoneNumberSpan(this, tel),
                        matcher.start(),
                        matcher.end(),
                        span.getSpanFlags(matcher));
            }
            // LinkMovementMethod makes the spans respond to taps. TextView applies an auto-link
            // mask when text is next set, which happens in the type branches below, so web, email
            // and map addresses are linked at that point.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
        } else {
            span = new SpannableStringBuilder("");
        }

        // Both Date objects are handed to the formatters and their times compared below; two falls
        // back to one when the row has no header id (0).
        Date o1 = new Date();
        Date o2 = new Date();
        final String one = MessagesActivity.formatDateRange(date_, date2_, o1);

        final String two;
        if (headerId == 0) {
            two = one;
        } else {
            two = MessagesActivity.formatTimestamp(headerId, o2);
        }

        int sendReceivedDelta = UserSettingsStore.getInt(SettingKey.SendReceivedDelta);

        boolean oneMuchBefore;
        boolean differentDay;

        // oneMuchBefore is true when o1's time is earlier than o2's; differentDay, from
        // MessagesActivity.isSameDay, picks the incoming details format below.
        oneMuchBefore = o1.getTime() < o2.getTime();

        differentDay = !MessagesActivity.isSameDay(o1, o2);
        if (o1.getTime() - o2.getTime() <= sendReceivedDelta && oneMuchBefore) {
            // no adjustment is made for this case
        }

        String one_;
        // Incoming rows on the same day show both strings, so one "A" and two "B" give "A (B)"; on
        // different days only two is shown. Outgoing rows show one with a leading space.
        if (direction == 0) { // incoming
            if (differentDay) {

                one_ = two;
            } else {
                one_ = one + " (" + two + ")";
            }
        } else { // outgoing
            one_ = " " + one;
        }

        // details

        if (detailsView != null) {
            detailsView.setText(one_);
        }

        // Avatar and sender name are set only for directions 0 and 2; other rows keep whatever the
        // layout shows in the contact image.
        if (direction == 0 || direction == 2) {

            // incoming / sms in
            int regionCode = UserSettingsStore.getInt(SettingKey.CountryCode);
            String servicesAlt1 = "00" + regionCode + "9991767";
            String servicesAlt2 = "00" + regionCode + "9991";
            String servicesAlt3a = "+" + regionCode + "9991777";
            String servicesAlt3b = "00" + regionCode + "9991777";


            // The narrower numbers must be tested first, because any number starting with
            // "009991767" also starts with "009991" and would otherwise get the avatar of the
            // broader branch. Each of these avatar bitmaps is decoded once and cached in a static
            // field on MessagesActivity.
            if (MessagesActivity.currentNumber.startsWith("009991767") ||
                    MessagesActivity.currentNumber.startsWith(servicesAlt1) ||
                    MessagesActivity.currentNumber.equals("9991777") ||
                    MessagesActivity.currentNumber.equals("009991777") ||
                    MessagesActivity.currentNumber.equals("+9991777") ||
                    MessagesActivity.currentNumber.equals(servicesAlt3a) ||
                    MessagesActivity.currentNumber.equals(servicesAlt3b)) {
                if (MessagesActivity.selectedAvatar == null) {
                    MessagesActivity.selectedAvatar = BitmapFactory.decodeResource(
                            activity.getResources(), DrawableIds.customer_service_avatar);
                }
                // Contact id -1 means setContactImage starts no photo lookup, so the cached bitmap
                // stays in place.
                setContactImage(MessagesActivity.selectedAvatar, -1L);
            } else if (MessagesActivity.currentNumber.startsWith("009991") ||
                    MessagesActivity.currentNumber.startsWith(servicesAlt2)) {
                if (MessagesActivity.groupAvatar == null) {
                    Bitmap appUserBitmap = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.icon_app_user);
                    MessagesActivity.groupAvatar = Session.createRoundedBitmap(appUserBitmap);
                }
                setContactImage(MessagesActivity.groupAvatar, -1L);
            }
            contactImageView.setVisibility(View.VISIBLE);
            // In a group the sender is Reference2; rows without it skip all sender naming and
            // avatar work.
            if (MessagesActivity.isGroup) {
                if (StringUtils.isNotEmpty(reference2)) {
                    Long contactId = Session.getContactIdByNumber(reference2);
                    // For a chat number that Session.isSpecialNumber accepts, the prefix is the
                    // conversation id. Otherwise it is the sender's contact name, unless that name
                    // begins with "999" or "+999", in which case only the time text is shown.
                    if (Session.isSpecialNumber(MessagesActivity.currentNumber)) {
                        detailsView.setText(MessagesActivity.activeConversationId + " - " + one_);
                    } else {
                        String contactName = Session.getContactName(reference2, false);
                        if (contactName.startsWith("999") || contactName.startsWith("+999")) {
                            detailsView.setText(one_);
                        } else {
                            contactName = Session.getContactName(reference2, false);
                            detailsView.setText(contactName + " - " + one_);
                            // The name-based avatar is set first and may be replaced by the
                            // profile picture or defaultBitmap below; the last setContactImage
                            // call wins.
                            setContactImage(Session.getAvatarForNumber(contactName), contactId);
                        }
                    }
                    // GroupDetails and Screenshot rows do not load the sender's profile picture.
                    if (typ != MessageType.GroupDetails.getCode() && typ != MessageType.Screenshot.getCode()) {
                        String contactId_ = MessagesActivity.findContactId(activity, reference2);
                        long lContactId = -1L;

                        // A contact id that does not parse is logged and left at -1, so no
                        // phone-book photo task is started for it.
                        try {
                            lContactId = Long.parseLong(contactId_);
                        } catch (NumberFormatException ne) {
                            Session.logError(MessagesActivity.logTag, "Invalid Contact ID", ne);
                        }


                        boolean appearInPhoneBook = true, displayPhoneBook = true;

                        Bitmap bitmap = null;

                        if (StringUtils.isNotEmpty(reference2)) {

                            // The profile picture is keyed by Session.userHost(reference2) parsed
                            // as a long; any failure, including a non-numeric host, is logged and
                            // leaves bitmap null.
                            try {
                                bitmap = Session.loadProfilePicture(activity, Long.parseLong(Session.userHost(reference2)));
                            } catch (Exception e) {
                                Session.logError(MessagesActivity.logTag, "Error loading contacts picture for " + Session.userHost(reference2));
                            }
                        }

                        if (bitmap == null) {
                            Session.loadProfileBitmapDefault(activity, lContactId, appearInPhoneBook, displayPhoneBook);
                        } else {
                            // The sender's profile picture; a phone-book photo comes through setContactImage above.
                            setContactImage(Session.createRoundedBitmap(bitmap), lContactId);
                        }
                    }

                    // Applied after the profile picture, so a non-null shared defaultBitmap
                    // overrides it for every group sender that has a Reference2.
                    if (defaultBitmap != null) {
                        setContactImage(defaultBitmap, contactId);
                    } else {
                        if (!MessagesActivity.isGroup) {
                            Bitmap drawable = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.default_avatar);
                            setContactImage(Session.createRoundedBitmap(drawable), contactId);
                        }
                    }
                    contactImageView.setVisibility(View.VISIBLE);
                }
            } else {
                // One-to-one chat: the avatar comes from the profile picture for the chat number,
                // else from the phone-book default bitmap, else from an avatar generated from the
                // contact name shown in the activity, which is also kept in
                // MessagesActivity.defaultAvatar.
                String contactId_ = MessagesActivity.findContactId(activity, MessagesActivity.currentNumber);
                long lContactId = -1L;

                try {
                    lContactId = Long.parseLong(contactId_);
                } catch (NumberFormatException ne) {
                    Session.logError(MessagesActivity.logTag, "Invalid Contact ID", ne);
                }


                boolean appearInPhoneBook = true, displayPhoneBook = true;

                Bitmap bitmap = null;

                if (StringUtils.isNotEmpty(MessagesActivity.currentNumber)) {

                    try {
                        // The whole chat number is parsed as a long; a number with letters, or an
                        // email address, fails here, is logged, and falls back to the phone-book
                        // bitmap.
                        bitmap = Session.loadProfilePicture(activity, Long.parseLong(MessagesActivity.currentNumber));
                    } catch (Exception e) {
                        Session.logError(MessagesActivity.logTag, "Error loading contacts picture for " + Session.userHost(MessagesActivity.currentNumber));
                    }
                }

                if (bitmap == null) {
                    bitmap = Session.loadProfileBitmapDefault(activity, lContactId, appearInPhoneBook, displayPhoneBook);
                }

                if (bitmap != null) {
                    setContactImage(Session.createRoundedBitmap(bitmap), lContactId);
                } else {
                    MessagesActivity.defaultAvatar = Session.getAvatarForNumber(MessagesActivity.contactNameText.getText().toString());
                    setContactImage(MessagesActivity.defaultAvatar, lContactId);
                }

                contactImageView.setVisibility(View.VISIBLE);
            }
        }

        // Every listener is a new object holding this row's values as they were at bind time, so a
        // tap acts on those captured values and does not re-read the cursor.
        messageLayout.setOnClickListener(new MessageClickListener2(this, keyId, currentNumber, typ, status, direction, is_new_));
        new CopyOrDeleteListener(this, keyId, is_new_, message);
        sendMessageLayout.setOnClickListener(new ItemClickListener2(this, keyId, currentNumber, message, typ, status, direction, is_new_, reference));
        messageView.setOnClickListener(new ParentClickListener(this, keyId, currentNumber, message, typ, status, direction, is_new_, reference));
        lineLayout.setOnLongClickListener(new ItemLongClickActionListener(this, keyId, message, is_new_, typ, direction, reference2, reference, typeCode));
        messageView.setOnLongClickListener(new ItemLongClickCopyListener(this, keyId, message, is_new_, typ, direction, reference2, reference, typeCode));
        sendMessageLayout.setOnLongClickListener(new ItemLongClickMenuConsumeListener(this, keyId, message, is_new_, typ, direction, reference2, reference, typeCode));
        playMessageLayout.setOnClickListener(new MessageTextClickListener(this, direction, keyId, reference, is_new_, status));
        playMessageLayout.setOnLongClickListener(new ItemLongClickMenuListener(this, keyId, message, is_new_, typ, direction, reference2, reference, typeCode));
        pictureButton.setOnLongClickListener(new ItemLongClickSelectListener(this, keyId, message, is_new_, typ, direction, reference2, reference, typeCode));

        // Layouts without a GifView return null for it, so the listener is set only when one
        // exists.
        if (gifView != null) {
            gifView.setOnLongClickListener(new MessageLongClickListener(this, keyId, message, is_new_, typ, direction, reference2, reference, typeCode));
        }

        videoView.setOnLongClickListener(new RecordLongClickListener2(this, keyId, message, is_new_, typ, direction, reference2, reference, typeCode));

        //routines which change based on directions...
        attachmentView.setVisibility(View.GONE);

        if (typ == MessageType.Text.getCode() || typ == MessageType.Sms.getCode()) {

            pictureButton.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            sendMessageLayout.setVisibility(View.GONE);

            sendMessageLayout.setBackgroundResource(getActionIcon(status, is_new_));
            // The text is shown as it is, with its line breaks and its tappable PhoneNumberSpans.
            messageView.setText(span);

            // The sent icon is used only for a row with no acknowledgements and status 0.
            boolean shouldSend = ackCount == 0 && status == 0;
            updateDeliveryStatus(direction, ackCount, shouldSend);

            // Status 5 shows the sending spinner and hides the marker; 4 or 6 with no
            // acknowledgement shows the resend control; 9 replaces the marker with the undelivered
            // icon after updateDeliveryStatus has run; anything else hides the action area. For
            // example, status 4 with ackCount 2 on an outgoing row shows the count badge and no
            // resend control.
            if (status == 5) {
                sendingProgressBar.setVisibility(View.VISIBLE);
                deliveryStatusView.setVisibility(View.GONE);
            } else if ((status == 4 || status == 6) && ackCount == 0) {
                sendMessageLayout.setVisibility(View.VISIBLE);
            } else if (status == 9) {
                deliveryStatusView.setImageResource(DrawableIds.msg_undelivered);
            } else {
                sendMessageLayout.setVisibility(View.GONE);
            }
        } else if (typ == MessageType.Encrypted.getCode()) {

            // Encrypted rows get the same status controls as text, then replace the text with the
            // linked message.
            pictureButton.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            sendMessageLayout.setVisibility(View.GONE);
            sendMessageLayout.setBackgroundResource(getActionIcon(status, is_new_));
            messageView.setText(span);

            boolean shouldSend = ackCount == 0 && status == 0;
            updateDeliveryStatus(direction, ackCount, shouldSend);

            if (status == 5) {
                sendingProgressBar.setVisibility(View.VISIBLE);
                deliveryStatusView.setVisibility(View.GONE);
            } else if ((status == 4 || status == 6) && ackCount == 0) {
                sendMessageLayout.setVisibility(View.VISIBLE);
            } else if (status == 9) {
                deliveryStatusView.setImageResource(DrawableIds.msg_undelivered);
            } else {
                sendMessageLayout.setVisibility(View.GONE);
            }
            // The linked text is HTML-escaped and parsed back, so markup shows literally and line
            // breaks survive. Without a linked message the row is deleted from the store and the
            // list refreshed, so it disappears on the next load.
            try {
                if (linkedMessage != null) {

                    messageView.setText(Html.fromHtml(toHtmlText(linkedMessage.getMessage())));
                } else {

                    Session.deleteMessageById((long) keyId);
                    MessagesActivity.refreshMessages();
                }
            } catch (NumberFormatException ne) {
                Session.logError(MessagesActivity.logTag, "Invalid hashCode reference", ne);
            }

        } else if (typ == MessageType.VoiceMail.getCode()) {

            // Voicemail rows hide the avatar. callWithOutDetailsLayout is used without a null
            // check, and recordingLayout is used whenever the status is 0, 4 or 5, so voicemail
            // layouts must contain both.
            contactImageView.setVisibility(View.GONE);

            LinearLayout recordingLayout = (LinearLayout) vi
                    .findViewById(ViewIds.linearLayoutRecording);
            LinearLayout callWithOutDetailsLayout = (LinearLayout) vi.findViewById(ViewIds.linearLayoutFullWidthMessageItem);
            vi.findViewById(ViewIds.linearLayoutLine);

            callWithOutDetailsLayout.setOnClickListener(new ItemClickListener3(this, keyId, currentNumber, message, typ, status, direction, is_new_, reference2));

            CallState outbound = CallState.OUTBOUND;
            // Direction 0 reads the voicemail as inbound; every other direction reads it as
            // outbound.
            CallState state = direction == 0 ? CallState.INBOUND : outbound;

            // The voicemail number stored for this row is preferred; the row's Reference column is
            // the fallback when none is stored.
            String numberVM = Session.getMessageReference(keyId);

            if (numberVM == null) {
                numberVM = reference;
            }

            VoicemailEntry vmEntry = new VoicemailEntry(numberVM, state);

            messageView.setVisibility(View.GONE);

            // Unlike text, a voicemail uses status 7 with no acknowledgements for the sent icon.
            boolean shouldSend = ackCount == 0 && status == 7;
            updateDeliveryStatus(direction, ackCount, shouldSend);

            playTimeView.setText(MessagesActivity.formatSeconds(vmEntry.getDuration()));

            if (direction == 0) {
                playTimeView.setTextColor(MessageCursorAdapter.whiteColor);
            } else {
                playTimeView.setTextColor(MessageCursorAdapter.blackColor);
            }

            loudspeakerButton.setOnClickListener(new LoudspeakerToggleListener(this));

            // Status 0 shows the play control; 4 adds the send control with the send background; 5
            // shows the sending spinner. Other statuses leave these views as the layout inflates
            // them.
            if (status == 0) {
                recordingLayout.setVisibility(View.GONE);
                playTimeView.setVisibility(View.VISIBLE);
                playTimeView.setText(MessagesActivity.formatSeconds(vmEntry.getDuration()));
                playMessageLayout
                        .setBackgroundResource(DrawableIds.play);
                playMessageLayout.setVisibility(View.VISIBLE);
                sendMessageLayout.setVisibility(View.GONE);
                playbackProgressBar.setVisibility(View.VISIBLE);
                loudspeakerButton.setVisibility(View.GONE);
                detailsView.setVisibility(View.VISIBLE);
            } else if (status == 4) {
                recordingLayout.setVisibility(View.GONE);
                playTimeView.setVisibility(View.VISIBLE);
                playTimeView.setText(MessagesActivity.formatSeconds(vmEntry.getDuration()));
                playMessageLayout
                        .setBackgroundResource(DrawableIds.play);
                playMessageLayout.setVisibility(View.VISIBLE);
                sendMessageLayout
                        .setBackgroundResource(DrawableIds.send);
                sendMessageLayout.setVisibility(View.VISIBLE);
                playbackProgressBar.setVisibility(View.VISIBLE);
                loudspeakerButton.setVisibility(View.GONE);
            } else if (status == 5) {
                recordingLayout.setVisibility(View.GONE);
                sendingProgressBar.setVisibility(View.VISIBLE);
                deliveryStatusView.setVisibility(View.GONE);
                playTimeView.setVisibility(View.VISIBLE);
                playTimeView.setText(MessagesActivity.formatSeconds(vmEntry.getDuration()));
                playMessageLayout.setBackgroundResource(DrawableIds.play);
                playMessageLayout.setVisibility(View.VISIBLE);
                playbackProgressBar.setVisibility(View.VISIBLE);
                detailsView.setVisibility(View.VISIBLE);
            }
            messageView.setText(span);

        } else if (typ == MessageType.Sticker.getCode()) {

            // Stickers: with no path a placeholder is shown; with a path but no file, the
            // placeholder is shown and a ProgressTask fetches the sticker by the last two path
            // parts; with the file present its thumbnail is loaded, and a "url" in its stored JSON
            // turns the sticker into a link.
            sendMessageLayout.setVisibility(View.GONE);
            boolean shouldSend = ackCount == 0 && (status == 7 || status == 0);
            updateDeliveryStatus(direction, ackCount, shouldSend);

            if (reference == null) {
                pictureButton.setBackground(MessagesActivity.noStickerDrawable);
            } else if (!new File(reference).exists()) {
                pictureButton.setBackground(MessagesActivity.noStickerDrawable);
                try {
                    String partialPath = StickerItem.lastTwoPathParts(reference);
                    ProgressTask sdt = new ProgressTask(this, activity, partialPath, sendingProgressBar, false);
                    sdt.executeSafely(new String[0]);
                } catch (Exception ex) {
                    Session.logError(MessagesActivity.logTag, "Unable to retrieve sticker", ex);
                }
            } else {
                try {

                    String partialPath = StickerItem.lastTwoPathParts(reference);
                    String jsonString = Session.getStickerJson(StickerItem.prefixOf(partialPath),
                            StickerItem.suffixOf(partialPath));
                    JSONObject jsonObject = new JSONObject(jsonString);

                    // A sticker whose JSON has no "url" key, or whose JSON fails to parse, gets no
                    // click listener.
                    if (jsonObject.has("url")) {
                        final String URL = jsonObject.getString("url");
                        pictureButton.setOnClickListener(new StickerLinkClickListener(this, URL));
                    }
                } catch (Exception ex) {
                    // a sticker without readable link data is shown without a link
                }

                pictureButton.setVisibility(View.VISIBLE);
                sendMessageLayout.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                // The tag is "R" joined to the Random object's own toString (class name and hash
                // code), not to a drawn number; each bind sets a new tag on the button.
                String tag1 = "R" + new Random(System.currentTimeMillis());
                pictureButton.setTag(tag1);
                // The thumbnail task fills the button at the chat bubble width, and the button is
                // sized as a square of that width.
                ThumbnailLoadTask imageLoadTask = new ThumbnailLoadTask(this, pictureButton, MessagesActivity.chatBubbleWidth);
                imageLoadTask.executeSafely(new String[]{reference});
                LinearLayout.LayoutParams layoutParams;
                layoutParams = new LinearLayout.LayoutParams(MessagesActivity.chatBubbleWidth, MessagesActivity.chatBubbleWidth);
                pictureButton.setLayoutParams(layoutParams);
                sendMessageLayout
                        .setBackgroundResource(getActionIcon(status, is_new_));
                if (status == 5) {
                    sendingProgressBar.setVisibility(View.VISIBLE);
                    deliveryStatusView.setVisibility(View.GONE);
                } else if (status == 4 || status == 6) {
                    sendMessageLayout.setVisibility(View.VISIBLE);
                } else {
                    sendMessageLayout.setVisibility(View.GONE);
                }


            }

        } else if (typ == MessageType.Jpeg.getCode() || typ == MessageType.Png.getCode()) {

            // Pictures: a null or missing file shows a not-found text built from labels, and
            // string joining writes "null" in place of the path when there is none. Otherwise the
            // thumbnail is loaded and the button sized to the image's aspect ratio.
            sendMessageLayout.setVisibility(View.GONE);
            updateDeliveryStatus(direction, ackCount, ackCount == 0 && (status == 7 || status == 0));

            if (reference == null) {

                String notFound = MessagesActivity.imageLabel + " " + reference + " " + MessagesActivity.errorNotFoundLabel;

                messageView.setText(notFound);
                messageView.setVisibility(View.VISIBLE);
            } else if (!new File(reference).exists()) {

                String notFound = MessagesActivity.imageLabel + " " + reference + " " + MessagesActivity.errorNotFoundLabel;

                messageView.setText(notFound);
                messageView.setVisibility(View.VISIBLE);
            } else {

                pictureButton.setVisibility(View.VISIBLE);

                sendMessageLayout.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                String tag1 = "R" + new Random(System.currentTimeMillis());
                pictureButton.setTag(tag1);
                ThumbnailLoadTask imageLoadTask = new ThumbnailLoadTask(this, pictureButton, MessagesActivity.chatBubbleWidth);
                imageLoadTask.executeSafely(new String[]{reference});

                // inJustDecodeBounds reads only the image size, without allocating pixels. For an
                // image 800 wide and 600 high and a 300 pixel bubble, the ratio is 0.75 and the
                // height 225. If decoding fails, both sizes are -1, the ratio is 1, and the button
                // becomes a square.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(reference, options);

                int imageHeight = options.outHeight;
                int imageWidth = options.outWidth;

                float ratio = ((float) imageHeight / imageWidth);

                int height = (int) (ratio * MessagesActivity.chatBubbleWidth);

                FrameLayout.LayoutParams layoutParams;
                layoutParams = new FrameLayout.LayoutParams(MessagesActivity.chatBubbleWidth, height);
                pictureButton.setLayoutParams(layoutParams);


                pictureButton.setOnClickListener(new ImageViewerClickListener(this, reference, message));

                // A caption is shown only when the text is non-empty and is not the bracketed
                // default caption; otherwise the frame's background is removed. The text must not
                // be null here.
                if (!message.isEmpty() && !message.equals(CallUtils.wrapInBrackets(Strings.pictureDefaultCaption))) {
                    messageView.setText(message);
                    messageView.setVisibility(View.VISIBLE);
                } else {
                    imageFrameLayout.setBackground(null);
                }

                sendMessageLayout
                        .setBackgroundResource(getActionIcon(status, is_new_));

                if (status == 5) {
                    sendingProgressBar.setVisibility(View.VISIBLE);
                    deliveryStatusView.setVisibility(View.GONE);
                } else if (status == 4 || status == 6) {
                    sendMessageLayout.setVisibility(View.VISIBLE);
                } else {
                    sendMessageLayout.setVisibility(View.GONE);
                }
            }
            // The lock mark follows the chat's secure-session flag, whether or not the file was
            // found.
            if (MessagesActivity.hasSecureSession) {
                goldenLockView.setVisibility(View.VISIBLE);
            }
        } else if (typ == MessageType.Mp4.getCode()) {

            // Videos: Reference holds the incoming file path and, after a ";", the outgoing one,
            // so "in.mp4;out.mp4" gives inFile "in.mp4" and outFile "out.mp4". Incoming rows play
            // inFile and outgoing rows play outFile, while the existence check and thumbnail use
            // inFile.
            sendMessageLayout.setVisibility(View.GONE);
            boolean shouldSend = ackCount == 0 && status == 7;
            updateDeliveryStatus(direction, ackCount, shouldSend);

            if (reference == null) {
                String notFound = MessagesActivity.imageLabel + " " + reference + " " + MessagesActivity.errorNotFoundLabel;
                messageView.setText(notFound);
            } else {

                String refs[] = reference.split(";");

                String inFile = null;
                String outFile = null;

                // An empty Reference splits into one empty part, so inFile is "" and the existence
                // check fails, showing the not-found text.
                if (refs.length > 0) {
                    inFile = refs[0];

                    if (refs.length > 1) {
                        outFile = refs[1];
                    }
                }

                if (!new File(inFile).exists()) {
                    String notFound = MessagesActivity.videoLabel + " " + inFile + " " + MessagesActivity.errorNotFoundLabel;

                    messageView.setText(notFound);
                    messageView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    pictureButton.setVisibility(View.GONE);
                } else {

                    videoView.setVisibility(View.GONE);

                    pictureButton.setVisibility(View.VISIBLE);
                    // The thumbnail sets the button size: for a 640 by 480 frame the ratio is
                    // about 1.33, and a 300 pixel bubble gets a height of 225. When no thumbnail
                    // can be made, the button keeps its layout size and shows no image.
                    Bitmap thumb = ThumbnailUtils.createVideoThumbnail(inFile, MediaStore.Images.Thumbnails.MINI_KIND);

                    if (thumb != null) {
                        pictureButton.setImageBitmap(thumb);

                        float ratio = ((float) thumb.getWidth() / thumb.getHeight());

                        FrameLayout.LayoutParams layoutParams;
                        layoutParams = new FrameLayout.LayoutParams(MessagesActivity.chatBubbleWidth, (int) (MessagesActivity.chatBubbleWidth / ratio));
                        pictureButton.setLayoutParams(layoutParams);
                        pictureButton.setScaleType(ImageView.ScaleType.CENTER);
                        pictureButton.setAdjustViewBounds(true);
                    }
                    if (!message.isEmpty() && !message.equals(CallUtils.wrapInBrackets(Strings.videoDefaultCaption))) {
                        messageView.setText(message);
                        messageView.setVisibility(View.VISIBLE);
                    } else {
                        imageFrameLayout.setBackground(null);
                    }

                    playMessageLayout.setVisibility(View.VISIBLE);

                    // The play layout and the thumbnail open the same ACTION_VIEW intent, with a
                    // file URI and a generic video type.
                    final Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                    if (direction == 0) {
                        videoIntent.setDataAndType(
                                Uri.parse("file://" + inFile), "video/*");

                    } else {
                        videoIntent.setDataAndType(
                                Uri.parse("file://" + outFile), "video/*");

                    }

                    playMessageLayout.setOnClickListener(new OpenIntentListener(this, videoIntent));

                    pictureButton.setOnClickListener(new StartIntentListener(this, videoIntent));

                    sendMessageLayout.setBackgroundResource(getActionIcon(status, is_new_));

                    if (status == 5) {
                        sendingProgressBar.setVisibility(View.VISIBLE);
                        deliveryStatusView.setVisibility(View.GONE);
                    } else if (status == 4 || status == 6) {
                        sendMessageLayout.setVisibility(View.VISIBLE);
                    } else {
                        sendMessageLayout.setVisibility(View.GONE);
                    }
                }
            }
            if (MessagesActivity.hasSecureSession) {
                goldenLockView.setVisibility(View.VISIBLE);
            }

        } else if (typ == MessageType.Binary.getCode()) {

            // Other files: Reference is the file path and must be non-null. A missing file shows a
            // not-found text; an existing one shows the attachment icon and the underlined file
            // name, each with its own listener for the file.
            pictureButton.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            boolean shouldSend = ackCount == 0 && status == 7;
            updateDeliveryStatus(direction, ackCount, shouldSend);

            sendMessageLayout.setVisibility(View.GONE);
            sendMessageLayout
                    .setBackgroundResource(getActionIcon(status, is_new_));
            File file = new File(reference);
            if (!file.exists()) {

                String notFound = Strings.fileNotFoundText + " " + reference + " " + MessagesActivity.errorNotFoundLabel;

                messageView.setText(notFound);
                videoView.setVisibility(View.GONE);
                pictureButton.setVisibility(View.GONE);
            } else {
                attachmentView.setVisibility(View.VISIBLE);
                attachmentView.setOnClickListener(new ViewItemListener(this, reference));
                String fileName = file.getName();

                SpannableString spannableString = new SpannableString(fileName);

                spannableString.setSpan(new UnderlineSpan(),
                        0, fileName.length(), 0);

                messageView.setText(spannableString);

                messageView.setOnClickListener(new SelectItemListener(this, reference));
                // Status 5, or status 4 or 6, shows the action area; any other status keeps it
                // hidden as set above.
                if (status == 5) {
                    sendMessageLayout.setVisibility(View.VISIBLE);
                } else if (status == 4 || status == 6) {
                    sendMessageLayout.setVisibility(View.VISIBLE);
                }
            }


        } else if (typ == MessageType.GpsCoords.getCode()) {

            // Locations: the location icon, where the layout has one, and the message text both
            // get map listeners built from Reference and the text.
            if (locationView != null) {
                locationView.setVisibility(View.VISIBLE);
                locationView.setOnClickListener(new MapLocationListener(this, reference, message));
            }

            videoView.setVisibility(View.GONE);
            sendMessageLayout.setVisibility(View.GONE);
            sendMessageLayout
                    .setBackgroundResource(getActionIcon(status, is_new_));

            if (status == 5) {
                sendMessageLayout.setVisibility(View.VISIBLE);
            } else if (status == 4 || status == 6) {
                sendMessageLayout.setVisibility(View.VISIBLE);
            }

            MapLocationNoCheckListener viewLocationClickListener = new MapLocationNoCheckListener(this, reference, message);

            messageView.setOnClickListener(viewLocationClickListener);
            boolean shouldSend = ackCount == 0 && (status == 7 || status == 0);
            updateDeliveryStatus(direction, ackCount, shouldSend);

        } else if (typ == MessageType.GroupManagement.getCode()) {

            // Group invitations: while the row is new, the accept and reject buttons show; once it
            // is no longer new, the reply-sent text shows instead. Both button listeners carry the
            // row id.
            pictureButton.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            sendMessageLayout.setVisibility(View.GONE);

            LinearLayout buttonLayout = (LinearLayout) vi.findViewById(ViewIds.linearLayoutButtons);
            Button button = (Button) vi.findViewById(ViewIds.buttonAcceptInvite);
            Button button2 = (Button) vi.findViewById(ViewIds.buttonRejectInvite);
            TextView textView = (TextView) vi.findViewById(ViewIds.textViewReplySent);

            if (is_new_) {
                buttonLayout.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
            } else {
                buttonLayout.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }

            button.setOnClickListener(new SelectIndexListener(this, keyId));
            button2.setOnClickListener(new DeleteIndexListener(this, keyId));
        } else if (typ == MessageType.GroupDetails.getCode() || typ == MessageType.Screenshot.getCode()) {

            pictureButton.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            sendMessageLayout.setVisibility(View.GONE);

            sendMessageLayout
                    .setBackgroundResource(getActionIcon(status, is_new_));

            // Group notices get a padding of 5 pixels left and right and 1 pixel top and bottom
            // around their text.
            messageView.setPadding(5, 1, 5, 1);
            messageView.setText(span);

        } else if (typ == MessageType.Advert.getCode()) {

            // Advert rows pass status 0 and shift the arguments: inside bindAdvertView, number
            // receives this row's Reference, reference receives Reference2, and typ receives the
            // row's own type code.
            bindAdvertView(vi, keyId, currentNumber, message, typ, 0, direction, is_new_, reference, reference2, span, typeCode);

        } else if (typ == MessageType.EmailFrom.getCode() || typ == MessageType.EmailTo.getCode()) {

            // Emails: the subject line shows Reference2 for received mail and Reference for sent
            // mail. The body is the span's plain text, HTML-escaped, and the subject, body and row
            // each get a listener with the chat number, subject and body.
            TextView subjectTV = (TextView) vi.findViewById(ViewIds.textViewSubject);
            LinearLayout linearLayout = (LinearLayout) vi.findViewById(ViewIds.linearLayoutRow);

            contactImageView.setVisibility(View.GONE);

            String s = "";

            if (typ == MessageType.EmailFrom.getCode()) {
                s = reference2;
            }

            if (typ == MessageType.EmailTo.getCode()) {
                s = reference;
            }

            // toString drops the phone-number spans built above, keeping only the characters.
            final String text = span.toString();
            final String to = MessagesActivity.currentNumber;
            final String from = s;

            subjectTV.setText(s);
            messageView.setText(Html.fromHtml(toHtmlText(text)));

            subjectTV.setOnClickListener(new ActionClickListener4(this, to, from, text));
            messageView.setOnClickListener(new CallActionListener(this, to, from, text));
            linearLayout.setOnClickListener(new MessageActionListener(this, to, from, text));


            boolean shouldSend = ackCount == 0 && (status == 7 || status == 0);
            updateDeliveryStatus(direction, ackCount, shouldSend);
            if (status == 5) {
                sendingProgressBar.setVisibility(View.VISIBLE);
                deliveryStatusView.setVisibility(View.GONE);
            } else if (status == 4 || status == 6) {
                sendMessageLayout.setVisibility(View.VISIBLE);
            } else {
                sendMessageLayout.setVisibility(View.GONE);
            }

        } else if (typ == MessageType.Giphy.getCode()) {

            // GIFs: Reference is the GIF's id, and its local file comes from
            // MediaStorage.getGifUri. A present file is shown directly; otherwise a placeholder is
            // shown, and a download button with its progress bar fetches the file.
            ImageView imageView = (ImageView) vi.findViewById(ViewIds.imageViewDownload);
            ProgressBar progressBar = (ProgressBar) vi.findViewById(ViewIds.progressBarDownloading);

            String giphyId = reference;
            Uri uri = MediaStorage.getGifUri(giphyId);
            String filePath = uri.getPath();
            if (new File(filePath).exists()) {
                if (gifView != null) {
                    gifView.setGifImageUri(uri);
                }
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else {
                if (gifView != null) {
                    gifView.setGifImageUri(MessagesActivity.gifPlaceholderUri);
                }
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(new DownloadClickListener(this, imageView, progressBar, reference));
            }

            if (gifView != null) {
                gifView.setFillWidth(true);
                // The GIF's width is the screen width divided by 2.5, rounded, and its height is
                // scaled by the GIF's own aspect ratio. On a 1080 pixel screen the width is 432;
                // for a 200 by 150 GIF the height is 432 / 200 * 150 = 324. MainActivity.instance
                // must be set here.
                float factor = 2.5f;
                int dimension = (int) ((MainActivity.instance.getScreenWidth() / factor) + 0.5f);
                int adjusted = (int) ((float) dimension / gifView.getGifWidth() * gifView.getGifHeight() + 0.5f);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimension, adjusted);
                gifView.setLayoutParams(layoutParams);
            }

            // Status handling is the same as for text rows, including status 9 for undelivered.
            boolean shouldSend = ackCount == 0 && status == 0;
            updateDeliveryStatus(direction, ackCount, shouldSend);
            if (status == 5) {
                sendingProgressBar.setVisibility(View.VISIBLE);
                deliveryStatusView.setVisibility(View.GONE);
            } else if ((status == 4 || status == 6) && ackCount == 0) {
                sendMessageLayout.setVisibility(View.VISIBLE);
            } else if (status == 9) {
                deliveryStatusView.setImageResource(DrawableIds.msg_undelivered);
            } else {
                sendMessageLayout.setVisibility(View.GONE);
            }

        } else {
            // Any type not handled above shows a fixed unsupported-message text with the usual
            // status controls.
            pictureButton.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            sendMessageLayout.setVisibility(View.GONE);
            sendMessageLayout
                    .setBackgroundResource(getActionIcon(status, is_new_));
            messageView.setText(Strings.unsupportedMessageText);

            if (status == 5) {
                sendingProgressBar.setVisibility(View.VISIBLE);
                deliveryStatusView.setVisibility(View.GONE);
            } else if (status == 4 || status == 6) {
                sendMessageLayout.setVisibility(View.VISIBLE);
            } else {
                sendMessageLayout.setVisibility(View.GONE);
            }
        }

        // Rows with time-to-live left start a CountdownHelper for the row id and text on every
        // bind; activity must be non-null, because requireNonNull throws otherwise.
        if (ttlRemaining > 0) {

            CountdownHelper cdh = new CountdownHelper(
                    Objects.requireNonNull(activity), keyId, message, ttlDuration, ttlRemaining);
            cdh.start();
        }

        return vi;
    }


    /**
     * Clears the new flag on the invitation row with this id, so the next bind of that row shows
     * the reply-sent text instead of the accept and reject buttons. Any exception is caught and
     * logged.
     */
    protected void addGroupMember(long id) {

        try {

            new ExtendedMessage((byte) 2, (byte) 1);

            new DbMessage(
                    MessagesActivity.currentNumber,
                    1,
                    "",
                    MessageType.GroupManagement.getCode(),
                    null,
                    255,
                    false,
                    null,
                    null,
                    IdGenerator.nextId(),
                    0L,
                    false,
                    null,
                    MessagesActivity.timedMessageSeconds);

            Session.updateMessageIsNew(id, false);
        } catch (Exception ex) {
            Session.logError("AlertDialogEntryInviteToGroup", "Error adding members", ex);
        }
    }


    /**
     * Builds and shows the long-press popup for one message, adding buttons in this order: forward
     * for forwardable types, delete always, call for incoming group messages, carbon-copy forward
     * for outgoing non-encrypted messages outside email chats, notarisation for encrypted messages
     * in one-to-one non-email chats, view or add contact when a conversation id is active, and
     * copy for text and SMS. For an outgoing text in a one-to-one phone chat with no active
     * conversation id, the menu is forward, delete, carbon-copy forward and copy.
     */
    protected void showMessageMenu(long messageId, String message,
                                   boolean isNew, byte type, int direction, String reference,
                                   String filePath, byte typ) {

        ArrayList<NavButton> menuButtons = new ArrayList<>();

        NavButton addContact = new NavButton(activity, MessagesActivity.addContactLabel);
        NavButton viewContact = new NavButton(activity, MessagesActivity.showContactLabel);
        NavButton callButton = new NavButton(activity, Strings.callText);
        NavButton forwardButton = new NavButton(activity, Strings.forwardText);
        NavButton notarisationCost = new NavButton(activity, Strings.notariseFromHereLabel);
        NavButton forward = new NavButton(activity, MessagesActivity.forwardLabel);
        NavButton delete = new NavButton(activity, MessagesActivity.deleteLabel);
        NavButton copy = new NavButton(activity, MessagesActivity.copyTextLabel);

        // getDimension returns pixels, truncated here to whole pixels; all buttons share one
        // layout-params object with a 3 pixel top margin.
        int buttonWidth = (int) activity.getResources().getDimension(DimenResources.MenuButtonWidth);
        int buttonHeight = (int) activity.getResources().getDimension(DimenResources.MenuButtonHeight);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        buttonLayoutParams.setMargins(0, 3, 0, 0);
        addContact.setLayoutParams(buttonLayoutParams);
        viewContact.setLayoutParams(buttonLayoutParams);
        callButton.setLayoutParams(buttonLayoutParams);
        forwardButton.setLayoutParams(buttonLayoutParams);
        notarisationCost.setLayoutParams(buttonLayoutParams);
        forward.setLayoutParams(buttonLayoutParams);
        delete.setLayoutParams(buttonLayoutParams);
        copy.setLayoutParams(buttonLayoutParams);
        copy.setText(MessagesActivity.copyTextLabel);

        View.OnClickListener forwardClickListener = new ActionClickListener3(this, message, type, filePath, direction);
        forward.setOnClickListener(forwardClickListener);

        // The contact buttons get listeners only when Reference's user host parses as a numeric
        // id; otherwise they can still appear in the menu but do nothing when tapped.
        if (StringUtils.isNotEmpty(reference)) {
            try {
                long contactId = Long.parseLong(Session.userHost(reference));

                View.OnClickListener addContactListener = new CallNumberClickListener(this, contactId);
                addContact.setOnClickListener(addContactListener);
                View.OnClickListener viewProfileClickListener = new ViewContactListener(this, reference);
                viewContact.setOnClickListener(viewProfileClickListener);
            } catch (NumberFormatException e) {
                // no numeric user id; the contact buttons get no action
            }
        }

        View.OnClickListener deleteClickListener = new SessionToggleListener(this, messageId, isNew, type);
        delete.setOnClickListener(deleteClickListener);

        View.OnClickListener copyClickListener = new AcceptListener(this, message);

        copy.setOnClickListener(copyClickListener);

        View.OnClickListener callClickListener = new DialNumberListener(this, reference);
        callButton.setOnClickListener(callClickListener);

        View.OnClickListener forwardCarbonCopyClickListener = new ForwardListener(this, messageId);
        forwardButton.setOnClickListener(forwardCarbonCopyClickListener);

        View.OnClickListener notarisationClickListener = new NotarisationCostListener(this, messageId);
        notarisationCost.setOnClickListener(notarisationClickListener);

        if (type == MessageType.Text.getCode() || type == MessageType.Sms.getCode() ||
                type == MessageType.VoiceMail.getCode() || type == MessageType.Jpeg.getCode() ||
                type == MessageType.Png.getCode() || type == MessageType.Mp4.getCode() ||
                type == MessageType.Giphy.getCode()) {
            menuButtons.add(forward);
        }

        menuButtons.add(delete);

        if (MessagesActivity.isGroup && direction == 0) {
            menuButtons.add(callButton);
        }

        if (direction == 1 && ViewContactActivity.isNotValidEmail(MessagesActivity.currentNumber)) {
            if (typ != MessageType.Encrypted.getCode()) {
                menuButtons.add(forwardButton);
            }
        }

        if (!MessagesActivity.isGroup && ViewContactActivity.isNotValidEmail(MessagesActivity.currentNumber)) {
            if (typ == MessageType.Encrypted.getCode()) {
                menuButtons.add(notarisationCost);
            }
        }


        if (StringUtils.isNotEmpty(MessagesActivity.activeConversationId)) {
            // Whether Reference is already in the phone book decides between the view and add
            // entries.
            boolean hasContact = Session.hasPhoneContact(MessagesActivity.instance, reference);

            if (hasContact) {
                menuButtons.add(viewContact); // view
            } else {
                menuButtons.add(addContact); // add
            }
        }

        if (type == MessageType.Sms.getCode() || type == MessageType.Text.getCode()) {
            menuButtons.add(copy);
        }

        popupMenu = new PopupMenu(activity, "", menuButtons);

        popupMenu.show();

    }

    /**
     * Deletes one message; an Advert row first drops its advert records by message id. Only when
     * the message deletion reports success does a new message lower the chat's new-voicemail count
     * by one, and the list refreshes.
     */
    protected void deleteMessage(long id, boolean isNew, int typ) {
        if (typ == MessageType.Advert.getCode()) {
            Session.deleteAdvertByMessageId(id);
        }
        if (Session.deleteMessageById(id)) {

            if (isNew) {
                Session.updateChatNewVoicemails(MessagesActivity.conversationId, -1);
            }
            MessagesActivity.refreshMessages();
        }
    }

    /**
     * The pattern matches a leading +, digit or #, then at least three more characters among
     * "\d() #-", then a trailing digit. So "+1 555" matches, but a lone "12" does not.
     */
    private static String phonePattern = "[\\+\\d#]+[\\d() #\\-]{3,}[\\d]+";


    /**
     * Plays a voicemail or advert recording when its play control is tapped, but only while
     * sending is not blocked and Session.isInitialized() is false, with its own one-second
     * debounce. An outgoing recording with status 4 or 6 is re-sent and not played. Otherwise the
     * path is the outbox folder for outgoing rows or the inbox folder for incoming rows, followed
     * by the stored number: folder "/vm/in/" and number "123" give "/vm/in/123". A new incoming
     * recording also lowers the chat's new-voicemail count.
     */
    protected void playVoiceMessage(View view, int keyId, String currentNumber,
                                    int type, int status, int direction, boolean isNew) {
        byte messageType = (byte) type;
        if (!MessagesActivity.isSendBlocked() && !Session.isInitialized()) {
            if (SystemClock.elapsedRealtime() - lastAdvertClickTime < 1000) {
                return;
            }
            lastAdvertClickTime = SystemClock.elapsedRealtime();

            String number = Session.getMessageReference(keyId);

            if (messageType == MessageType.VoiceMail.getCode() || messageType == MessageType.Advert.getCode()) {
                String vmPath = "";
                if (direction == 1) {
                    vmPath = MediaStorage.getOutboxDir();

                    if (status == 4 || status == 6) {
                        VoicemailEntry vmEntry = new VoicemailEntry(number,
                                CallState.OUTBOUND);

                        long messageId_ = Session.getMessageIdFromRowId(keyId);

                        MessagesActivity.sendVoicemailEntry(keyId, number, vmEntry, messageId_);
                        return;
                    }
                } else if (direction == 0) {
                    vmPath = MediaStorage.getInboxDir(MessagesActivity.hasSecureSession);

                    if (isNew) {
                        Session.updateChatNewVoicemails(MessagesActivity.conversationId, -1);
                    }

                }
                vmPath += number;
                MessagesActivity.playVoicemail(activity, keyId, direction, isNew, status, vmPath);
            }
        }
    }

    /**
     * Fills an advert row from the Adverts table, then sets up its recording controls as voicemail
     * rows are set up. Of several advert records for this message, the one with the highest
     * CurrentBalance is shown. Balances are stored in hundredths, so 1250 and 5000 show as
     * "12.5/50.0", and the expiry shows only its text before the first space.
     */
    @SuppressLint("NewApi")
    protected void bindAdvertView(View view, int keyId, String currentNumber,
                                  String message, byte type, int status, int direction,
                                  boolean isNew, String number, String reference, Spannable span, byte typ) {

        SQLiteDatabase db = MessagesActivity.dbHelper.getWritableDatabase();

        // the record with the highest balance is picked
        Cursor cursor = null;
        // keyId is an int, so the joined query contains only digits in that position.
        String sql = "SELECT * FROM Adverts WHERE fMessageID=" + keyId
                + " ORDER BY CurrentBalance DESC";
        try {

            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {

                TextView advertTextTV = (TextView) view
                        .findViewById(ViewIds.textViewAdvertMessage);
                TextView subjectTV = (TextView) view
                        .findViewById(ViewIds.textViewSponsor);
                TextView totalUnitsTV = (TextView) view
                        .findViewById(ViewIds.textViewUnitsValue);
                TextView advertExpiryTV = (TextView) view
                        .findViewById(ViewIds.textViewExpirationDate);
                ImageView bannerIV = (ImageView) view
                        .findViewById(ViewIds.imageViewBanner);

                int advertIdIx = cursor.getColumnIndex("AdvertID");
                int durationIx = cursor.getColumnIndex("Duration");
                int totalUnitsIx = cursor.getColumnIndex("TotalBalance");
                int currentUnitsIx = cursor.getColumnIndex("CurrentBalance");
                int bannerUrlIx = cursor.getColumnIndex("AdvertBanner");
                int advertExpiryIx = cursor.getColumnIndex("ExpirationDate");

                cursor.getLong(advertIdIx);
                cursor.getInt(durationIx);
                int totalUnits_ = cursor.getInt(totalUnitsIx);
                int currentUnits_ = cursor.getInt(currentUnitsIx);
                String bannerUrl_ = cursor.getString(bannerUrlIx);
                String advertExpiry_ = cursor.getString(advertExpiryIx);

                String balanceString = currentUnits_ / 100.0F + "/" + totalUnits_ / 100.0F;

                // The banner is a local file path; a missing file leaves the image view as
                // inflated.
                File file = new File(bannerUrl_);
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file
                            .getAbsolutePath());
                    bannerIV.setImageBitmap(bitmap);
                }

                advertTextTV.setVisibility(View.VISIBLE);
                advertTextTV.setMovementMethod(LinkMovementMethod.getInstance());
                advertTextTV.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);

                // The message view hidden here is made visible again after the advert block, so it
                // ends up visible after binding.
                messageView.setVisibility(View.GONE);
                subjectTV.setText("");

                totalUnitsTV.setText(balanceString);

                advertTextTV.setText(span);
                String q = advertExpiry_.split(" ")[0];
                advertExpiryTV.setText(q);

                // message text
                advertTextTV.setOnClickListener(new ViewUpdateListener(this, view, keyId,
                        currentNumber, type, status, direction, isNew));
                bannerIV.setOnClickListener(new ViewUpdateListener2(this, view, keyId,
                        currentNumber, type, status, direction, isNew));
                advertTextTV.setOnLongClickListener(new LongClickWithoutTextListener(this, keyId, message, isNew, type, direction, number, typ));
                bannerIV.setOnLongClickListener(new LongClickWithoutTextListener2(this, keyId, message, isNew, type, direction, number, typ));
            }
        } catch (Exception e) {
            // Any failure while reading the advert, including a column the table lacks, is logged
            // and the recording part below still runs; the cursor is closed in the finally block
            // whatever happens.
            Session.logError(MessagesActivity.logTag, "Error getting advert information", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        LinearLayout recordingLayout = (LinearLayout) view
                .findViewById(ViewIds.linearLayoutRecording);
        // The recording layout is null-checked here but used directly in the status branches
        // below; with the status 0 that buildMessageView passes, the layout must contain it.
        if (recordingLayout != null) {
            View.OnClickListener itemClickListener = new ViewActionListener(this, keyId, currentNumber, message, type, status, direction, isNew, reference);
            recordingLayout.setOnClickListener(itemClickListener);
        }

        CallState state = CallState.OUTBOUND;

        if (direction == 0) {
            state = CallState.INBOUND;
        }

        // The duration comes from the voicemail entry for the row's stored number, or is 0 when
        // none is stored.
        String number1 = Session.getMessageReference(keyId);
        int duration1;

        if (number1 != null) {
            duration1 = new VoicemailEntry(number1, state).getDuration();
        } else {
            duration1 = 0;
        }

        messageView.setVisibility(View.VISIBLE);
        playTimeView.setText(MessagesActivity.formatSeconds(duration1));

        loudspeakerButton.setOnClickListener(new SpeakerToggleListener(this));

        // Status 0 shows only the play control; 4 or 6 adds the send control. Other statuses keep
        // the inflated visibility.
        if (status == 0) {
            recordingLayout.setVisibility(View.GONE);
            playTimeView.setVisibility(View.VISIBLE);
            playTimeView.setText(MessagesActivity.formatSeconds(duration1));
            playMessageLayout
                    .setBackgroundResource(DrawableIds.play);
            playMessageLayout.setVisibility(View.VISIBLE);
            sendMessageLayout.setVisibility(View.GONE);
            playbackProgressBar.setVisibility(View.VISIBLE);
            loudspeakerButton.setVisibility(View.GONE);
        } else if (status == 4 || status == 6) {
            recordingLayout.setVisibility(View.GONE);
            playTimeView.setVisibility(View.VISIBLE);
            playTimeView.setText(MessagesActivity.formatSeconds(duration1));
            playMessageLayout
                    .setBackgroundResource(DrawableIds.play);
            playMessageLayout.setVisibility(View.VISIBLE);
            sendMessageLayout.setBackgroundResource(DrawableIds.send);
            sendMessageLayout.setVisibility(View.VISIBLE);
            playbackProgressBar.setVisibility(View.VISIBLE);
            loudspeakerButton.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the email reader with the chat number as ExtraTitle, the subject line as ExtraSubject
     * and the body as ExtraBody; it is started from the adapter's activity, not from the view's
     * context.
     */
    protected void openEmailView(View view, String to, String from, String text) {

        Intent emailIntent = new Intent(view.getContext(),
                ViewEmailActivity.class);

        emailIntent.putExtra("ExtraTitle", to);
        emailIntent.putExtra("ExtraSubject", from);
        emailIntent.putExtra("ExtraBody", text);

        activity.startActivity(emailIntent);
    }

    /**
     * Puts the text on the clipboard through the text-only ClipboardManager API, using the Session
     * context.
     */
    protected void copyToClipboard(String str) {
        ClipboardManager clipboardManager = (ClipboardManager)
                Session.getContext().
                        getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(str);
    }

    /**
     * Opens the contact chooser with a bundle that marks a forward and carries what to forward:
     * the text for text and SMS, the file path with a quickType for pictures and video, the full
     * inbox or outbox path for a voicemail, and the id for a GIF. Other types carry only the
     * forward flag. It starts from MainActivity.instance, which must be set.
     */
    protected void forwardMessage(String messageText, int type, String filePath, int direction) {
        Intent quickContact = new Intent(MainActivity.instance, QuickContactChooserActivity.class);
        Bundle bundle = new Bundle();

        bundle.putBoolean("ForwardMessage", true);
        if (type == MessageType.Text.getCode() || type == MessageType.Sms.getCode()) {
            bundle.putString("messageText", messageText);
        } else if (type == MessageType.Jpeg.getCode() || type == MessageType.Png.getCode()) {
            bundle.putString("quickType", "takePicture");
            bundle.putString("EXTRA_FILEPATH", filePath);
        } else if (type == MessageType.Mp4.getCode()) {
            bundle.putString("quickType", "captureVideo");
            bundle.putString("EXTRA_FILEPATH", filePath);
        } else if (type == MessageType.VoiceMail.getCode()) {
            String voicemailFile;
            // A voicemail's stored name is relative to the inbox folder for incoming rows, chosen
            // by the secure-session flag, or to the outbox folder for any other direction.
            if (direction == 0) {
                voicemailFile = MediaStorage.getInboxDir(MessagesActivity.hasSecureSession) + filePath;
            } else {
                voicemailFile = MediaStorage.getOutboxDir() + filePath;
            }
            bundle.putString("voicemailFile", voicemailFile);
        } else if (type == MessageType.Giphy.getCode()) {
            bundle.putString("quickType", "giphy");
            bundle.putString("giphyId", filePath);
        }
        quickContact.putExtras(bundle);
        MainActivity.instance.startActivity(quickContact);
    }

    /**
     * Clears the new flag on the invitation row with this id, like addGroupMember but with an
     * ExtendedMessage built from flags 2 and 0; any exception is caught and logged.
     */
    protected void inviteGroupMember(long id) {

        try {

            new ExtendedMessage((byte) 2, (byte) 0);

            new DbMessage(
                    MessagesActivity.currentNumber,
                    1,
                    "",
                    MessageType.GroupManagement.getCode(),
                    null,
                    255,
                    false,
                    null,
                    null,
                    IdGenerator.nextId(),
                    0L,
                    false,
                    null,
                    MessagesActivity.timedMessageSeconds);

            Session.updateMessageIsNew(id, false);
        } catch (Exception ex) {
            Session.logError("AlertDialogEntryInviteToGroup", "Error adding members", ex);
        }
    }

    protected void openFile(String path) {
        try {

            File file = new File(path);
            String extension = file.getName().substring(file.getName()
                    .lastIndexOf(".") + 1);
            String mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension);


            if (mimeType == null) {
                mimeType = "*/*";
            }
            Intent fileIntent = new Intent(android.content.Intent.ACTION_VIEW);
            fileIntent.setDataAndType(Uri.fromFile(file), mimeType);
            activity.startActivity(fileIntent);
        } catch (ActivityNotFoundException ex) {
            Session.logError(MessagesActivity.logTag, "No activity to open the file.", ex);
        }
    }

    /**
     * Shows the bitmap at once and, for a positive contact id, starts a ContactPhotoTask that
     * loads the phone-book photo into the same view. Callers pass -1 to keep just the bitmap;
     * contactId must not be null, because the comparison unboxes it.
     */
    public void setContactImage(Bitmap bitmap, Long contactId) {
        contactImageView.setImageBitmap(bitmap);
        String tag_ = "R" + new Random(System.currentTimeMillis());
        contactImageView.setTag(tag_);

        if (contactId > 0) {
            ContactPhotoTask contactPhotoTask = new ContactPhotoTask(activity, contactImageView);
            contactPhotoTask.execute(new Long[]{contactId});
        }
    }


    /**
     * Passes a null parent, so layouts are inflated without parent layout params; a row with a
     * direction outside 0 to 3 needs the given view to be non-null.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        buildMessageView(cursor, view, null);
    }

    /**
     * Returns null; getView below builds rows itself and does not call it.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    /**
     * Positions the shared cursor on the requested row before building, since buildMessageView
     * reads the current row. The convertView is reused only for rows with a direction outside 0 to
     * 3.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cursor cursor = super.getCursor();
        cursor.moveToPosition(position);
        return buildMessageView(cursor, convertView, parent);
    }
}
