package com.peltadex.android.horizoncalllibrary.layout;
import android.app.LoaderManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.GroupMembershipsCheckerTask;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.GroupMemberParser;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.notification.BaseNotification;
import com.peltadex.android.horizoncalllibrary.notification.CallNotifications;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.support.ActionType;
import com.peltadex.android.horizoncalllibrary.support.AbbeyContactFilter;
import com.peltadex.android.horizoncalllibrary.support.DeviceQuirks;
import com.peltadex.android.horizoncalllibrary.support.EditTextWithDelete;
import com.peltadex.android.horizoncalllibrary.support.GifView;
import com.peltadex.android.horizoncalllibrary.support.ListEntry;
import java.util.List;

/**
 * The purpose of this class is to display messages.
 */
public class MessagesActivity extends HorizonActivity implements LoaderManager.LoaderCallbacks, SensorEventListener {


    public static MessagesActivity instance;

    protected static ListView messageList;
    protected static LinearLayout bottomBar;
    protected static LinearLayout selectionBar;
    protected static CheckBox smsCheckBox;
    protected static FrameLayout photoFrame;
    protected static RelativeLayout callPanel;
    protected static ScrollView callScroller;
    protected static LinearLayout composeLayout;
    protected static LinearLayout sendMenuLayout;
    protected static LinearLayout callMenuLayout;
    protected static LinearLayout sendButtonLayout;
    protected static TextView dateLabel;
    protected static TextView contactNameText;
    protected static TextView contactNumberText;
    protected static HorizontalScrollView horizontalScroller;
    protected static LinearLayout contactRow;
    protected static LinearLayout avatarRow;
    protected static LinearLayout bodyRow;
    protected static EditText filterEditText;
    protected static AbbeyContactFilter contactFilter;
    protected static EditTextWithDelete messageInput;
    protected static ImageButton attachImageButton;
    protected static ImageButton sendButton;
    protected static Button confirmButton;
    protected static Button saveButton;
    protected static Button actionButton;
    protected static LinearLayout blockPanel;
    protected static LinearLayout messagesLayout;
    protected static LinearLayout attachmentLayout;
    protected static LinearLayout topPanel;
    protected static LinearLayout centerPanel;
    protected static LinearLayout bottomPanel;
    protected static LinearLayout footerPanel;

    protected static EditTextWithDelete recipientInput;
    protected static String emptyText2;
    protected static String selectedConversationId;
    protected static ActionType chatListener = null;
    protected static String addContactAction = null;
    protected static String savedDraftText;
    protected static String forwardMenuLabel = null;
    protected static AudioManager audioManager;
    public static String activeContactId;
    public static String activeConversationId;
    protected static String draftText;
    public static boolean isGroup = false;


    public static Bitmap defaultAvatar;
    protected static Bitmap groupAvatar;
    protected static Bitmap appUserAvatar;
    protected static Bitmap supportAvatar;

    protected static Button attachButton;

    protected static ImageView expandToggle;

    protected static ImageView thumbnailImage;

    protected static SwipeRefreshLayout gifsSwipeRefresh;

    protected static RelativeLayout highBandwidthPanel;

    protected static Button stickerButton;

    protected static ImageButton optionsButton;

    protected static FrameLayout cameraFrame;
    protected static RelativeLayout stickerPanel;

    public static FileObserver fileObserver;

    protected static GifView gifView;

    protected static RelativeLayout attachPanel;
    protected static GridView emojiGrid;

    protected ImageButton videoButton;
    protected ImageButton fileButton;
    protected ImageButton audioButton;
    protected ImageButton gpsButton;
    protected ImageButton galleryOptionButton;
    protected ImageButton cameraButton;
    protected ImageButton fileButton2;

    protected ImageButton attachmentVoicemailButton;
    protected ImageButton attachmentCameraButton;
    protected ImageButton attachmentVideoButton;
    protected ImageButton attachmentGalleryButton;
    protected ImageButton attachmentLocationButton;
    protected ImageButton attachmentSendFileButton;
    protected ImageButton attachmentVideoGalleryButton;

    protected static TableRow attachmentRow;
    protected static TableRow extraRow;


    static final String logTag = MessagesActivity.class.getName();

    public static boolean isBusy = false;

    protected static ChatDatabaseHelper chatSession;
    protected static ProximitySensorHelper proximitySensorHelper;
    protected static boolean hasSecureSession;
    protected static boolean idleTimeoutEnabled;
    protected long lastTapTime = 0;

    String pendingMessageText = null;
    protected static String currentNumber;

    protected static List<ListEntry> pendingContacts;

    @Override
    public void onResume() {
        super.onResume();

        if (bodyRow.getVisibility() == View.VISIBLE) {
            loadDefaultStickers();
        }

        isBusy = false;

        if (StringUtils.isNotBlank(currentNumber)) {
            hasSecureSession = Session.isSecureChat(currentNumber);
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("ARG_USEREXT")) {
                String tempNumber = extras.getString("ARG_USEREXT");

                try {
                    setCurrentNumber(tempNumber);
                } catch (IllegalArgumentException e) {

                    finishActivity();
                }

                // A session flagged secure but holding no stored key cannot encrypt, so it is
                // reset, marked off, saved and then started again before the flag is re-read
                // below.
                if (hasSecureSession && Session.getSecureChatKey(currentNumber) == null) {
                    Session.resetSecureChat(currentNumber);
                    Session.setSecureChatState(currentNumber, false, true);
                    Session.saveSecureChat(currentNumber);
                    startSecureChat();
                }
                // Re-read after the reset above so the flag matches the stored state, not the
                // value taken before setCurrentNumber ran.
                hasSecureSession = Session.isSecureChat(currentNumber);
                setAttached(true);

                if (!Session.smsOnlyMode && UserSettingsStore.getBoolean2(SettingKey.SendTypingAndSeen) && !Session.isBlocked(currentNumber)) {
                    if (ViewContactActivity.isNotValidEmail(currentNumber)) {
                        new Handler().postDelayed(new ReloadRunnable(this), 0);
                    }
                }
            }

            if (extras.containsKey("ARG_SEARCH_STRING")) {
                String tempNumber = extras.getString("ARG_SEARCH_STRING");
                filterEditText.setText(tempNumber);
                bottomBar.setVisibility(View.VISIBLE);
                blockPanel.setVisibility(View.GONE);
            }

            if (extras.containsKey("ARG_MESSAGE")) {
                String tempNumber = extras.getString("ARG_MESSAGE");

                messageInput.setText(tempNumber);
            }
        }

        // When plain text messages are not enabled the send button is hidden, and SMS becomes the
        // fallback only if that type is enabled; otherwise the attachment row is hidden.
        if (CallSignaling.charges.isTypeEnabled(MessageType.Text.getCode())) {
            sendButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.GONE);
            if (CallSignaling.charges.isTypeEnabled(MessageType.Sms.getCode())) {

                smsCheckBox.setChecked(isSmsChecked(currentNumber));
                attachImageButton.setEnabled(true);
            } else {
                attachmentRow.setVisibility(View.GONE);
            }
        }

        boolean isEmail = ViewContactActivity.isValidEmail(currentNumber);
        boolean isHiddenNumber = GroupMemberParser.isHiddenNumber(currentNumber);
        // Secure messaging needs the user setting, the encrypted type enabled, and a phone contact
        // that is neither an email address nor a hidden group number.
        if (UserSettingsStore.getBoolean2(SettingKey.AllowSecureMessaging) && CallSignaling.charges.isTypeEnabled(MessageType.Encrypted.getCode()) && !isEmail && !isHiddenNumber) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }


        if (isHiddenNumber && pendingContacts.isEmpty()) {
            loadGroupMembers(confirmButton, dateLabel);

        }

        if (!CallSignaling.charges.isTypeEnabled(MessageType.VoiceMail.getCode())) {
            videoButton.setVisibility(View.GONE);
            attachmentVoicemailButton.setVisibility(View.GONE);
        }

        // Gallery picking needs both JPEG and PNG enabled; one of them alone hides both gallery
        // buttons.
        if (!(CallSignaling.charges.isTypeEnabled(MessageType.Jpeg.getCode()) && CallSignaling.charges.isTypeEnabled(MessageType.Png.getCode()))) {
            galleryOptionButton.setVisibility(View.GONE);
            attachmentGalleryButton.setVisibility(View.GONE);
        }

        if (!CallSignaling.charges.isTypeEnabled(MessageType.Jpeg.getCode())) {
            audioButton.setVisibility(View.GONE);
            attachmentCameraButton.setVisibility(View.GONE);
        }

        if (!CallSignaling.charges.isTypeEnabled(MessageType.Mp4.getCode())) {
            fileButton.setVisibility(View.GONE);
            cameraButton.setVisibility(View.GONE);
            attachmentVideoButton.setVisibility(View.GONE);
            attachmentVideoGalleryButton.setVisibility(View.GONE);
        }

        // Sending a file needs both the file name and binary types, since both must be enabled to
        // show the send file buttons.
        if (!(CallSignaling.charges.isTypeEnabled(MessageType.FileName.getCode()) && CallSignaling.charges.isTypeEnabled(MessageType.Binary.getCode()))) {
            fileButton2.setVisibility(View.GONE);
            attachmentSendFileButton.setVisibility(View.GONE);
        }


        if (!CallSignaling.charges.isTypeEnabled(MessageType.GpsCoords.getCode())) {
            gpsButton.setVisibility(View.GONE);
            attachmentLocationButton.setVisibility(View.GONE);
        }

        if (isEmail) {
            horizontalScroller.setVisibility(View.GONE);
        }

        if (StringUtils.isEmpty(currentNumber)) {
            contactFilter.setVisibility(View.VISIBLE);
            contactRow.setVisibility(View.GONE);
            contactNameText.setVisibility(View.GONE);
        } else {
            contactFilter.setVisibility(View.GONE);
            contactRow.setVisibility(View.VISIBLE);
        }

        if (CallSignaling.charges.isTypeEnabled(MessageType.Sticker.getCode())) {
            avatarRow.setVisibility(View.VISIBLE);
            stickerButton.setVisibility(View.VISIBLE);
        } else {
            avatarRow.setVisibility(View.GONE);
            stickerButton.setVisibility(View.GONE);
        }
        if (ViewContactActivity.isValidEmail(currentNumber)) {
            attachButton.setVisibility(View.GONE);
            stickerButton.setVisibility(View.GONE);
            photoFrame.setVisibility(View.GONE);
            sendMenuLayout.setVisibility(View.VISIBLE);
            callPanel.setVisibility(View.GONE);
        } else {
            attachButton.setVisibility(View.VISIBLE);
            sendMenuLayout.setVisibility(View.GONE);
            callPanel.setVisibility(View.GONE);
        }
        new Thread(new UpdateRunnable(this)).run();

        String backgroundPath = getBackgroundPath(currentNumber);
        if (backgroundPath != null) {
            setBackgroundImage(backgroundPath);
        }

        // The SMS controls are shown only for a non-group contact when SMS is enabled; in every
        // other case the check box is cleared and the attach button disabled and hidden.
        if (CallSignaling.charges.isTypeEnabled(MessageType.Sms.getCode())) {

            if (!GroupMemberParser.isHiddenNumber(currentNumber)) {
                selectionBar.setVisibility(View.GONE);
                smsCheckBox.setChecked(isSmsChecked(currentNumber));
                attachImageButton.setEnabled(true);
                attachImageButton.setVisibility(View.VISIBLE);
            } else {
                selectionBar.setVisibility(View.GONE);
                smsCheckBox.setChecked(false);
                attachImageButton.setEnabled(false);
                attachImageButton.setVisibility(View.GONE);
            }
        } else {
            selectionBar.setVisibility(View.GONE);
            smsCheckBox.setChecked(false);
            attachImageButton.setEnabled(false);
            attachImageButton.setVisibility(View.GONE);
        }

        // A draft equal to the placeholder text, compared ignoring case, is not restored, so the
        // placeholder never lands in the input as real text.
        if (StringUtils.isNotEmpty(draftText) && !draftText.equalsIgnoreCase(emptyText2)) {
            messageInput.setText(draftText);
        }

        if (UserSettingsStore.getBoolean2(SettingKey.AllowSelfDestructMessaging)) {
            photoFrame.setVisibility(View.VISIBLE);
        } else {
            photoFrame.setVisibility(View.GONE);
        }

        // The number is resolved and then formatted only when it is not an email address, so an
        // email contact keeps its exact text in both steps.
        currentNumber = ViewContactActivity.isValidEmail(currentNumber) ? currentNumber : CallSignaling.callState.resolveNumber(currentNumber);
        currentNumber = ViewContactActivity.isValidEmail(currentNumber) ? currentNumber : CallSignaling.callState.formatNumber(currentNumber);
        // From here on currentNumber holds the resolved and formatted form, so the group check,
        // contact lookups and notification clearing all see that form rather than the raw extra.
        updateLayout();
        if (GroupMemberParser.isHiddenNumber(currentNumber)) {
            isGroup = true;
            attachmentLayout.setVisibility(View.GONE);
            // Only a leading "00" is stripped, since the pattern is anchored with "^"; for example
            // "0012345" becomes "12345" and "120045" is left as it is.
            activeContactId = currentNumber.startsWith("00") ? currentNumber.replaceAll("^00", "") : currentNumber;
            // With no name view the conversation id falls back to an empty string, never null.
            activeConversationId = contactNameText != null ? contactNameText.getText().toString() : "";
            long contactIdLong;

            String contactId = findContactId(MessagesActivity.this, currentNumber);

            // A contact id that does not parse becomes -1 and is logged, so the photo lookup below
            // still runs with a sentinel id instead of failing.
            try {
                contactIdLong = Long.parseLong(contactId);
            } catch (NumberFormatException e) {
                contactIdLong = -1;
                Session.logException(logTag, "Invalid Contact ID", e);
            }

            Bitmap contactPhoto = null;
            if (StringUtils.isNotEmpty(currentNumber)) {
                try {
                    // Any failure here, including a missing contact id that cannot be parsed, is
                    // caught and logged, leaving contactPhoto null so the fallbacks below take
                    // over.
                    Bitmap base = Session.loadContactPhoto(instance, Long.parseLong(Session.getContactIdFromNumber(currentNumber)));
                    contactPhoto = Session.toAvatar(base);
                } catch (Exception e) {
                    Session.logError(logTag, "Error loading contacts picture for " + Session.getContactIdFromNumber(currentNumber));
                }
            }
            int countryCode = UserSettingsStore.getInt2(SettingKey.CountryCode);
            String supportNumber1 = "00" + countryCode + "5550167";
            String supportNumber2 = "00" + countryCode + "5550";
            String supportNumber3 = "+" + countryCode + "5550177";
            String supportNumber4 = "00" + countryCode + "5550177";
            // Customer service numbers get their own avatar, other service numbers the app user icon
            if (currentNumber.startsWith("005550167") || currentNumber.startsWith(supportNumber1) || currentNumber.equals("5550177") || currentNumber.equals("005550177") ||
                    currentNumber.equals("+5550177") || currentNumber.equals(supportNumber3) || currentNumber.equals(supportNumber4)) {

                // Decoded once and kept in a static field, so later resumes reuse the same bitmap.
                if (supportAvatar == null) {
                    supportAvatar = BitmapFactory.decodeResource(getResources(), DrawableIds.customer_service_avatar);
                }

                setContactPhoto(supportAvatar);
            } else if (currentNumber.startsWith("005550") || currentNumber.startsWith(supportNumber2)) {

                if (appUserAvatar == null) {
                    appUserAvatar = Session.toAvatar(BitmapFactory.decodeResource(getResources(), DrawableIds.icon_app_user));
                }

                setContactPhoto(appUserAvatar);
            } else {
                // The device photo is tried first; only if it is null is the stored contact photo
                // fetched, and only if that is also null is the default group avatar used.
                if (contactPhoto == null) {
                    contactPhoto = Session.getContactPhoto(this, contactIdLong, true, true);
                }
                if (contactPhoto != null) {
                    setContactPhoto(contactPhoto);
                } else {
                    if (groupAvatar == null) {
                        groupAvatar = Session.toAvatar(BitmapFactory.decodeResource(getResources(), DrawableIds.default_group_avatar));
                    }

                    setContactPhoto(groupAvatar);
                }
            }

        } else {
            if (CallSignaling.charges.creditTransferSupported && CallSignaling.charges.isTypeEnabled(MessageType.CreditTransfer.getCode()) && !Session.restrictedMode) {
                attachmentLayout.setVisibility(View.VISIBLE);
            } else {
                attachmentLayout.setVisibility(View.GONE);
            }
            isGroup = false;
            activeContactId = "-1";
            activeConversationId = "";
            Bitmap contactPhoto = null;
            long contactIdLong;

            String contactId = findContactId(this, currentNumber);
            try {
                contactIdLong = Long.parseLong(contactId);
            } catch (NumberFormatException e) {
                contactIdLong = -1;
                Session.logException(logTag, "Invalid Contact ID", e);
            }
            // Try to extract contact avatar picture...
            if (StringUtils.isNotEmpty(currentNumber)) {
                try {
                    // The number itself is parsed as the contact id here; a number with "+" or
                    // other non-digits throws, is logged, and leaves the photo to the lookup by
                    // contactIdLong.
                    contactPhoto = Session.loadContactPhoto(this, Long.parseLong(currentNumber));
                } catch (Exception e) {
                    Session.logError(logTag, "Error loading contacts picture for " + Session.getContactIdFromNumber(currentNumber));
                }
            }

            if (contactPhoto == null) {
                contactPhoto = Session.getContactPhoto(this, contactIdLong, true, true);
            }

            if (contactPhoto != null) {
                setContactPhoto(contactPhoto);
            } else {
                // Without any photo a new initials avatar is built from the shown name on every
                // resume, replacing the shared default bitmap.
                defaultAvatar = Session.createInitialsAvatar(contactNameText.getText().toString());
                setContactPhoto(defaultAvatar);
            }
        }

        audioManager = (AudioManager) Session.getContext().getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            if (DeviceQuirks.needsUnmutedMic()) {
                // Only devices flagged by DeviceQuirks are switched to in-call audio mode; others
                // keep their current mode.
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }

        setSpeakerphoneState(audioManager.isSpeakerphoneOn());

        // A blocked contact gets the call menu instead of the send controls and both inputs are
        // disabled; the message box is set to the placeholder text.
        if (Session.isBlocked(currentNumber)) {
            composeLayout.setEnabled(false);
            sendButtonLayout.setVisibility(View.GONE);
            callMenuLayout.setVisibility(View.VISIBLE);
            messageInput.setEnabled(false);
            recipientInput.setEnabled(false);
            messageInput.setText(emptyText2);
            callScroller.setVisibility(View.GONE);
            contactNumberText.setVisibility(View.GONE);
        } else {
            sendButtonLayout.setVisibility(View.VISIBLE);
            callMenuLayout.setVisibility(View.GONE);
            messageInput.setEnabled(true);
            recipientInput.setEnabled(true);
        }

        try {
            // Only the first "00" is removed, so the stored count key matches the number without
            // its international prefix; a malformed number throws IllegalArgumentException, which
            // is logged and does not stop the resume.
            CallNotifications.clearMessageCount(currentNumber.startsWith("00") ? currentNumber.replaceFirst("00", "") : currentNumber);
            CallNotifications.showUiNotification(this, 20, BaseNotification.lastSixDigitsOf(currentNumber));
        } catch (IllegalArgumentException e) {
            Session.logException(logTag, "Unable to clear notifications.", e);
        }

        // Pending actions run for every type except NONE and VOICEMAIL; the voicemail case starts
        // its call in the switch below instead.
        if (chatListener != ActionType.NONE && chatListener != ActionType.VOICEMAIL) {
            handlePendingAction();
        }

        switch (getActionType()) {

            case MESSAGE:
                if (Session.smsOnlyMode && !ViewContactActivity.isValidEmail(currentNumber)) {
                    showSmsMode(false);
                } else {
                    setSendMode(true);
                }
                break;
            case VOICEMAIL:
                startCall(false);
                break;
            case SHARED_MESSAGE:
                if (extras != null) {
                    if (extras.containsKey("ARG_FILENAME")) {
                        String fileName = extras.getString("ARG_FILENAME");
                        messageInput.setText(fileName);
                        setSendMode(true);
                    }
                }
                break;
            case TAKE_PICTURE:
                takePhoto();
                setSendMode(false);
                break;
            case TAKE_VIDEO:
                recordVideo();
                setSendMode(false);
                break;
            case GET_LOCATION:
                requestLocation(false);
                setSendMode(true);
                break;
            case SMS_INVITE:
                String smsInvite = Session.formatAppText(getResources().getString(StringResourceIds.Text_SMSInvite)) + " "
                        + getResources().getString(StringResourceIds.Text_SMSInvite_Url);
                messageInput.setText(smsInvite);
                showEditMode();
                break;
            case SMS:
                showSmsMode(true);
                break;
            case SELECT_PICTURE:
                pickImageOrVideo();
                setSendMode(false);
                break;
            case SELECT_VIDEO:
                pickVideo();
                setSendMode(false);
                break;
            case SELECT_FILE:
                pickFile();
                setSendMode(false);
                break;
            case SHARED_FILE:
                String fileName = null;
                if (extras != null) {
                    if (extras.containsKey("ARG_FILENAME")) {
                        fileName = extras.getString("ARG_FILENAME");
                    }
                }
                // SHARED_FILE has no break, so after handling the media it also runs the NONE
                // branch and can switch to SMS mode.
                handleMediaSelection(getIntent(), fileName);
                setSendMode(false);
                // falls through
            case NONE:
            default:
                if (Session.smsOnlyMode) {
                    showSmsMode(false);
                }
                break;

        }
        refreshView();
        refreshView();
        hideHeaderViews();
        refreshTimer();
        updateActionBar();

        boolean showUserGuide = getResources().getBoolean(BooleanIds.Preference_Should_Show_Tutorial);
        boolean hasSeenTutorial = UserSettingsStore.getBoolean2(SettingKey.HasSeenSecureMessagingTutorial);
        // The tutorial shows once, only when the resource allows it and both the save and options
        // buttons are visible; the seen flag is stored straight away.
        if (showUserGuide && !hasSeenTutorial && saveButton.getVisibility() == View.VISIBLE && optionsButton.getVisibility() == View.VISIBLE)

        {
            MainActivity.instance.showTutorial();
            UserSettingsStore.setBoolean(SettingKey.HasSeenSecureMessagingTutorial, true);
        }

        // A group number is parsed as a long for the membership check; this only runs when no
        // pending contacts are loaded yet, like the member loading above.
        if (isHiddenNumber && pendingContacts.isEmpty()) {
            long conversationId = Long.parseLong(currentNumber);
            GroupMembershipsCheckerTask gmct = new GroupMembershipsCheckerTask(MainActivity.getInstance(), conversationId, activeConversationId, true);
            gmct.start(new String[0]);
        }

        // The sticker panel is opened 1.5 s later through a posted click, and the extra is removed
        // so a later resume does not open it again.
        if (extras != null && extras.containsKey("POP_STICKERS")) {

            if (extras.getBoolean("POP_STICKERS")) {
                new Handler().postDelayed(new PerformClickRunnable(this), 1500);
            }

            getIntent().removeExtra("POP_STICKERS");
        }

        if (highBandwidthPanel.getVisibility() == View.VISIBLE && UserSettingsStore.getBoolean2(SettingKey.AllowHighBandWidthContentOnMobileData)) {
            showHighBandwidthContent(true);

        }

        // An open attach panel is closed on resume and the view it covered comes back: the sticker
        // panel when the toggle is selected, otherwise the GIF list.
        if (attachPanel.getVisibility() == View.VISIBLE) {
            attachPanel.setVisibility(View.GONE);
            if (expandToggle.isSelected()) {
                stickerPanel.setVisibility(View.VISIBLE);
            } else {
                gifsSwipeRefresh.setVisibility(View.VISIBLE);
            }
        }

        updateNewItemBadges();
        refreshMessages();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // The number is saved under "EXTRA_CONTACT_USEREXT" while onResume reads "ARG_USEREXT"
        // from the intent extras, so the two keys are separate and restoring needs its own lookup.
        state.putString("EXTRA_CONTACT_USEREXT", currentNumber);
        state.putString("SAVE_FILENAME", pendingMessageText);
        super.onSaveInstanceState(state);
    }


    /**
     * Unless the device takes the quirk path, the overlay is hidden only when proximity tracking
     * is active and the first sensor value is 0, meaning the sensor is covered; any error is
     * logged, not thrown.
     */
    @Override
    public void onSensorChanged(final SensorEvent event) {
        try {
            if(DeviceQuirks.usesSghM919Path()) {
                setScreenOverlay(true);
            } else {
                final boolean isProximitySensorActive
                        = proximitySensorHelper != null && proximitySensorHelper.isProximityActive();

                if (!isProximitySensorActive) {
                    setScreenOverlay(true);
                } else if (event.values[0] == 0) {
                    setScreenOverlay(false);
                } else {
                    setScreenOverlay(true);
                }
            }
        } catch (Exception e) {
            Session.logException(logTag, "Proximity Sensor Error.", e);
        }
    }

    /**
     * true keeps the window out of full screen with the messages shown; false goes full screen and
     * hides the messages while still keeping their layout space.
     */
    public void setScreenOverlay(boolean isOverlayDisplayed) {
        if (isOverlayDisplayed) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            messagesLayout.setVisibility(View.VISIBLE);
        } else {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            messagesLayout.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onStop() {

        refreshState();
        // The list adapter is dropped only for a secure session that is finishing, so secure
        // messages are not kept in the list after the screen closes.
        if (hasSecureSession && isFinishing()) {
            messageList.setAdapter(null);
        }
        super.onStop();
    }


    /**
     * Search mode ends only when the idle timeout is enabled and more than 1000 ms have passed
     * since the last tap; for example a tap at 5000 and a check at 6200 gives 1200 and ends it.
     */
    protected void checkInactivity() {
        long timeNow = System.currentTimeMillis();
        long elapsedTime = timeNow - lastTapTime;
        if (idleTimeoutEnabled && elapsedTime > 1000) {
            setSearchMode(false);
        }
    }
}
