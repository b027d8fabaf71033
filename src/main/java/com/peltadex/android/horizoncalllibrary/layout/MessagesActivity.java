/*
 * Shows one conversation (a phone contact, a group or an e-mail address) and sends text, SMS,
 * voicemail, media, stickers, GIFs, locations and recalls into it. Nearly all state lives in
 * static fields, so tasks, the web-client queue and other screens can reach the current screen
 * through `instance` and the static methods. onCreate binds the layout in CreateView, including
 * many alias fields that name the same views. onResume then normalizes currentNumber, decides
 * group or direct chat, shows only the features the account allows, and calls refreshMessages.
 * That call builds the cursor adapter through loadConversation, or swaps its cursor through
 * refreshConversationView. Each send path builds a DbMessage or DbMessageWithTtl, usually stores
 * it through Session, hands it to an upload task, and may mirror it to the web client as JSON over
 * activeRequest.
 */
package com.peltadex.android.horizoncalllibrary.layout;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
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
import android.widget.SearchView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.voicemail.CallState;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.async.BackgroundTask;
import com.peltadex.android.horizoncalllibrary.cloud.CloudClient;
import com.peltadex.android.horizoncalllibrary.dialogs.WaitDialog;
import com.peltadex.android.horizoncalllibrary.message.IdGenerator;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.support.AbbeyContactFilter;
import com.peltadex.android.horizoncalllibrary.support.ActionType;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.DisplayHelper;
import com.peltadex.android.horizoncalllibrary.support.EditTextWithDelete;
import com.peltadex.android.horizoncalllibrary.support.GifView;
import com.peltadex.android.horizoncalllibrary.support.ListItem;
import com.peltadex.android.horizoncalllibrary.support.PatchedExpandableListView;
import com.peltadex.android.horizoncalllibrary.listtask.MessageListTask;

import java.io.File;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Future;

import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents;
import android.view.View;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UpdateSource;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.CallSession;
import com.peltadex.android.horizoncalllibrary.cloud.WebQueueClient;
import com.peltadex.android.horizoncalllibrary.cloud.WebQueueException;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.JsonConverter;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.DataMessage;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.SimpleMessage;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.WebMessageType;
import com.peltadex.android.horizoncalllibrary.cloud.multipart.Base64Chunker;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;
import com.peltadex.android.horizoncalllibrary.db.MessageRecord;
import com.peltadex.android.horizoncalllibrary.db.StatusNames;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.listtask.DeferredListTask;
import com.peltadex.android.horizoncalllibrary.upload.DataMessageUploader;
import com.peltadex.android.horizoncalllibrary.voicemail.PlaybackParams;
import java.util.Calendar;
import java.util.Objects;
import android.app.Dialog;
import android.os.Debug;
import android.view.LayoutInflater;
import android.view.WindowManager;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.cloud.dao.Direction;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.TypingOrSeen;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.support.ListEntry;
import com.peltadex.android.horizoncalllibrary.listtask.BaseListTask;
import com.peltadex.android.horizoncalllibrary.upload.AbstractUploader;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailEntry;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailRecorder;
import java.util.concurrent.TimeUnit;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.inputmethod.InputMethodManager;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.support.DateEntry;
import com.peltadex.android.horizoncalllibrary.support.GroupMembersAdapter;
import java.text.ParseException;
import android.os.Build;
import android.util.DisplayMetrics;
import com.peltadex.android.horizoncalllibrary.ColorResources;
import com.peltadex.android.horizoncalllibrary.RawRes;
import com.peltadex.android.horizoncalllibrary.account.Packet;
import com.peltadex.android.horizoncalllibrary.dialogs.CreditTransferDialog;
import android.app.AlertDialog;
import android.content.Loader;
import android.graphics.Color;
import android.view.MotionEvent;
import com.peltadex.android.horizoncalllibrary.account.MessageTypes;
import com.peltadex.android.horizoncalllibrary.account.UserAccount;
import com.peltadex.android.horizoncalllibrary.message2.CapabilityFlags;
import com.peltadex.android.horizoncalllibrary.message2.GroupRequestType;
import com.peltadex.android.horizoncalllibrary.node.NodeProtocol;
import com.peltadex.android.horizoncalllibrary.stickers.StickerItem;
import com.peltadex.android.horizoncalllibrary.stickers.StickerSet;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;
import android.content.ContentResolver;
import android.hardware.Sensor;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.widget.Toast;
import com.peltadex.android.horizoncalllibrary.asynctask.KeyFetchTask;
import com.peltadex.android.horizoncalllibrary.dialogs.OkDialog;
import com.peltadex.android.horizoncalllibrary.dialogs.ProgressAlertDialog;
import com.peltadex.android.horizoncalllibrary.support.EncoderFormats;
import com.peltadex.android.horizoncalllibrary.giphy.GiphyTrendingTask;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import net.ypresto.androidtranscoder.MediaTranscoder;
import net.ypresto.androidtranscoder.format.MediaFormatStrategyPresets;
import org.json.JSONException;
import org.json.JSONObject;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import com.peltadex.android.horizoncalllibrary.AesCipher;
import com.peltadex.android.horizoncalllibrary.support.DeviceQuirks;
import android.graphics.BitmapFactory;
import android.hardware.SensorEvent;
import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.asynctask.GroupMembershipsCheckerTask;
import com.peltadex.android.horizoncalllibrary.notification.BaseNotification;
import com.peltadex.android.horizoncalllibrary.notification.CallNotifications;





/**
 * The purpose of this class is to display messages.
 */

public class MessagesActivity extends HorizonActivity implements LoaderManager.LoaderCallbacks, SensorEventListener {

    protected static PatchedExpandableListView callScroller2;

    protected static TextView contactNameText;

    protected static TextView contactNumberText;

    protected static TextView contactNameView;

    protected static TextView charCountText;

    protected static ListView listView;

    protected static GridView attachmentGrid;

    protected static EditText filterEditText;

    protected static Button selectAllButton;

    protected static LinearLayout editSubjectLayout;

    protected static EditTextWithDelete contactNumberEditText;

    protected static EditTextWithDelete contactNameEditText;

    protected static LinearLayout editSubjectDividerLayout;
    protected static TextView editViewTitle;
    protected static TextView warningLabelText;

    protected static ImageView callIconView;
    protected static FrameLayout avatarFrame;
    protected static ImageView avatarImage;
    protected static HorizontalScrollView addFileScroll;

    protected static TableRow mutedRow;

    protected static TableRow menuRow;
    protected static LinearLayout searchLayout;

    protected static ToggleButton editVidEffect;
    protected static RelativeLayout topBarLayout;
    protected static SearchView searchView;

    protected static GridView messagesEmojiGrid;

    /**
     * Set to the newest activity in onCreate. The static methods that touch the window, post to
     * the UI thread or start tasks go through it, so they need an activity to have been created
     * first; several check it for null and others do not.
     */
    public static MessagesActivity instance;

    protected static ImageView contactsBadge;
    protected static TextView contactsCount;
    protected static ImageView callsBadge;
    protected static TextView callsCount;
    protected static ImageView menuBadgeNewImage;
    protected static TextView menuBadgeText;
    protected static Button headerLeftButton;
    protected static Button headerRightButton;
    protected static TextView headerTitleText;
    protected static LinearLayout tabBarLayout;
    protected static FrameLayout tabFrame1;
    protected static FrameLayout tabFrame2;
    protected static FrameLayout tabFrame3;
    protected static FrameLayout tabFrame4;
    protected static FrameLayout tabFrame5;
    protected static FrameLayout tabFrame6;
    protected static FrameLayout tabFrame7;
    protected static FrameLayout tabFrame8;
    protected static FrameLayout tabFrame9;
    protected static Button menuButton1;
    protected static Button menuButton2;
    protected static Button menuButton3;
    protected static Button menuButton4;
    protected static Button menuButton5;
    protected static Button menuButton6;
    protected static Button menuButton7;
    protected static GifView gifView;
    protected static RelativeLayout gifLayout;
    protected static ImageView headerIcon1;
    protected static ImageView headerIcon2;
    protected static ImageView headerIcon3;
    protected static SwipeRefreshLayout messagesRefreshLayout;
    public static MessagesController controller;
    protected static String[] menuItems;
    protected static ImageView footerIcon1;
    protected static ImageView footerIcon2;
    protected static SwipeRefreshLayout contactsRefreshLayout;
    protected static String[] contactItems;
    protected static RelativeLayout inputBarLayout;
    protected static Button sendTextButton;
    protected static RelativeLayout recordLayout;
    protected static RelativeLayout attachLayout;
    protected static Button attachButton1;
    protected static ImageView attachButton2;
    protected static Button attachButton3;
    protected static Button attachButton4;
    protected static Button attachButton5;
    protected static RelativeLayout bottomLayout;
    protected static Button bottomButton;
    protected static ImageButton bottomImageButton;
    protected static LinearLayout optionRow1;
    protected static LinearLayout optionRow2;
    protected static LinearLayout optionRow3;
    protected static LinearLayout optionRow4;
    protected static LinearLayout optionRow5;
    protected static LinearLayout optionRow6;
    protected static LinearLayout optionRow7;
    protected static LinearLayout optionRow8;
    protected static LinearLayout optionRow9;
    protected static LinearLayout optionRow10;
    protected static LinearLayout optionRow11;
    protected static LinearLayout optionRow12;
    protected static LinearLayout optionRow13;
    protected static LinearLayout optionRow14;
    protected static LinearLayout optionRow15;
    protected static ImageView optionIcon;
    protected static TextView optionTitleText;
    protected static TextView optionSubtitleText;
    protected static ImageView optionSideIcon;
    protected static LinearLayout sendButton;
    protected static Button menuButton8;
    protected static Button menuButton9;
    protected static TextView menuTitleText;
    protected static Button dialogButton1;
    protected static Button dialogButton2;
    protected static Button dialogButton3;
    protected static TextView dialogTitleText;
    protected static RelativeLayout dialogLayout;
    protected static LinearLayout dialogContentLayout;
    protected static LinearLayout dialogButtonsLayout;
    protected static ScrollView dialogScrollView;
    protected static LinearLayout optionsLayout;
    protected static LinearLayout optionsListLayout;
    protected static TextView optionsTitleText;
    protected static LinearLayout contactsLayout;
    protected static LinearLayout contactsListLayout;
    protected static AbbeyContactFilter contactFilter;
    protected static EditText contactSearchEditText;
    protected static LinearLayout selectionLayout;
    protected static CheckBox selectAllCheckBox;
    protected static TextView selectionCountText;
    protected static TextView selectionTitleText;
    protected static ImageView selectionIcon;
    protected static ImageView selectionCloseIcon;
    protected static TextView selectionLabelText;
    protected static String label17;
    protected static String label18;
    protected static String label19;
    protected static String label20;
    protected static String label21;
    protected static String label22;
    protected static String label23;
    protected static String label24;
    protected static String label25;
    protected static String label26;
    protected static String label27;
    protected static String label28;
    protected static String label29;
    protected static String label30;
    protected static String label31;
    protected static String label32;
    protected static String label33;
    protected static String label34;
    protected static String label35;
    protected static String label36;
    protected static String label37;
    protected static String label38;
    protected static String label39;
    protected static String label40;
    protected static String label41;
    protected static String label42;
    protected static ImageButton sideButton;
    protected static String label1;
    protected static String label2;
    protected static String label3;
    protected static String label4;
    protected static String label5;
    protected static String label6;
    protected static String label7;
    protected static String label8;
    protected static String label9;
    protected static String label10;
    protected static String label11;
    protected static String label12;
    protected static String label13;
    protected static String label14;
    protected static String label15;
    protected static String label16;
    protected static Drawable iconDrawable1;
    protected static Drawable iconDrawable2;
    protected static Drawable iconDrawable3;
    protected static Drawable iconDrawable4;
    protected static Drawable iconDrawable5;
    protected static Drawable iconDrawable6;
    protected static Drawable iconDrawable7;
    protected static Drawable iconDrawable8;
    protected static Drawable iconDrawable9;
    protected static Drawable iconDrawable10;
    protected static Drawable iconDrawable11;
    protected static Uri mediaUri;
    protected static Uri outputUri;
    /**
     * Fetched in onResume from Session.getContext(). playVoicemail and toggleSpeakerphone read its
     * speakerphone state, and onPause switches its mode back to normal on devices that need the
     * unmuted-mic handling.
     */
    protected static AudioManager audioManager;

    /**
     * For a group chat, the conversation number with one leading 00 removed; for a direct chat,
     * "-1". Group sends parse it with Long.valueOf as the sender id, so it must stay numeric while
     * isGroup is true.
     */
    public static String activeContactId;
    /**
     * For a group chat, the group name as shown in contactNameText when onResume ran; empty for a
     * direct chat. It is the group name on uploads, the key for group permissions, and a non-empty
     * value makes setPendingContacts accept a member list.
     */
    public static String activeConversationId;
    protected static String label43;
    protected static String label44;
    protected static MessageAdapter messageAdapter;
    protected static DisplayHelper displayHelper;
    protected static GroupMembersAdapter contactAdapter;
    protected static String extraText;
    protected static int layoutMetric1;
    protected static int layoutMetric2;
    protected static int layoutMetric3;
    protected static int layoutMetric4;
    protected static int layoutMetric5;
    protected static int layoutMetric6;
    protected static int layoutMetric7;
    protected static int layoutMetric8;
    protected static int layoutMetric9;
    protected static int layoutMetric10;

    public static Bitmap contactAvatar;

    protected static Bitmap selectedAvatar;
    protected static Bitmap backgroundBitmap;
    protected static Bitmap previewBitmap;

    /**
     * Cursor behind the adapter built by loadConversation. refreshConversationView does not
     * replace this field; it swaps a new cursor into the adapter instead.
     */
    protected static Cursor conversationCursor;

    private static CloudClient cloudClient;

    /**
     * Handle of the running transcode started by compressVideo, kept so cancelVideoCompression can
     * cancel it. It stays null until the first compression starts.
     */
    private static Future<Void> compressionTask;

    private static String cachedText;
    //Observes the screenshots directory to see if new files are added
    public static FileObserver fileObserver;
    /**
     * Thread and content observer created by registerScreenshotObserver. releaseScreenshotObserver
     * unregisters and quits them and nulls both fields, so at most one pair is live at a time.
     */
    private static HandlerThread screenshotThread;
    private static ScreenshotContentObserver screenshotObserver;
    protected static CallState callState;
    /**
     * Lifetime in seconds given to every outgoing record and task; 0 means no timer. It changes
     * only through setMessageTtl, e.g. selectTimedMessage(300) stores 300 together with the
     * five-minute label.
     */
    protected static int timedMessageSeconds;
    protected static LinearLayout rootLayout;
    protected static LinearLayout contentLayout;
    protected static LinearLayout footerLayout;
    protected static LinearLayout inputLayout;
    protected static LinearLayout toolbarLayout;

    protected static ScrollView listScrollView;
    protected static LinearLayout buttonsLayout;
    public static LinearLayout playerLayout;

    static final String logTag;

    protected static List<ListItem> listItems;
    public static boolean isActive;

    //--------------------------------------------------------------------------------------
    protected static ChatDatabaseHelper chatSession;

    /**
     * Filter text for the LIKE clause of the message queries. Its static value starts empty, which
     * turns the pattern into "%%" and matches every message.
     */
    protected static String conversationId2;

    protected static ActionType actionType;

    /**
     * Titles of the contact-info context menu. onCreate replaces two of them with localized
     * strings, and onContextItemSelected compares titles by reference against these same objects.
     */
    protected static String callAction;

    protected static String addContactAction;
    protected static String showContactAction;
    protected static String searchAction;
    protected static String loudspeakerAction;
    protected static String setBackgroundAction;

    protected static String clearMessagesAction;

    //The group flag
    public static boolean isGroup;

    protected static long lastTimestamp;

    protected static int sortOrder;
    private static boolean isFirstLoad;
    /**
     * The open conversation's address: an international number in 00 form after loadConversation,
     * an e-mail address, "" or "00" for a new message with no recipient chosen, or null before any
     * is set. Nearly every send, query and layout decision reads it.
     */
    protected static String currentNumber;

    public static long messageCode;

    /**
     * Reassigned from ChatDatabaseHelper.getInstance() by each query method. loadDefaultStickers
     * and loadStickers read `database` without fetching it, so a conversation query must have run
     * before them.
     */
    protected static ChatDatabaseHelper dbHelper;
    protected static SQLiteDatabase database;
    public static int selectedIndex;
    public static int selectedGroupIndex;
    protected static PendingAction pendingAction;

    /**
     * Id returned by saveVoiceMail for the recording started last; VoicemailRecorder receives it,
     * and startCall passes it on again.
     */
    protected static long lastEventTime;

    /**
     * Recording file name built from the number by MediaStorage.buildRecordingName in startCall.
     */
    protected static String messageKey;
    protected static VoicemailRecorder voiceRecorder;

    protected static boolean isScrollEnabled;
    /**
     * Whether the open chat is private. It is refreshed from Session.isChatPrivate on load and
     * resume and set by startSecureMode, passed into every save and task, and decides FLAG_SECURE
     * and the send button style.
     */
    protected static boolean hasSecureSession;

    protected static boolean isComposing;
    public static long selectedMessageId;
    /**
     * Read by hasPendingRefresh: while true, a tap on send only refreshes the list.
     */
    protected static boolean isLoading;
    protected static int loadedCount;
    static int batchSize;

    static String pendingText;
    static boolean autoScroll;

    /**
     * Absolute folder paths with a trailing separator under external storage.
     * startScreenshotFileObserver watches the Pictures one when it exists and the DCIM one
     * otherwise.
     */
    protected static final String screenshotsPicturesDir;
    protected static final String screenshotsDcimDir;
    /**
     * Receives the debounced filter text from filterMessages under what-code 30001.
     */
    protected static final Handler mainHandler;
    public static final Handler updateHandler;
    public static final Handler refreshHandler;

    //Time of the last screenshot notification that was sent
    protected static long lastUpdate;

    protected static final SimpleDateFormat shortDateFormat;
    protected static final SimpleDateFormat timeFormat;
    protected static BackgroundTask<Void, String, Integer> backgroundTask;
    protected ImageButton toolButton1;
    protected ImageButton toolButton2;
    protected ImageButton toolButton3;
    protected ImageButton toolButton4;
    protected ImageButton toolButton5;
    protected ImageButton toolButton6;
    protected ImageButton toolButton7;
    protected ImageButton toolButton8;
    protected ImageButton toolButton9;
    protected ImageButton toolButton10;
    protected ImageButton toolButton11;
    protected ImageButton toolButton12;
    protected ImageButton toolButton13;
    protected ImageButton toolButton14;
    protected ImageButton toolButton15;

    ViewGroup contentGroup;

    /**
     * Set through setAttached: true when onResume gets a conversation argument, false in
     * releaseViews from onPause and onDestroy. isActivityAttached reports it.
     */
    private boolean isAttached = false;

    protected float minRotation = 0F;

    protected float maxRotation = 1800F;

    protected long animDuration = 1000L;

    /**
     * Turns from 0 to 1800 degrees, i.e. five full turns, about the centre of whatever view it is
     * applied to.
     */
    protected RotateAnimation spinAnimation = new RotateAnimation(
            minRotation,
            maxRotation,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f);

    protected int startOffset = 0;
    protected int endOffset = 0;
    protected int maxOffset = 780;

    /**
     * Stamped when search mode starts; checkInactivity leaves search mode once more than 1000 ms
     * have passed since this time.
     */
    protected long lastTapTime = 0;

    int selectedPosition = -1;

    WaitDialog waitDialog = null;
    public static final Handler uiHandler = new DelayedRefreshHandler(Looper.getMainLooper());
    final Handler statusHandler = new ContactStatusHandler(Looper.getMainLooper());
    protected String searchText = "";
    /**
     * KeyboardVisibilityListener is attached to the messages frame by registerLayoutListener and
     * removed in onDestroy.
     */
    DialogInterface.OnClickListener dialogClickListener = new ClearRecentCallsListener(this);
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new KeyboardVisibilityListener(this);
    private boolean isLayoutDone = false;

    protected static ListView messageList;
    /**
     * Adapter over the conversation cursor. refreshMessages builds it through loadConversation
     * while it is null and only swaps its cursor afterwards.
     */
    protected static MessageCursorAdapter messageSender;
    protected static EditText contactFilterEditText;
    protected static String enableNotificationsLabel;
    /**
     * _id of the Groups row of the open conversation, set by both loaders; countUnreadMessages and
     * onPause use it.
     */
    public static long conversationId;
    /**
     * True between onPause and onResume. While set, loadConversation called from outside the
     * conversation skips updating the expiry timestamps.
     */
    public static boolean isBusy;
    protected static ImageButton conferenceButton;
    protected static LinearLayout bottomBar;

    /**
     * GIF lists handed in from outside: refreshGifAdapter shows attachmentPaths while the trending
     * tab is selected and these ids otherwise.
     */
    protected static String[] pendingMessageIds;
    protected static LinearLayout extraRow1;
    protected static LinearLayout attachmentLayout;

    protected static VoicemailPlayerTask voicemailPlayer;

    public static long lastGroupId;
    /**
     * Queue connection to the web client. Each send-to-web method does nothing while it, or the
     * queue or session id it needs, is null; setWebClientSession stops the old one before
     * replacing it.
     */
    private static WebQueueClient activeRequest;
    /**
     * Pending action for the next onResume, set with setChatListener. takeActionType hands it out
     * and resets it to MESSAGE, so each action runs once.
     */
    protected static ActionType chatListener;
    protected static EditTextWithDelete messageInput, recipientInput;
    protected static SwipeRefreshLayout gifsSwipeRefresh;
    public static GifImageAdapter attachmentAdapter;
    protected static String[] attachmentPaths;
    protected static SwipeRefreshLayout listRefreshLayout;
    protected static RelativeLayout giphySearchLayout;
    protected static Button actionButton, groupOptionsButton, saveButton;
    protected static LinearLayout sendButtonLayout, sendMenuLayout, checkBar;
    protected static CheckBox smsCheckBox;
    protected static String statusText;
    protected static Drawable secureSaveDrawable, saveDrawable, secureConferenceDrawable, conferenceDrawable;
	/**
	 * Message text to be used for message send APIs 
	 */
    private static String pendingMessage;

    /**
     * The same task as voicemailPlayer, stored in playVoicemail; stopVoicemailIfPlaying and
     * onSensorChanged read it under this name.
     */
    protected static VoicemailPlayerTask proximitySensorHelper;
    /**
     * Upload task built by sendTextMessage just before it posts ExecuteTaskRunnable to the message
     * list.
     */
    protected static AbstractUploader<Void, String, Integer> taskRunner;
    /**
     * Group members for the expandable list, replaced by setPendingContacts. onResume starts a
     * membership lookup for a group while it is empty.
     */
    protected static List<ListEntry> pendingContacts = new ArrayList<ListEntry>();

    protected static LinearLayout dateHeaderBlock;
    protected static ScrollView scrollView;
    protected static ChatDatabaseHelper chatDatabaseHelper;
    protected static String selectedNumber;
    protected static String lastMessage;
    protected static long lastMessageId;

    protected static PatchedExpandableListView expandableList;
    protected static TextView emptyText;
    protected static ImageView giphyTrendingImage;
    protected static LinearLayout blockPanel;
    protected static ImageView loudspeakerIconImage;
    protected static TextView loudspeakerOptionText;
    protected static TextView notificationsOptionText;
    protected static ImageView notificationsIconView;
    protected static ImageButton attachImageButton;
    protected static LinearLayout loadingBar;
    protected static TextView groupLabel;
    protected static String disableNotificationsLabel;
    protected static String loudspeakerOnLabel;
    protected static String loudspeakerOffLabel;
    protected static Drawable loudspeakerOnIcon;
    protected static Drawable loudspeakerOffIcon;
    protected static Drawable notificationOnIcon;
    protected static Drawable notificationOffDrawable;
    protected static int colorWhite;
    protected static LinearLayout exportConversationOptionLayout;
    protected static LinearLayout editConversationOptionLayout;
    protected static LinearLayout centerPanel;
    public static LinearLayout groupMenuLayout;
    protected static String savedConversationId;
    // state
    protected static String draftText;
    protected static String savedText;
    protected static long previousTapout;
    /**
     * Set in onPause; the next resetComposer clears it instead of opening the keyboard, so coming
     * back to the screen does not force the keyboard up.
     */
    private static boolean isFirstLaunch;
    protected static PatchedExpandableListView groupMembersListView;
    protected static TextView typingText;
    protected static TextView sentText;
    protected static GridView stickerGrid;
    protected static Button clearButton;
    protected static LinearLayout filterLayout;
    protected static EditTextWithDelete subjectInput;
    protected static LinearLayout editSubjectBorderLayout;
    protected static TextView messagesNumberText;
    protected static TextView chargeText;
    protected static FrameLayout backgroundFrame;
    protected static ImageView backgroundImage;
    protected static HorizontalScrollView horizontalScroller;
    protected static TableRow textInputRow;
    protected static TableRow tableRowToggleStickersGifs;
    protected static LinearLayout gifsMenu;
    protected static ToggleButton stickersGifsToggle;
    protected static RelativeLayout gifMenuLayout;
    protected static GridView gifGrid;
    protected static ImageView stickerStoreBadgeNewImage;
    protected static TextView stickerStoreBadgeText;
    protected static ImageView stickersMenuBadgeNewImage;
    protected static TextView stickersMenuBadgeText;
    protected static Button menuButton;
    protected static Button refreshStatusButton;
    protected static TextView lastSeenText;
    protected static LinearLayout timedMessageMenuLayout;
    protected static FrameLayout showTimedMessageMenuFrame;
    protected static FrameLayout timedMessageOffFrame;
    protected static FrameLayout timedMessage1Frame;
    protected static FrameLayout timedMessage2Frame;
    protected static FrameLayout timedMessage3Frame;
    protected static FrameLayout timedMessage4Frame;
    protected static FrameLayout timedMessage5Frame;
    protected static FrameLayout timedMessage6Frame;
    protected static FrameLayout timedMessage7Frame;
    protected static Button showTimedMessageMenuButton;
    protected static Button timedMessageOffButton;
    protected static Button timedMessage1Button;
    protected static Button timedMessage2Button;
    protected static Button timedMessage3Button;
    protected static Button timedMessage4Button;
    protected static Button timedMessage5Button;
    protected static GifView randomGifView;
    protected static RelativeLayout layoutRandomGiphy;
    protected static ImageView giphyRandomImage;
    protected static ImageView giphySearchImage;
    protected static ImageView randomRefreshImage;
    protected static ImageView randomSendImage;
    protected static SwipeRefreshLayout randomGifSwipeRefresh;
    protected static RelativeLayout permissionDisabledLayout;
    protected static Button enableHighBandwidthButton;
    protected static RelativeLayout noConnectionLayout;
    protected static Button showMenuButton;
    protected static Button showStickersMenuButton;
    protected static Button stickerStoreButton;
    protected static Button attachmentMenuButton;
    protected static RelativeLayout backLayout;
    protected static Button backButton;
    protected static ImageButton callButton;
    protected static LinearLayout floatingMenuLayout;
    protected static LinearLayout stickersMenuLayout;
    protected static LinearLayout attachmentMenuLayout;
    protected static LinearLayout attachmentsLayout;
    protected static LinearLayout messageTypeMenuLayout;
    protected static LinearLayout stickerTabsLayout;
    protected static LinearLayout callOptionLayout;
    protected static LinearLayout addContactOptionLayout;
    protected static LinearLayout showContactOptionLayout;
    protected static LinearLayout loudspeakerOptionLayout;
    protected static LinearLayout searchOptionLayout;
    protected static LinearLayout notificationsOptionLayout;
    protected static LinearLayout setBackgroundLayout;
    protected static LinearLayout removeBackgroundOptionLayout;
    protected static LinearLayout deleteMessagesOptionLayout;
    protected static ImageView notificationsIconImage;
    protected static ImageButton typeSmsButton;
    protected static Button timedMessage6Button;
    protected static Button timedMessage7Button;
    protected static TextView timedMessageMenuText;
    protected static Button inviteToGroupButton;
    protected static Button leaveGroupButton;
    protected static Button secureConversationButton;
    protected static TextView inviteToGroupText;
    protected static RelativeLayout checkContactLayout;
    protected static LinearLayout sendBarLayout;
    protected static LinearLayout seenBarLayout;
    protected static ScrollView sendBarScrollView;
    protected static LinearLayout sendTypeButtonLayout;
    protected static TextView timedValueText;
    protected static LinearLayout contactInfoLayout;
    protected static LinearLayout sendSmsLayout;
    protected static TextView sendSmsText;
    protected static TextView smsCountText;
    protected static ImageView sendPictureImage;
    protected static ImageView sendVideoImage;
    protected static TextView sendAttachmentText;
    protected static String timedMessageOffLabel;
    protected static String timedMessage1Label;
    protected static String timedMessage2Label;
    protected static String timedMessage3Label;
    protected static String timedMessage4Label;
    protected static String timedMessage5Label;
    protected static String timedMessage6Label;
    protected static String timedMessage7Label;
    protected static ImageButton typeMessageButton;
    protected static Drawable noStickerDrawable;
    protected static Drawable loudspeakerOnDrawable;
    protected static Drawable loudspeakerOffDrawable;
    protected static Drawable notificationOnDrawable;
    protected static Drawable showStickersDrawable;
    protected static Drawable hideStickersDrawable;
    protected static Drawable securePopupDrawable;
    protected static Drawable securePopupAltDrawable;
    protected static Drawable phoneGoldDrawable;
    protected static Drawable phoneWhiteDrawable;
    protected static Uri noGifUri;
    protected static Uri gifPlaceholderUri;
    protected static LinearLayout transferOptionLayout;
    protected static LinearLayout sendMyPictureOptionLayout;
    protected static LinearLayout sendGroupPictureOptionLayout;
    protected static LinearLayout groupOptionsLayout;
    protected static ScrollView messagingOptionsScrollView;
    protected static LinearLayout messagesLayout;
    protected ImageButton messageOptionButton;
    protected ImageButton voicemailOptionButton;
    protected ImageButton cameraOptionButton;
    protected ImageButton videoOptionButton;
    protected ImageButton galleryOptionButton;
    protected ImageButton locationOptionButton;
    protected ImageButton sendFileOptionButton;
    protected ImageButton videoGalleryOptionButton;
    protected ImageButton attachmentVoicemailButton;
    protected ImageButton attachmentCameraButton;
    protected ImageButton attachmentVideoButton;
    protected ImageButton attachmentGalleryButton;
    static final String TAG = MessagesActivity.class.getSimpleName();
    String capturedImageName = null;
    public static boolean isGroupChat;
    public static String userId;
    public static String groupName;
    protected static ChatDatabaseHelper databaseHelper;
    protected static SQLiteDatabase writableDatabase;
    protected static String contactNumber;
    protected static int messageTtl;
    protected static boolean isSecureChat;
    protected static String creditTransferTitle;
    protected static GridView optionsGridView;
    protected static GridView mediaGridView;
    protected static ListView messageListView;
    protected static EditText searchEditText;
    protected static EditTextWithDelete searchInput;
    protected static TextView emptyView;
    protected static FrameLayout contentFrame;
    protected static ImageView headerImage;
    protected static TableRow tagRow;
    protected static LinearLayout tagLayout;
    protected static LinearLayout topLayout;
    protected static SwipeRefreshLayout swipeRefreshLayout;
    protected static LinearLayout sendMenuButton;
    protected static TextView timedSendLabel;
    protected static TextView untimedSendLabel;
    protected static ImageView imagePreview;
    protected static TextView filePreview;
    protected static TextView ttlLabel;
    protected static TextView titleView;
    protected static ImageView contactImage;
    protected static HorizontalScrollView tagScrollView;
    protected static ToggleButton toggleButton;
    protected static ImageView videoPreview;
    protected static String mediaChooserTitle;
    protected static String videoChooserTitle;
    protected static Button viewContactButton;

    protected static String[] selectedNumbers;
	protected static ImageView statusImage;
	protected static RelativeLayout headerLayout;
	protected static RelativeLayout stickerPanel;
	protected static ImageView expandToggle;
	protected static RelativeLayout attachPanel;
	protected static RelativeLayout overlayLayout;
	protected static LinearLayout avatarRow;
	protected static ScrollView callScroller;
	protected static LinearLayout messageBar;
	protected static ChatDatabaseHelper messageDbHelper;
	/**
	 * True while GIF search mode is on. It suspends the outside-tap handling in
	 * dispatchTouchEvent, and lets checkInactivity and the back key leave search mode.
	 */
	protected static boolean idleTimeoutEnabled;
	/**
	 * Height of the GIF grid, saved when search mode starts and restored when it ends.
	 */
	protected int maxHeightPx = 780;
	/**
	 * The sticker set that is currently displayed in the panel
	 */
	protected String currentStickerSet = "";
	protected static GridView mediaGrid;
	
	/**
	 * Set to 1 once startCall has started a recording; -1 otherwise.
	 */
	int pendingActionCode = -1;
	
	protected static TextView chatTitleView;
	
	protected static TableRow bottomRow;
	
	protected static ToggleButton loudspeakerToggle;
	
	protected static GridView emojiGrid;
	
	protected static LinearLayout attachmentBar;
	
	protected static RelativeLayout highBandwidthPanel;
	
	protected static Button stickerButton;
	
	protected static Button extraButton;
	
	protected static Button optionButton;

	protected static LinearLayout bodyRow;

	protected static LinearLayout emojiPanel;
	
	protected static LinearLayout actionRow;
	
	protected static TextView fileNameText;
	
	protected static String smsHintText;
	
	protected static String timeout15SecondsLabel;
	
	protected static String timeout30SecondsLabel;
	
	protected static String duration60Label;
	
	protected static String duration300Label;
	
	protected static String duration600Label;
	
	protected static String duration1800Label;
	
	protected static String duration3600Label;

	protected static StickerAdapter stickerAdapter;
	
	protected static LinearLayout bottomPanel;
	
	protected static String titleText;
	
	protected static String subtitleText;

	
	ProgressAlertDialog progressDialog = null;
	
	private boolean isLayoutReady = false;
    protected static PatchedExpandableListView expandableListView;
    protected static TextView statusTextView;
    protected static TextView counterText;
    protected static RelativeLayout containerLayout;
    protected static String selectPictureLabel;
    protected static String selectVideoLabel;
    protected static String selectFileLabel;
    protected static String screenshotTakenText;
    protected static String hideConversationKeywordLabel;
    protected static String conversationShowLabel;
    protected static String conversationHiddenLabel;
    protected static String securityEnabledLabel;
    protected static String securityDisabledLabel;
    protected static String secureConversationLabel;
    protected static String disableSecurityLabel;
    protected static String disableSecurityConfirmLabel;
    protected static String enterDisablePasswordLabel;
    protected static String enterPasswordLabel;
    protected static String timeoutOffLabel;
    protected static String forwardLabel;
    protected static String addContactLabel;
    protected static String undeliveredLabel;
    protected static String unitsLabel;
    protected static String pleaseWaitLabel;
    protected static String messageOptionsLabel;
    protected static String deleteLabel;
    protected static String deleteMessagesLabel;
    protected static String deleteAllMessagesLabel;
    protected static String cancelLabel;
    protected static String copyTextLabel;
    protected static String noReplyText;
    protected static String imageLabel;
    protected static String videoLabel;
    protected static String errorNotFoundLabel;
    protected static String showContactLabel;
    protected static String sendCreditToText;
    protected static int colorLightBlue;
    protected static int colorLightGrey;
    protected static int colorSettingHeader;
    protected static int colorTabConversations;
    protected static int colorBlack;
    protected static int colorStatusGreen;
    protected static int colorStatusGreenDark;
    protected static int colorStatusGrey;
    protected static int colorStatusGreyDark;
    protected static AesCipher contactProvider;
    protected static LinearLayout panelLayout;
    String pendingMessageText = null;
    protected static String draftText2;
    protected static String forwardMenuLabel;
    /**
     * A third of the screen width in pixels, set in onCreate; it keeps its earlier value if
     * MainActivity cannot report a positive width.
     */
    static int chatBubbleWidth;
    // Offset of the next page of GIF search results; a new query starts again at 0.
    static int scrollState;
    // Read and flipped by MessageProcessor through isTypingActive/setTypingActive.
    static boolean typingActive;
    // Width and height of a sticker grid cell, worked out by StickerAdapter from the first sticker.
    int spinStart;
    int spinEnd;
    protected static LinearLayout selectionBar;
    protected static FrameLayout photoFrame;
    protected static RelativeLayout callPanel;
    protected static LinearLayout composeLayout;
    protected static LinearLayout callMenuLayout;
    protected static TextView dateLabel;
    protected static LinearLayout contactRow;
    protected static Button confirmButton;
    protected static LinearLayout topPanel;
    protected static LinearLayout footerPanel;
    protected static String selectedConversationId;
    protected static String savedDraftText;


    /**
     * Cached avatars: supportAvatar, appUserAvatar and groupAvatar are decoded once and reused,
     * while defaultAvatar is rebuilt from the contact's initials on each direct-chat resume.
     */
    public static Bitmap defaultAvatar;
    protected static Bitmap groupAvatar;
    protected static Bitmap appUserAvatar;
    protected static Bitmap supportAvatar;

    protected static Button attachButton;

    protected static ImageView thumbnailImage;

    protected static ImageButton optionsButton;

    protected static FrameLayout cameraFrame;

    protected ImageButton videoButton;
    protected ImageButton fileButton;
    protected ImageButton audioButton;
    protected ImageButton gpsButton;
    protected ImageButton cameraButton;
    protected ImageButton fileButton2;
    protected ImageButton attachmentLocationButton;
    protected ImageButton attachmentSendFileButton;
    protected ImageButton attachmentVideoGalleryButton;

    protected static TableRow attachmentRow;
    protected static TableRow extraRow;

    //--------------------------------------------------------------------------------------
    static protected LinearLayout contactBarLayout = null;

    protected static LinearLayout mainLayout = null;
    protected static LinearLayout joinLayout = null;

    {
        activityType = "B";
    }

    static {
        // Defaults for the shared static state. They run once per process, not per activity, so a
        // new instance starts with whatever the previous one left behind.
        logTag = MessagesActivity.class.getName();
        listItems = new ArrayList<>();
        isActive = true;
        chatSession = null;
        conversationId2 = "";
        actionType = ActionType.MESSAGE;
        callAction = "Call";
        addContactAction = "AddtoContacts";
        showContactAction = "ShowContact";
        searchAction = "Search";
        loudspeakerAction = "Loudspeaker On/Off";
        setBackgroundAction = "SetBackground";
        clearMessagesAction = "ClearMessages";
        isGroup = false;
        lastTimestamp = -1L;
        sortOrder = 0;
        isFirstLoad = true;
        currentNumber = null;
        messageCode = -1L;
        dbHelper = null;
        database = null;
        selectedIndex = -1;
        selectedGroupIndex = -1;
        pendingAction = null;
        lastEventTime = -1L;
        messageKey = null;
        isScrollEnabled = true;
        hasSecureSession = false;
        isComposing = false;
        selectedMessageId = -1L;
        isLoading = false;
        loadedCount = 0;
        batchSize = 300;
        pendingText = "";
        autoScroll = true;
        // The DCIM variant is the fallback folder for devices whose screenshots are not under
        // Pictures.
        screenshotsPicturesDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES
                + File.separator + "Screenshots" + File.separator;
        screenshotsDcimDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator
                + "Screenshots" + File.separator;
        // All three handlers run on the main looper, so whatever they receive is handled on the UI
        // thread whichever thread posts it.
        mainHandler = new UpdateFromTextHandler(Looper.getMainLooper());
        updateHandler = new UpdateHandler(Looper.getMainLooper());
        refreshHandler = new RefreshHandler(Looper.getMainLooper());
        lastUpdate = 0L;
        shortDateFormat = new SimpleDateFormat("dd/MM H:mm", Locale.getDefault());
        timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
        backgroundTask = null;
    }

    public static void filterMessages() {
        try {
            if (filterEditText != null) {
                // Debounce: queued what-30001 messages are removed and a new one is queued 333 ms
                // later with the current text, so typing "abc" quickly delivers only "abc". The
                // message is obtained before removeMessages but is not queued yet, so it is not
                // removed.
                Message msg = Message.obtain(mainHandler, 30001, filterEditText.getText().toString());
                mainHandler.removeMessages(30001);
                mainHandler.sendMessageDelayed(msg, 333L);
            }
        } catch (RuntimeException e) {
            MediaStorage.logException(logTag, "Tried to filter the text and alter the view on a non-UI thread!", e);
        } catch (Exception e) {
            MediaStorage.logException(logTag, "Not the exception I was looking for...", e);
        }
    }

    public static void reloadMessages() {
        // Reloads from scratch for the same number; loadMessages does nothing for a null number.
        loadMessages(currentNumber);
    }

    /**
     * Sends a seen acknowledgement for the open conversation: a TypingOrSeen record with the seen
     * flag set is given to a MessageListTask with id 0, without being stored through Session here.
     * Nothing happens while currentNumber is null.
     */
    public static void sendMessage() {

        String contactId = currentNumber;

        if (contactId == null)
            return;

        int type = 1;
        boolean isSeen = true;
        byte messageType = MessageType.TypingOrSeen.getCode();
        String dateTime = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
        MessageRecord item =
                new DbMessage(contactId, type,
                        "", messageType, dateTime,
                        5, isSeen, "", "",
                        IdGenerator.nextId(), 0L, false, null, timedMessageSeconds
                );

        MessageListTask task = new MessageListTask(instance, 0L, item, item.getMessageId(), true, 0);
        task.setSilent(false);
        task.executeSafely(new Void[0]);

    }

    /**
     * Refreshes the six badge views through MainActivity. contactsBadge, contactsCount, callsBadge
     * and callsCount are aliases of the sticker store and sticker menu badges set in CreateView.
     */
    public static void updateNewItemBadges() {

        MainActivity.UpdateNewItemBadges(contactsBadge);
        MainActivity.UpdateNewItemBadges(contactsCount);
        MainActivity.UpdateNewItemBadges(callsBadge);
        MainActivity.UpdateNewItemBadges(callsCount);
        MainActivity.UpdateNewItemBadges(menuBadgeNewImage);
        MainActivity.UpdateNewItemBadges(menuBadgeText);

    }

    /**
     * Replaces the record with id messageCode by a new voicemail record whose message field is
     * messageText, a file name, and returns the new id. startVoiceRecording passes -1 as the id to
     * delete. A group chat gets a DbMessageWithTtl with its seventh argument false instead of
     * true; both kinds are stored with saveMessageToContact.
     */
    protected static long saveVoiceMail(long messageCode, String messageText) {
        int type = 1;

        String dateTime = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());

        DbMessage item;
        byte messageType = MessageType.VoiceMail.getCode();

        item = isGroup
                ? new DbMessageWithTtl(currentNumber, type,
                "", messageType, dateTime,
                5, false, messageText, "",
                IdGenerator.nextId(), 0L, false, null, timedMessageSeconds)
                : new DbMessage(currentNumber, type,
                "", messageType, dateTime,
                5, true, messageText, "",
                IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);

        Session.deleteMessageById(messageCode);
        return Session.saveMessageToContact(item, hasSecureSession);

    }

    /**
     * Reads a 12-digit yyMMddHHmmss number by position (digits 0-1 year, 2-3 month, 4-5 day, 6-7
     * hour, 8-9 minute, 10-11 second), rebuilds it as "20yy-MM-dd HH-mm-ss" and formats that
     * through formatDateRange, which also fills dateObj. Fewer than 12 digits make substring
     * throw, and a month outside 01 to 12 makes the months lookup throw.
     */
    public static String formatTimestamp(long date, Date dateObj) {

        String dateStr = String.valueOf(date);

        String hours = dateStr.substring(6, 8);
        String min = dateStr.substring(8, 10);
        String sec = dateStr.substring(10, 12);

        String month = dateStr.substring(2, 4);
        String day = dateStr.substring(4, 6);
        String year = dateStr.substring(0, 2);

        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        String shortMonth = months[Integer.valueOf(month) - 1];

        if (shortMonth.length() > 3) {
            shortMonth = shortMonth.substring(0, 3);
        }

        String dateValue = "20" + year +
                "-" + month +
                "-" + day +
                " " + hours +
                "-" + min +
                "-" + sec;

        return formatDateRange(dateValue, dateValue, dateObj);
    }

    /**
     * Looks the number up in the phone's contacts, rewriting a 00 prefix to +, e.g. "00123"
     * becomes "+123". If no phone entry matches, the same text is tried as an e-mail address. Each
     * cursor is closed in finally, so it is closed even when reading throws.
     */
    protected static String findContactId(Activity instance, String number) {
        String queryNumber = number;

        if (queryNumber.startsWith("00")) {
            queryNumber = "+" + queryNumber.substring(2);
        }

        int contactIdVal = -1;

        Cursor cu = instance.getContentResolver().query(Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri
                        .encode(queryNumber)), new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID}, null, null, null);

        try {

            if (cu != null) {

                if (cu.moveToFirst()) {

                    contactIdVal =
                            cu.getInt(cu.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));

                }
            }

        } finally {
            if (cu != null && !cu.isClosed()) {
                cu.close();
            }

        }

        // Fall back to looking the value up as an e-mail address
        if (contactIdVal == -1) {

            cu = instance.getContentResolver().query(Uri.withAppendedPath(
                    ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri
                            .encode(queryNumber)), new String[]{
                    ContactsContract.CommonDataKinds.Email.DATA,
                    ContactsContract.CommonDataKinds.Email._ID}, null, null, null);

            try {

                if (cu != null) {

                    if (cu.moveToFirst()) {

                        contactIdVal =
                                cu.getInt(cu.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email._ID));

                    }
                }

            } finally {
                if (cu != null && !cu.isClosed()) {
                    cu.close();
                }

            }

        }

        // Always a decimal string: the found _id, or "-1" when neither lookup matched. Callers
        // parse it back with Long.parseLong.
        return "" + contactIdVal;

    }

    /**
     * Formats date, parsed as "yyyy-MM-dd HH-mm-ss" with colons accepted in place of dashes: time
     * only when it is today, date and time otherwise. If timestamp is more than 60 s later it is
     * appended in brackets; every caller in this class passes the same string twice, so none of
     * them gets the bracket. On any parse error the dash-converted date itself is returned and
     * "Bad Date" logged.
     */
    public static String formatDateRange(String date, String timestamp, Date dateObj) {

        String dateText;
        TimeZone tz = TimeZone.getDefault();
        timeFormat.setTimeZone(tz);
        shortDateFormat.setTimeZone(tz);

        try {

            date = date.replace(":", "-");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
            Date startDate = sdf.parse(date);
            // dateObj works as an out parameter: the caller's Date is overwritten with the parsed
            // instant before any formatting.
            dateObj.setTime(startDate.getTime());
            long dateTime = startDate.getTime();

            int flags2;

            if (!isToday(startDate)) {
                flags2 = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
            } else {
                flags2 = DateUtils.FORMAT_SHOW_TIME;
            }

            String timeText = "";

            if (StringUtils.isNotEmpty(timestamp)) {
                timestamp = timestamp.replace(":", "-");
                sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
                Date endDate = sdf.parse(timestamp);
                long endTime = endDate.getTime();

                if (isOverMinuteApart(endDate, startDate)) {
                    // The zone offset is added before formatDateTime, which renders in the default
                    // zone, so the time is shifted by the offset twice over: a string reading
                    // 12-00-00 displays as 13:00 in a zone at UTC+1.
                    endTime = endTime +
                            TimeZone.getDefault().getOffset(endTime);
                    timeText = " (" +
                            android.text.format.DateUtils.formatDateTime(instance, endTime,
                                    flags2) + " )";
                }

            }

            dateTime = dateTime +
                    TimeZone.getDefault().getOffset(dateTime);
            dateText = android.text.format.DateUtils.formatDateTime(instance, dateTime, flags2) + timeText;

        } catch (Exception e) {
            dateText = date;
            Session.logError(logTag, "Bad Date");
        }

        return dateText;
    }

    /**
     * instance must be set; it is null before the first onCreate.
     */
    public static void finishActivity() {
        instance.finish();
    }

    /**
     * Sends one SimpleMessage to the web client under its class name, tagged with the app-to-web
     * queue id, and does nothing without that queue. A JSON failure is logged and the message
     * dropped; a queue failure is logged and passed to the client's handleError.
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
                // Read again because activeRequest is a shared static that setWebClientSession can
                // replace.
                if (activeRequest != null) {
                    activeRequest.handleError(e.getMessage());
                }
            }
        }
    }

    /**
     * Streams a binary file to the web client in parts. Base64Chunker cuts readBytes with a chunk
     * size of 255 * 1024 = 261,120, and one NewDataMessage goes out per chunk, reusing the same
     * DataMessage with partNumber counting from 1 to partsTotal. message.getNumber() must be
     * digits, since parseLong throws on an e-mail address.
     */
    public static void sendDataMessageToWebClient(MessageRecord message, String number, String name, Calendar timestamp, String location, byte[] readBytes) {
        if (activeRequest != null && activeRequest.getAppToWebQueueId() != null) {
            final DataMessage dataMessage = new DataMessage();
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
            dataMessage.setDirection(toDirection(message.getDirection()));
            dataMessage.setTimestamp(timestamp.getTime());
            dataMessage.setFromGroupMember(message.getFromGroupMember());
            Base64Chunker base64Chunker = new Base64Chunker(readBytes, 255 * 1024);

            dataMessage.setPartsTotal(base64Chunker.getChunkCount());

            // A JSON failure returns and stops the remaining parts; a queue failure is logged and
            // the loop goes on with the next part.
            for (int i = 0; i < base64Chunker.getChunkCount(); i++) {
                dataMessage.setPartNumber(i + 1);
                dataMessage.setData(base64Chunker.encodeChunk(i));

                final String json;
                try {
                    json = new JsonConverter().toJson(dataMessage);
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
    }

    /**
     * Mirrors one text, sticker, location or GIF to the web client as a NewDataMessage under the
     * app-to-web queue id. Stickers are sent as the text "[Sticker]"; other types send their
     * message text. message.getNumber() must be digits, since parseLong throws otherwise.
     */
    public static void sendMessageToWebClient(MessageRecord message, String prettyName, Calendar timestamp) {
        if (activeRequest != null && activeRequest.getAppToWebQueueId() != null) {
            long sessionId = Long.parseLong(activeRequest.getAppToWebQueueId());
            long userExt = Long.parseLong(message.getNumber());

            final DataMessage dataMessage = new DataMessage();
            dataMessage.setSessionId(sessionId);
            dataMessage.setFromUserExt(userExt);
            dataMessage.setPrettyName(prettyName);
            dataMessage.setStatus(StatusNames.describeStatus(255));
            dataMessage.setType(MessageType.Text);
            dataMessage.setHeaderId(message.getHeaderId());
            dataMessage.setId(message.getMessageId());
            dataMessage.setMessageId(message.getMessageId());
            if(message.getType() == MessageType.Sticker.getCode()){
                dataMessage.setData("[Sticker]");
            }else if(message.getType() == MessageType.GpsCoords.getCode()){
                dataMessage.setType(MessageType.GpsCoords);
                // The location is rebuilt from the reference "latitude;longitude;accuracy" that
                // sendLocation writes: the stored accuracy is replaced by 17 and the label
                // appended, e.g. reference "1.5;2.5;30" with message "Park" gives
                // "1.5;2.5;17;Park". A reference with fewer than two fields makes the index throw.
                dataMessage.setData(message.getReference().split(";")[0]+";"+message.getReference().split(";")[1]+";"+17+";"+message.getMessage());
            }
            else if(message.getType() == MessageType.Giphy.getCode()){
                dataMessage.setType(MessageType.Giphy);
                dataMessage.setData(message.getMessage());
            }else{
                dataMessage.setData(message.getMessage());
            }
            dataMessage.setDirection(toDirection(message.getDirection()));
            dataMessage.setTimestamp(timestamp.getTime());
            dataMessage.setFromGroupMember(message.getFromGroupMember());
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
     * Sends a message typed in the web client on the phone's behalf. The conversation number is
     * "00" plus senderid, e.g. 4412 gives "004412", and a 00999 prefix marks a group. Empty text
     * is ignored. In the group branches the record is built with type code 0 and lifetime 0
     * whatever messageType was, while the task still receives messageType and timedMessageSeconds.
     */
    public static void sendNewMessage(long senderid, long id, long groupId, String sendText, byte messageType, String imageLocation, boolean timedMessage, boolean selfDestruct) {

        if (!StringUtils.isEmpty(sendText)) {
            Calendar gCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            String newDate = CallUtils.formatUtcTimestamp(gCalendar);
            String newName = "00" + senderid;
            MessageType type = MessageType.fromCode(messageType);

            // Binary, Jpeg, Mp3, Mp4 and Png carry a file in imageLocation and take the uploader
            // branch below; every other type goes through a DeferredListTask.
            if (type != MessageType.Binary && type != MessageType.Jpeg && type != MessageType.Mp3 && type != MessageType.Mp4 && type != MessageType.Png) {
                DeferredListTask messageTask;

                if (newName.startsWith("00999")) { // Group conversations use numbers starting with 00999
                    String ttlTimestamp = CallUtils.formatUtcTimestamp(gCalendar);

                    try {
                        MessageRecord message = new DbMessageWithTtl(newName, 1, sendText, (byte) 0, ttlTimestamp, 5, true, imageLocation, "", IdGenerator.nextId(), 0L, false, null, 0);
                        final String groupToken = Session.getGroupToken(newName);
                        long convoId = Session.saveMessageToGroup(message, groupToken, hasSecureSession);
                        messageTask = new DeferredListTask(instance, messageList, convoId, message.getNumber(), sendText, messageType, "", message.getMessageId(), hasSecureSession, timedMessageSeconds);
                        messageTask.setFilterText(groupToken);
                        messageTask.setSelectedId(senderid);
                    } catch (Exception e) {
                        Session.logError(logTag, "Unable to create group message from Web Client.", e);
                        return; //Fails out before updating UI
                    }
                } else {
                    MessageRecord message = new DbMessage(newName, 1, sendText, messageType, newDate, 5, true, imageLocation, "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);
                    long convoId = Session.saveMessageToContact(message, hasSecureSession);
                    messageTask = new DeferredListTask(instance, messageList, convoId, message.getNumber(), sendText, messageType, "", message.getMessageId(), hasSecureSession, timedMessageSeconds);
                    // Direct chats use id as the selected id; the group branch above uses
                    // senderid.
                    messageTask.setSelectedId(id);
                }

                messageTask.setGroupId(groupId);
                // The list refresh is posted to the UI thread before the background task starts,
                // so it may run before or after the task's work. MainActivity.instance must
                // be set when this is called.
                MainActivity.instance.runOnUiThread(new ContactRefreshRunnable());
                messageTask.executeSafely(new Void[0]);
            } else {
                DataMessageUploader fileUploader;

                if (newName.startsWith("00999")) { // Group conversations use numbers starting with 00999
                    String ttlTimestamp = CallUtils.formatUtcTimestamp(gCalendar);

                    try {
                        MessageRecord message = new DbMessageWithTtl(newName, 1, sendText, (byte) 0, ttlTimestamp, 5, true, imageLocation, "", IdGenerator.nextId(), 0L, false, null, 0);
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
                    MessageRecord message = new DbMessage(newName, 1, sendText, messageType, newDate, 5, true, imageLocation, "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);
                    long convoId = Session.saveMessageToContact(message, hasSecureSession);
                    fileUploader = new DataMessageUploader(instance, convoId, message.getNumber(), sendText, messageType, imageLocation, "", message.getMessageId(), hasSecureSession, timedMessageSeconds);
                    fileUploader.setSenderId(id);
                }

                fileUploader.setGroupId(groupId);
                // Same order as the text branch: the list refresh is posted to the UI thread
                // before the upload starts on the pool, so either may finish first.
                MainActivity.instance.runOnUiThread(new ConversationRefreshRunnable());
                fileUploader.executeOnPool(new Void[0]);
            }
        }
    }

    /**
     * Sends a typing or stopped-typing signal (isTypingText) for the open chat as a TypingOrSeen
     * record with id 0; the whole method is skipped in a private chat. Groups add the sender id
     * and group name. Any voicemail that is playing is stopped afterwards.
     */
    protected static void sendTypingStatus(Activity context, boolean isTypingText, boolean fromActionText) {
        if (!hasSecureSession) {

            MessageRecord message;
            byte type = MessageType.TypingOrSeen.getCode();
            String timestamp = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
            MessageListTask messageTask;

            if (isGroup) {
                message = new DbMessageWithTtl(currentNumber, 1, "", type, timestamp, 5, true, "", "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);
                messageTask = new MessageListTask(context, 0L, message, message.getMessageId(), hasSecureSession, 0);
                messageTask.setSenderId(Long.valueOf(activeContactId));
                messageTask.setGroupName(activeConversationId);
                messageTask.setTyping(isTypingText);
                messageTask.executeSafely(new Void[0]);
            } else {
                message = new DbMessage(currentNumber, 1, "", type, timestamp, 5, true, "", "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);
                messageTask = new MessageListTask(context, 0L, message, message.getMessageId(), hasSecureSession, 0);
                messageTask.setTyping(isTypingText);
                messageTask.executeSafely(new Void[0]);
            }
            stopVoicemailIfPlaying();
        }
    }

    /**
     * avatarImage is bound in CreateView, so this must not be called before onCreate has run.
     */
    public static void setContactPhoto(Bitmap photo) {
        avatarImage.setImageBitmap(photo);
    }


    /**
     * Only one web client session is kept: the previous one is stopped before the new one is
     * stored, and passing null just stops it.
     */
    public static void setWebClientSession(WebQueueClient request) {
        if (activeRequest != null) {
            activeRequest.stop();
        }
        activeRequest = request;
    }


    /**
     * Acts as a toggle: if something is playing it is stopped, otherwise a VoicemailPlayerTask
     * starts with the current speakerphone state and is also stored as proximitySensorHelper. It
     * reads audioManager, which onResume sets; any failure is logged and the playback error toast
     * shown.
     */
    public static void playVoicemail(final MessagesActivity context, int messageId, int callState, boolean wiredHeadset, int callStatus, String voiceMessage) {
        try {
            if (isVoicemailPlaying()) {
                stopVoicemailIfPlaying();
            } else {
                if (context != null) {
                    boolean isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
                    voicemailPlayer = new VoicemailPlayerTask(Objects.requireNonNull(context), messageId, callState, wiredHeadset, callStatus, voiceMessage, isSpeakerphoneOn);
                    voicemailPlayer.executeSafely(new PlaybackParams[0]);
                    proximitySensorHelper = voicemailPlayer;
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
     * Normalizes and stores the conversation address. null throws IllegalArgumentException, which
     * onResume answers by finishing; "" and "00" both become "". A single leading # becomes +,
     * e.g. "#123" gives "+123" while "##123" is kept; anything that is not an e-mail address then
     * goes through formatNumber.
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
                value = CallSignaling.callState.formatNumber(value);
            }
            currentNumber = value;
        }
    }

    /**
     * Opens the system insert-contact screen pre-filled with the number in + form: "00123" gives
     * "+123", "123" gives "+123" and "+123" stays. The stored name is added only when it is
     * non-empty and not just the number. Nothing starts if no app handles the intent.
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

        if (name != null && !name.isEmpty() && !name.equals(newNumber)) {
            intent.putExtra(Intents.Insert.NAME, name);
        }
        intent.putExtra(Intents.Insert.PHONE, newNumber);
        if (SettingsFragment.canHandleIntent(intent)) {
            a.startActivityForResult(intent, Session.baseRequestCode);
        }
    }

    /**
     * Full load of the open conversation. It sets the secure state and empty text, normalizes
     * currentNumber to 00 form, finds the Groups row, fills the title views and the last-seen
     * line, updates read and expiry bookkeeping, then builds a new MessageCursorAdapter over the
     * unexpired messages whose text contains messageText. Without a Groups row only the title is
     * set and the list emptied. Errors are logged, not thrown.
     */
    public static void loadConversation(String messageText, UpdateSource source) {
        Cursor cursor = null;
        String fullName;

        try {
            String[] recipients = new String[]{currentNumber};
            hasSecureSession = Session.isChatPrivate(currentNumber);
            showStoredDate(recipients);
            applySecureState(isAuthorized(recipients));
            cleanUpStaleViews();

            dbHelper = ChatDatabaseHelper.getInstance();
            database = dbHelper.getWritableDatabase();
            // Groups rows hold numbers in 00 form, so "+123" is looked up as "00123";
            // currentNumber keeps the converted value.
            currentNumber = currentNumber.replace("+", "00");
            // The query also matches a row whose Number is '00'; only the first returned row is
            // used.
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

                // E-mail chats show only the address, or its saved system contact name, and hide
                // the conference button and status line.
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
                    // A hidden number with a chat name is shown by that name, with the conference
                    // button following the ConferencingEnabled setting.
                    if (DbMessageWithTtl.isHiddenNumber(currentNumber) && StringUtils.isNotEmpty(primaryNumber)) {
                        contactNumberText.setText(convoName);
                        contactNumberText.setVisibility(View.GONE);
                        contactNameText.setText(primaryNumber);
                        if (UserSettingsStore.getBoolean(SettingKey.ConferencingEnabled)) {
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

                // The last-seen line is shown only while the last message awaits an
                // acknowledgement and the number is not a special one; otherwise it is cleared.
                if (Session.isLastMessageAwaitingAck(groupId)) {
                    if (StringUtils.isNotEmpty(currentNumber) && !Session.isSpecialNumber(currentNumber)) {
                        String lastMessage = Session.getChatLastSeen(groupId);
                        String lastMessageDate = formatDateRange(lastMessage, lastMessage, new Date());

                        // formatDateRange returns its input when parsing fails, so a stored text
                        // of "null" comes back as "null" and is caught by this check.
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

                // Opening the chat from inside resets its new-message count to 0.
                if (source == UpdateSource.Updating_From_Within_Conversation) {
                    Session.updateChatNewTextMessages(conversationId, 0);
                }

                Calendar gCalendar = Calendar.getInstance(TimeZone.getDefault());
                String date = CallUtils.formatUtcTimestamp(gCalendar);
                // Expiry stamps are updated when the chat is on screen, or by any caller while the
                // activity is not paused; deleteExpiredMessages then removes what has run out.
                if (source == UpdateSource.Updating_From_Within_Conversation || !isBusy) {
                    Session.updateExpiryTimestamps(groupId, date);
                }

                Session.deleteExpiredMessages();

                // Only messages with no TTL stamp, or a stamp later than now, are listed. Stamps
                // and now are compared as strings, so both must use the same fixed-width format.
                // Ordered by Date, unlike refreshConversationView, which orders by _id.
                sql = "SELECT * FROM Messages WHERE GroupID=" + groupId + " AND (TTLTimeStamp='' OR TTLTimeStamp > ?) AND lower(Message) LIKE lower(?)" + " ORDER BY Date ASC";

                // An empty messageText gives the pattern "%%", which lists every message.
                conversationCursor = database.rawQuery(sql, new String[]{date, "%" + messageText + "%"});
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

    /**
     * Forwards a typing or seen event for contactExt to the web client, with isTyping choosing
     * between the two. It is keyed by the session id, not the app-to-web queue id the message
     * methods use, and does nothing without a session.
     */
    public static void sendTypingOrSeen(String contactExt, Date time, Boolean isTyping) {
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
                activeRequest.sendMessage(typingOrSeen.getClass().getSimpleName(), sTypingOrSeen);
            } catch (WebQueueException e1) {
                Session.logError(logTag, e1.getMessage(), e1);
                if (activeRequest != null) {
                    activeRequest.handleError(e1.getMessage());
                }
            }
        }
    }


    /**
     * Accepts a member list only for the open chat: "00" + number must equal currentNumber,
     * ignoring case, or a group name must be set. The UI reset is posted to the UI thread, so a
     * background task can call this.
     */
    public static void setPendingContacts(String number, List<ListEntry> contacts) {
        String callingNumber = "00" + number;

        if (callingNumber.equalsIgnoreCase(currentNumber) || StringUtils.isNotEmpty(activeConversationId)) {
            pendingContacts = contacts;
            instance.runOnUiThread(new ResetStateRunnable());
        }
    }


    public static void setAttachmentPaths(String[] attachmentPaths) {
        MessagesActivity.attachmentPaths = attachmentPaths;
    }

    /**
     * Approves a file only if the free heap estimate exceeds its size plus a reserve of the larger
     * of 4 MiB and 10% of maxMemory. Example: maxMemory 256 MiB with 100 MiB in use leaves 156
     * MiB; the reserve is 25.6 MiB, so files up to about 130 MiB pass. The used figure comes from
     * Debug.getNativeHeapAllocatedSize.
     */
    public static boolean hasEnoughMemory(long fileSize) {
        long heapUsed = Debug.getNativeHeapAllocatedSize();
        long heapFree = Runtime.getRuntime().maxMemory() - heapUsed;
        return heapFree > fileSize + (long) Math.max(4.0 * 1024 * 1024, Runtime.getRuntime().maxMemory() * 0.1);
    }


    /**
     * Shows the invite dialog for a contact with the number in + form. The invite button hides
     * when InvitesAllowed is off. Returns false only when context is null.
     */
    public static boolean showInvitePopup(final MessagesActivity context, long friendId, String contactNumber, String contactPrettyName, long userExt) {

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
        if (!UserSettingsStore.getBoolean(SettingKey.InvitesAllowed)) {
            buttonInvite.setVisibility(View.GONE);
        }

        String smsText = contactNumber.replaceFirst("00", "+");
        textViewNumber.setText(smsText);
        textViewMessage.setText(Strings.inviteMessage);

        buttonInvite.setOnClickListener(new MemberGetMemberClickListener(context, contactNumber, friendId, popup));
        buttonSendSMS.setOnClickListener(new SendDialogClickListener(context, contactPrettyName, friendId, popup));

        // The SMS button is forced visible only while no message is pending; otherwise its
        // visibility from the layout stands.
        if (StringUtils.isBlank(context.getPendingMessage())) {
            buttonSendSMS.setVisibility(View.VISIBLE);
        }
        popup.show();

        return true;
    }

    /**
     * Compares era, year and day of year in the default zone, so the same calendar date in another
     * year does not count as today.
     */
    public static boolean isToday(Date date) {
        Calendar messageDate = Calendar.getInstance();
        messageDate.setTime(date);
        Calendar today = Calendar.getInstance();
        return messageDate.get(Calendar.ERA) == today.get(Calendar.ERA)
                && messageDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && messageDate.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True only for more than 60 whole seconds: toSeconds truncates, so a 61,000 ms gap is 61 s
     * and counts while 60,999 ms is 60 s and does not. A negative gap never counts.
     */
    protected static boolean isOverMinuteApart(Date date1, Date date2) {
        long timePassed = date1.getTime() - date2.getTime();
        return TimeUnit.MILLISECONDS.toSeconds(timePassed) > 60;
    }

    /**
     * Private chats get the secure send, save and conference graphics and FLAG_SECURE, which keeps
     * the window out of screenshots and recent-app previews; otherwise save and conference get the
     * normal graphics and the flag is cleared. Window errors are ignored. The send buttons are
     * only restyled in the private case.
     */
    protected static void updateSendButtonStyle() {
        if (hasSecureSession) {
            sendButtonLayout.setBackgroundResource(DrawableIds.send_button_secure);
            sendMenuLayout.setBackgroundResource(DrawableIds.send_button_menu_secure);
            saveButton.setBackground(secureSaveDrawable);
            conferenceButton.setBackground(secureConferenceDrawable);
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
                instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } catch (Exception e) {

            }
        }
    }


    /**
     * Reload used once the adapter exists: it redoes the secure state, title and last-seen line
     * like loadConversation, then swaps a new cursor into messageSender. The filter is
     * conversationId2 and the order _id. It needs messageSender to be non-null, which
     * refreshMessages ensures.
     */
    protected static void refreshConversationView() {
        Cursor group = null;
        try {
            String[] params = new String[]{currentNumber};
            showStoredDate(params);
            boolean showFocus = isAuthorized(params);
            applySecureState(showFocus);
            updateSendButtonStyle();

            dbHelper = ChatDatabaseHelper.getInstance();
            database = dbHelper.getWritableDatabase();

            currentNumber = currentNumber.replace("+", "00");

            String
                    query = "SELECT _id FROM Groups WHERE Number=? OR Number='00'";

            group = database.rawQuery(query, new String[]{currentNumber});
            String contactName = Session.getContactName(currentNumber);

            if (group != null && group.moveToFirst()) {
                long groupID = group.getInt(0);

                query = "SELECT PrettyName FROM Chats WHERE GroupID='" + groupID + "'";
                Cursor cursor = database.rawQuery(query, null);

                String subtitle = "";

                if (cursor != null && cursor.moveToFirst())
                    subtitle = cursor.getString(0);

                String handle = currentNumber;
                if (handle != null && handle.startsWith("00"))
                    handle = (currentNumber.replaceFirst("00", "+"));

                if (ViewContactActivity.isValidEmail(currentNumber)) {
                    contactNumberText.setVisibility(View.GONE);
                    contactNameText.setVisibility(View.VISIBLE);
                    contactNameText.setText(currentNumber);
                    conferenceButton.setVisibility(View.GONE);
                    contactNameView.setVisibility(View.GONE);
                } else if (DbMessageWithTtl.isHiddenNumber(currentNumber) && StringUtils.isNotEmpty(subtitle)) {
                    contactNumberText.setText(handle);
                    contactNumberText.setVisibility(View.GONE);
                    contactNameText.setText(subtitle);
                    if (UserSettingsStore.getBoolean(SettingKey.ConferencingEnabled)) {
                        conferenceButton.setVisibility(View.VISIBLE);
                    } else {
                        conferenceButton.setVisibility(View.GONE);
                    }
                    contactNameView.setVisibility(View.VISIBLE);
                } else {
                    contactNumberText.setText(handle);
                    if (StringUtils.isNotEmpty(contactName))
                        contactNameText.setText(contactName);
                    else
                        contactNameText.setText(Session.getDisplayName(currentNumber, false));
                }

                if (Session.isLastMessageAwaitingAck(groupID)) {
                    if (StringUtils.isNotEmpty(currentNumber) && !Session.isSpecialNumber(currentNumber)) {
                        String toSet = Session.getChatLastSeen(groupID);
                        String datetime = formatDateRange(toSet, toSet, new Date());

                        if (StringUtils.isNotEmpty(toSet) && !toSet.equals("null")) {
                            contactNameView.setText(Strings.lastSeenPrefix + " " + datetime);
                        } else {
                            contactNameView.setText("");
                        }
                    }
                } else {
                    contactNameView.setText("");
                }

                conversationId = groupID;
                Session.updateChats();
                // Here "now" goes into the SQL as a literal while the filter text is bound; the
                // comparison is the same as in loadConversation.
                query = "SELECT * FROM Messages WHERE GroupID=" + groupID
                        + " AND (TTLTimeStamp='' "
                        + "OR TTLTimeStamp > '" + CallUtils.formatUtcTimestamp(Calendar.getInstance(TimeZone.getDefault())) + "')"
                        + " AND lower(Message) LIKE lower(?) ORDER BY _id ASC";
                Cursor messages = database.rawQuery(query, new String[]{"%" + conversationId2 + "%"});
                messageSender.swapCursor(messages);
                messageSender.notifyDataSetChanged();
            } else {
                String handle = currentNumber;
                if (handle != null && handle.startsWith("00"))
                    handle = handle.replaceFirst("00", "+");

                if (StringUtils.isNotEmpty(contactName))
                    contactNameText.setText(contactName);
                else
                    contactNameText.setText(Session.getDisplayName(currentNumber, true));
                Session.logInfo(logTag, "GroupID not found 3");
                messageList.setAdapter(null);
            }

        } catch (Exception ee) {
            Session.logError(logTag, "Messages Table error!", ee);
        } finally {
            if (group != null && !group.isClosed()) {
                group.close();
            }
        }
    }

    /**
     * While the recipient picker is showing: with nothing typed it takes focus and stays; with
     * text it is hidden and the contact info row (checkBar) is shown.
     */
    protected static void hideContactFilter() {
        if (contactFilter.getVisibility() != View.GONE) {
            if (StringUtils.isEmpty(contactFilterEditText.getText().toString())) {
                contactFilterEditText.requestFocus();
            } else {
                contactFilter.setVisibility(View.GONE);
                checkBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the typed text and returns what was sent, which sendCurrentMessage keeps as
     * pendingMessage. Input starting with "//" returns the previous pendingMessage without storing
     * or sending anything; empty input returns "". Otherwise the record is stored, mirrored to the
     * web client, its upload task posted to the list's queue and both inputs cleared.
     */
    protected static String sendTextMessage() {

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
        else if (StringUtils.isEmpty(sdata)) {
            return "";
        }
        else {

            // The timestamp is taken in UTC, and the same Calendar is sent to the web client, so
            // the stored record and the web copy share one instant.
            Calendar chatTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            String stringTime = CallUtils.formatUtcTimestamp(chatTime);

            // Group text always goes as plain text, ignoring the SMS box and the subject field;
            // the record reads the input again, which here still equals sdata.
            if (isGroup) {
                DbMessageWithTtl message =
                        new DbMessageWithTtl(currentNumber,
                                1, messageInput.getText().toString(), hType, stringTime, 5, true, "",
                                "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);

                long id =
                        Session.saveMessageToGroup(message, activeConversationId, hasSecureSession);

                refreshConversationTitle();

                DeferredListTask messageListTask =
                        new DeferredListTask(instance, messageList, id, message.getNumber(), message.getMessage(), hType, "", message.getMessageId(), hasSecureSession, timedMessageSeconds);
                messageListTask.setSelectedId(Long.valueOf(activeContactId));
                messageListTask.setFilterText(activeConversationId);

                // Group messages reach the web client with the group name as sender name, after
                // the record is stored; direct messages below are mirrored before storing.
                sendMessageToWebClient(message, activeConversationId, chatTime);

                taskRunner = messageListTask;
            } else {

                // SMS box ticked: transport type 3 and message type Sms. An e-mail recipient then
                // overrides the message type with EmailTo.
                if (smsCheckBox.isChecked()) {
                    nType = 3;
                    hType = MessageType.Sms.getCode();
                }

                if (ViewContactActivity.isValidEmail(currentNumber)) {
                    hType = MessageType.EmailTo.getCode();
                }


                // With a virtual SIM, a user whose extension is in the account's bannedSmsNumbers
                // falls back to a normal text, and setSmsBlocked unticks the box so the next send
                // goes the same way. A non-numeric extension is logged and the choice kept.
                if (UserSettingsStore.getBoolean(SettingKey.VirtualSIM)) {
                    try {
                        long userExt = Long.valueOf(
                                Session.lookupUserExt(getUserNumber()));
                        boolean bannedFromVirtualSMS = CallSignaling.userAccount.bannedSmsNumbers.contains(userExt);
                        if (smsCheckBox.isChecked() && bannedFromVirtualSMS) {
                            nType = 1;
                            hType = MessageType.Text.getCode();
                            setSmsBlocked(true);
                        }
                    } catch (NumberFormatException nfe) {
                        Session.logError(logTag, "Messaging userext wasn't a number when checking bannedSMSNumbers", nfe);
                    }
                }


                // recipientData, the subject field, is stored in the record; for an e-mail chat it
                // also becomes the task's subtitle with the address as footer.
                MessageRecord message =
                        new DbMessage(currentNumber,
                                nType, sdata, hType, stringTime, 5, bTranFlag, recipientData, headerid,
                                IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);

                sendMessageToWebClient(message, Session.getDisplayName(currentNumber, true), chatTime);

                long id =
                        Session.saveMessage(message, hasSecureSession);

                refreshConversationTitle();

                // SMS uploads receive the part count, e.g. 200 plain characters divide into 2
                // parts.
                if (nType == 3) {
                    int segments = countSmsParts(messageInput.getText().toString());
                    taskRunner =
                            new BaseListTask(instance, messageList, id, message.getNumber(), message.getMessage(), "", segments);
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

            // The upload starts when the list's queue runs the posted runnable; the input is
            // cleared at once.
            messageList.post(new ExecuteTaskRunnable());

            clearMessageInput();
        }

        return sdata;
    }

    public static void clearMessageInput() {
        messageInput.setText("");
        recipientInput.setText("");
    }


    /**
     * currentNumber "00" means no recipient has been chosen: focus moves to the contact filter,
     * and true tells the caller to stop.
     */
    protected static boolean focusContactFilterIfNeeded() {
        if (currentNumber != null && currentNumber.equalsIgnoreCase("00")) {
            if (contactFilterEditText != null) {
                contactFilterEditText.setFocusableInTouchMode(true);
                contactFilterEditText.requestFocus();
            }

            return true;
        }

        return false;
    }

    /**
     * Callable from any thread: the work is posted to the UI thread, and nothing happens before an
     * activity exists.
     */
    public static void refreshList() {
        if (instance != null) {
            instance.runOnUiThread(new ListRefreshRunnable());

        }
    }

    /**
     * Runs the full loadConversation, which rebuilds the adapter as well as the title; nothing
     * happens until CreateView has bound contactNameText.
     */
    public static void refreshConversationTitle() {
        try {
            if (contactNameText != null) {
                loadConversation(conversationId2, UpdateSource.Updating_From_Conversation_List);
            }
        } catch (Exception ex) {
            Session.logError(logTag, "Exception updating screen", ex);
        }
    }

    /**
     * The return value lets sendVoicemailEntry treat a tap during playback as stop only.
     */
    public static boolean stopVoicemailIfPlaying() {
        boolean toReturn = false;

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

    /**
     * compressionTask is null until compressVideo has run, so this must follow a compression.
     */
    public static void cancelVideoCompression() {
        Session.logInfo(logTag, "Cancelling video compression.");
        compressionTask.cancel(true);
    }

    /**
     * Blocks the calling thread for one second before reading the recording's file name and length
     * from Session, then sends it as an outbound entry.
     */
    public static void sendVoicemail(long vmId) {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Session.logError(logTag, "Sleep error", e);
        }
        String filename = Session.getVoicemailFileName(vmId);
        long vmLength = Session.getVoicemailLength((int) vmId);
        VoicemailEntry vmicemail = new VoicemailEntry(filename, CallState.OUTBOUND);
        sendVoicemailEntry(vmId, filename, vmicemail, vmLength);
    }

    /**
     * Sends a finished recording. A tap while a voicemail plays only stops it and reloads; with no
     * recipient chosen, nothing is sent. Errors are logged.
     */
    static void sendVoicemailEntry(long smsId, String filename, VoicemailEntry vmicemail, long length) {
        try {
            if (stopVoicemailIfPlaying()) {
                refreshConversationTitle();
                return;
            }

            if (focusContactFilterIfNeeded()) {
                return;
            }

            String entryFileName = vmicemail.getFileName();
            new File(entryFileName);

            // For the first segment, "_00_" in the file name is replaced by the number's digits,
            // and the placeholder record smsId is replaced through saveVoiceMail, whose new id the
            // task uses.
            if (vmicemail.isFirstSegment()) {
                String updatedFilename = filename.replace("_00_", "_" + Session.toDigits(currentNumber) + "_");
                vmicemail = new VoicemailEntry(updatedFilename, vmicemail.getCallState());
                smsId = saveVoiceMail(smsId, entryFileName);
            }

            // Upload path is the outbox folder plus the entry's original file name.
            String uploadPath = MediaStorage.getOutboxDir() + entryFileName;

            DataMessageUploader messageListTask = null;
            if (isGroup) {

                messageListTask =
                        new MessageListTask(instance, messageList, smsId, vmicemail.getNumber(), Strings.voicemailText, MessageType.VoiceMail.getCode(), uploadPath, "", length, hasSecureSession, timedMessageSeconds);
                messageListTask.setSenderId(Long.valueOf(activeContactId));
                messageListTask.setGroupName(activeConversationId);
                messageListTask.executeSafely(new Void[0]);
            } else {
                messageListTask =
                        new MessageListTask(instance, messageList, smsId, vmicemail.getNumber(), Strings.voicemailText, MessageType.VoiceMail.getCode(), uploadPath, "", length, hasSecureSession, timedMessageSeconds);
                messageListTask.executeSafely(new Void[0]);
            }

            hideContactFilter();
        } catch (Exception ex) {
            Session.logError(logTag, "SendVoicemail", ex);

        }
    }

    /**
     * Sends a system-direction text to the web client with the group's member extensions attached,
     * keyed by the session id like sendTypingOrSeen. The record's number must be numeric.
     */
    public static void sendNewDataMessage(MessageRecord message2, String prettyName, Calendar timestamp) {
        if (activeRequest != null && activeRequest.getSessionId() != null) {
            DataMessage newMessage = new DataMessage();

            newMessage.setSessionId(Long.parseLong(activeRequest.getSessionId()));
            newMessage.setFromUserExt(Long.parseLong(message2.getNumber()));
            newMessage.setPrettyName(prettyName);
            newMessage.setStatus(StatusNames.describeStatus(13));
            newMessage.setType(MessageType.Text);
            newMessage.setHeaderId(message2.getHeaderId());
            newMessage.setId(message2.getMessageId());
            newMessage.setMessageId(message2.getMessageId());
            newMessage.setData(message2.getMessage());
            newMessage.setDirection(Direction.System);
            newMessage.setTimestamp(timestamp.getTime());
            newMessage.setGroupUserExts(Session.getGroupUserExts((int) Session.getGroupId(message2.getNumber())));

            String snewMessage;
            try {
                snewMessage = new JsonConverter().toJson(newMessage);
            } catch (Exception e1) {
                Session.logError(logTag, "Unable to convert Message to JSON to send to Web Client", e1);
                return;
            }
            try {
                activeRequest.sendMessage("NewDataMessage", snewMessage);
            } catch (WebQueueException e1) {
                Session.logError(logTag, e1.getMessage(), e1);
                if (activeRequest != null) {
                    activeRequest.handleError(e1.getMessage());
                }
            }
        }
    }


    /**
     * A non-empty path shows that GIF, an empty or null one returns to the list; both changes are
     * posted to the UI thread and skipped without an activity.
     */
    public static void showGifPreview(String previewPath) {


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

    /**
     * True only when the message box exists and holds some text.
     */
    public static boolean hasMessageInput() {
        return !(messageInput == null || messageInput.getText() == null || !StringUtils.isNotEmpty(messageInput.getText().toString()));
    }

    public static WebQueueClient getWebQueueClient() {
        return activeRequest;
    }

    /**
     * E.g. 30 gives "30 secs"; zero or a negative value gives "".
     */
    protected static String formatSeconds(int code) {
        String output = "";
        if (code > 0) {
            output = code + " secs";
        }

        return output;
    }

    /**
     * Plain-text variant of sendMessageToWebClient: the message field is sent as is whatever its
     * type, under the app-to-web queue id.
     */
    public static void sendToWebClient(MessageRecord dbMessage, String userName, Calendar timestamp) {
        if ((activeRequest != null) && (activeRequest.getAppToWebQueueId() != null)) {
            DataMessage message = new DataMessage();
            message.setSessionId(Long.parseLong(activeRequest.getAppToWebQueueId()));
            message.setFromUserExt(Long.parseLong(dbMessage.getNumber()));
            message.setPrettyName(userName);
            message.setStatus(StatusNames.describeStatus(13));
            message.setType(MessageType.Text);
            message.setHeaderId(dbMessage.getHeaderId());
            message.setId(dbMessage.getMessageId());

            message.setMessageId(dbMessage.getMessageId());
            message.setData(dbMessage.getMessage());

            message.setDirection(toDirection(dbMessage.getDirection()));
            message.setTimestamp(timestamp.getTime());
            message.setFromGroupMember(dbMessage.getFromGroupMember());

            String convertedToJson;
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
                if (activeRequest != null) {
                    activeRequest.handleError(e.getMessage());
                }
            }
        }
    }

    /**
     * True when the first valid user among numbers has a stored date and a value of 1; the loaders
     * use it to show or hide the secure button.
     */
    protected static boolean isAuthorized(String[] numbers) {
        DateEntry entry = Session.findFirstValidUser(numbers);
        return entry.getCalendar() != null && entry.getValue() == 1;
    }

    /**
     * Codes 19, 20 and 21 pick the badge pair to hide; any code, listed or not, is then cleared
     * from the stored highlights.
     */
    void hideBadge(int badgeType) {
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
        Session.deleteUiHighlight(badgeType);
    }

    /**
     * Opens the contact screen through MainActivity.instance, so MainActivity must exist; errors
     * are logged.
     */
    public static void openContact(String number) {
        long contactId = Session.getContactIdByNumber(number);
        String displayName = Session.getDisplayNameByContactId(contactId);
        try {
            Bundle args = new Bundle();
            args.putString("ARG_CONTACT_ID", String.valueOf(contactId));
            args.putString("ARG_CONTACT_NAME", displayName);
            Intent intent = new Intent(MainActivity.getInstance(), ViewContactActivity.class);
            intent.putExtras(args);
            MainActivity.instance.startActivity(intent);
        }
        catch (Exception e) {
            Session.logError(logTag, "Error Selecting Contact", e);
        }
    }

    /**
     * Puts how long ago the first valid user's stored date was into emptyText (the last-seen
     * view), or the no-conversations text when there is no date. An unparsable date leaves the
     * text as it was.
     */
    protected static void showStoredDate(String[] numbers) {
        DateEntry entry = Session.findFirstValidUser(numbers);
        if (entry.getCalendar() != null) {
            String storedDate = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault())
                    .format(entry.getCalendar().getTime());
            String displayDate;
            try {
                displayDate = CallUtils.formatTimeAgo(storedDate);
            }
            catch (ParseException e) {
                Session.logError(logTag, "Stored date was invalid", e);
                return;
            }
            setEmptyText(displayDate);
        }
        else {
            setEmptyText(Strings.noConversationsText);
        }
    }

    /**
     * Maps stored direction codes: 0 In, 1 Out, 2 InSms, 3 OutSms, 4 System; any other code gives
     * Unknown.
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
        // A dedicated HandlerThread keeps media change callbacks off the main thread; the thread
        // and observer from any earlier call are released before new ones are created.
        releaseScreenshotObserver(instance.getContentResolver());
        HandlerThread handlerThread = new HandlerThread("content_observer");
        handlerThread.start();
        screenshotThread = handlerThread;
        PassThroughHandler handler = new PassThroughHandler(handlerThread.getLooper());
        screenshotObserver = new ScreenshotContentObserver(handler);
        // true also reports changes below the images URI, not only to the URI itself.
        instance.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true,
                screenshotObserver);
        startScreenshotFileObserver();
    }

    /**
     * Can be called repeatedly: each part is released only if present, and its field is nulled.
     */
    private static void releaseScreenshotObserver(ContentResolver resolver) {
        if (screenshotObserver != null) {
            resolver.unregisterContentObserver(screenshotObserver);
            screenshotObserver = null;
        }
        if (screenshotThread != null) {
            screenshotThread.quit();
            screenshotThread = null;
        }
    }

    //Watches whichever screenshot directory exists for newly created files.
    public static void startScreenshotFileObserver() {
        // Does nothing while Session.isConnected is true. If neither folder exists, fileObserver
        // keeps its earlier value, which onPause has set to null.
        if (!Session.isConnected) {
            File picturesFolder = new File(screenshotsPicturesDir);
            File dcimFolder = new File(screenshotsDcimDir);

            if (picturesFolder.exists()) {
                fileObserver = new ScreenshotFileObserver(screenshotsPicturesDir, FileObserver.CREATE);
            } else if (dcimFolder.exists()) {
                fileObserver = new ScreenshotFileObserver2(screenshotsDcimDir, FileObserver.CREATE);
            }
            if (fileObserver != null) {
                fileObserver.startWatching();
            }
        }
    }

    /**
     * Stores a Giphy record whose reference holds the address, then hands it to a MessageListTask
     * on the pool with setGiphyUrl; groups add sender id and group name. The list refresh is
     * posted after the task starts.
     */
    protected static void sendGiphy(String address) {
        byte messageType = MessageType.Giphy.getCode();
        String timestamp = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
        long dbId = 0;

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
            messageUploadTask.executeOnPool(new Void[0]);
        }
        else {
            MessageRecord dbMessage = new DbMessage(currentNumber, 1,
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


        refreshList();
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

    /**
     * Two-step lookup: the Chats row gives StyleID, and that Style row gives
     * ConversationBackground. Returns null when there is no chat row, no style row, or an error.
     */
    public static String getConversationBackground(String number) {
        String backgroundImage = null;
        long chatId = Session.getChatIdByGroupNumber(number);

        Cursor sqlResult = null;
        try {
            dbHelper = ChatDatabaseHelper.getInstance();
            database = dbHelper.getWritableDatabase();

            CallSignaling.callState.toInternationalNumber(number);

            String query = "SELECT Chats.StyleID FROM Chats WHERE Chats._id=" + chatId;
            sqlResult = database.rawQuery(query, null);

            if (sqlResult != null && sqlResult.moveToFirst()) {
                int styleId = sqlResult.getInt(0);
                String style_query = "SELECT Style.ConversationBackground FROM Style WHERE Style._id=" + styleId;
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

    /**
     * Forces the keyboard open and also hides the options menu (scrollView).
     */
    protected static void showKeyboard() {
        InputMethodManager inputManager = ((InputMethodManager) instance.getSystemService(Context.INPUT_METHOD_SERVICE));
        inputManager.toggleSoftInputFromWindow(messageInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        hideScrollView();
    }

    protected static void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
    }

    /**
     * Reads the chat's UseSMS column and converts it with intToBoolean; false when the chat row is
     * missing or the query fails.
     */
    public static boolean usesSms(String number) {
        boolean useSMS = false;
        long chatId = Session.getChatIdByGroupNumber(number);

        Cursor sqlResult = null;
        try {
            dbHelper = ChatDatabaseHelper.getInstance();
            database = dbHelper.getWritableDatabase();

            CallSignaling.callState.toInternationalNumber(number);

            // Select the SMS boolean for this ID.
            String query = "SELECT Chats.UseSMS FROM Chats WHERE Chats._id=" + chatId;

            sqlResult = database.rawQuery(query, null);

            if (sqlResult != null && sqlResult.moveToFirst()) {
                int groupId = sqlResult.getInt(0);
                useSMS = CallUtils.intToBoolean(groupId);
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

    /**
     * Number of SMS parts the platform would send, e.g. 160 plain characters give 1 and 161 give
     * 2.
     */
    protected static int countSmsParts(String message) {
        return SmsManager.getDefault().divideMessage(message).size();
    }

    // Sends at most one screenshot notification every 30 seconds.
    protected static void sendScreenshotNotification(boolean clickable) {
        // The cut-off is now minus 30 s; a notification is skipped if the previous one is at or
        // after it. Example: previous at 100 s, call at 120 s gives cut-off 90 s, and 100 ≥ 90 so
        // it is skipped; a call at 131 s has cut-off 101 s and goes out. lastUpdate 0 means none
        // was sent yet.
        long currentTime = System.currentTimeMillis() - 30 * 1000;
        if ((lastUpdate != 0) && (lastUpdate >= currentTime)) {
            Session.logInfo(logTag, "Not enough time has passed since last notification. Not sending.");
            return;
        }

        Session.logInfo(logTag, "Sending Screenshot Notification!");
        byte messageType = MessageType.Screenshot.getCode();
        String timestamp = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
        long dbId = 0;

        // The record is not stored here: the task gets id 0 and the record itself.
        if (isGroup) {
            DbMessageWithTtl dbMessage =
                    new DbMessageWithTtl(currentNumber, 1, "",
                            messageType, timestamp, 5, true, "", "", IdGenerator.nextId(), 0L,
                            false, null, timedMessageSeconds);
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
            MessageRecord dbMessage = new DbMessage(currentNumber, 1,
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

        lastUpdate = System.currentTimeMillis();
        reloadMessages();
        return;
    }

    /**
     * The screenshot observers report from their own threads; the notification, which reloads the
     * list, is sent from the UI thread.
     */
    public static void notifyScreenshot(final boolean clickable) {
        if (instance != null) {
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendScreenshotNotification(clickable);
                }
            });
        }
    }

    public static String getCurrentNumber() {
        return currentNumber;
    }

    protected static void setEmptyText(String value) {
        emptyText.setText(value);
    }

    // Returns the current action type and resets it to MESSAGE.
    public static ActionType takeActionType() {
        ActionType oldValue = chatListener;
        chatListener = ActionType.MESSAGE;
        return oldValue;
    }

    /**
     * Returns the composer to normal message mode: subject divider shown, send button hidden until
     * text arrives, SMS unticked, counter and group label hidden. loadingBar is the send bar, and
     * sendButton the send button layout, through the aliases in CreateView.
     */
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

        // The keyboard opens only when asked, not on the first call after onPause, and not if the
        // input already has focus.
        if (!isFirstLaunch && showKeyboard && !messageInput.hasFocus()) {
            showKeyboard();
            messageInput.requestFocus();
        }
        else if (isFirstLaunch) {
            isFirstLaunch = false;
        }
    }

    /**
     * Rebuilds the member list adapter from pendingContacts; a new SingleGroupExpandListener is
     * attached on every call.
     */
    protected static void showGroupMembers() {
        try {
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

    /**
     * Blocks messaging until a country code is set: when it is 0 the prompt is shown, the number
     * kept as pending on callState, and true returned.
     */
    private boolean isBlocked(String contactNumber) {
        boolean isBlocked = false;

        if (UserSettingsStore.getInt(SettingKey.CountryCode) == 0) {
            MainActivity.showCountryCodePrompt(this, 2);

            CallSignaling.callState.setPendingNumber(contactNumber);

            isBlocked = true;
        }
        return isBlocked;
    }

    /**
     * The adapter is built on the calling thread; only the grid update is posted to the UI thread.
     * giphyTrendingImage must already be bound.
     */
    public static void refreshGifAdapter() {
        if(giphyTrendingImage.isSelected()) {
            attachmentAdapter = new GifImageAdapter(MessagesActivity.instance, attachmentPaths);
        }else{
            attachmentAdapter = new GifImageAdapter(MessagesActivity.instance, pendingMessageIds);
        }
        instance.runOnUiThread(new UpdateAdapterRunnable());
    }

    /**
     * The label offers the opposite action: with the speaker on it shows the turn-off text with
     * the on icon. setBackground exists from API 16, older versions use setBackgroundDrawable.
     */
    @SuppressLint("NewApi")
    protected static void updateLoudspeakerOption(boolean speakerphoneOn) {
        if (speakerphoneOn) {
            loudspeakerOptionText.setText(loudspeakerOffLabel);
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                loudspeakerIconImage.setBackground(loudspeakerOnIcon);
            }
            else {
                loudspeakerIconImage.setBackgroundDrawable(loudspeakerOnIcon);
            }
        }
        else {
            loudspeakerOptionText.setText(loudspeakerOnLabel);
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                loudspeakerIconImage.setBackground(loudspeakerOffIcon);
            }
            else {
                loudspeakerIconImage.setBackgroundDrawable(loudspeakerOffIcon);
            }
        }
    }

    public static void showEmptyState() {
        if (instance != null) {
            instance.runOnUiThread(new ShowEmptyStateRunnable());
        }
    }

    /**
     * setBackgroundResource(0) first clears any resource background, then the drawable is applied.
     */
    @SuppressLint("NewApi")
    protected static void updateNotificationsOption(boolean backgroundNotifications) {
        if (backgroundNotifications) {
            notificationsOptionText.setText(disableNotificationsLabel);
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                notificationsIconView.setBackgroundResource(0);
                notificationsIconView.setBackground(notificationOnIcon);
            }
            else {
                notificationsIconView.setBackgroundResource(0);
                notificationsIconView.setBackgroundDrawable(notificationOnIcon);
            }
        }
        else {
            notificationsOptionText.setText(enableNotificationsLabel);
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                notificationsIconView.setBackgroundResource(0);
                notificationsIconView.setBackground(notificationOffDrawable);
            }
            else {
                notificationsIconView.setBackgroundResource(0);
                notificationsIconView.setBackgroundDrawable(notificationOffDrawable);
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

    /**
     * Deletes the Style row linked to the open chat; the Chats row keeps its StyleID value. A
     * missing chat or style is only logged.
     */
    public static void deleteConversationStyle() {
        Cursor sqlResult = null;
        String entityId = currentNumber;
        long chatId = Session.getChatIdByGroupNumber(entityId);

        try {
            dbHelper = ChatDatabaseHelper.getInstance();
            database = dbHelper.getWritableDatabase();

            if (ViewContactActivity.isValidEmail(entityId)) {
                String email = MessagesActivity.currentNumber;
            }
            else {
                CallSignaling.callState.toInternationalNumber(entityId);
            }

            String query = "SELECT Chats.StyleID FROM Chats WHERE Chats._id=" + chatId;

            sqlResult = database.rawQuery(query, null);


            if (sqlResult != null && sqlResult.moveToFirst()) {
                int styleId = sqlResult.getInt(0);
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

    /**
     * Shows the search bar with the keyboard and hides the options panel (blockPanel), returning
     * true; a second call hides the bar, clears the filter text and returns false.
     */
    public boolean toggleFilter() {
        boolean listenersSet = false;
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

    /**
     * Also hides the group menu and opens the keyboard behind the dialog.
     */
    protected void showGroupInviteDialog() {
        AbbeyGroupInviteDialog alertDialog = new AbbeyGroupInviteDialog(this, this, "", Strings.dialogMessage);

        alertDialog.show();

        setGroupMenuVisible(false);
        showKeyboard();
    }

	/**
	 * Binds every view of the messaging layout, points the alias fields at them, wires listeners
	 * and loads drawables. onCreate calls it right after setContentView and after reading the
	 * timed-message labels, which it copies into the timer menu. Buttons fetched with findViewById
	 * rather than v.findViewById search the whole window, which contains v.
	 */
	@SuppressLint("NewApi")
	public void CreateView(View v) {
		transferOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionTransfer);
		sendMyPictureOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionSendMyPicture);
		sendGroupPictureOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionSendGroupPicture);
		groupOptionsLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionGroupOptions);
		exportConversationOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionExportConversation);
		textInputRow = (TableRow) v.findViewById(ViewIds.tableRowTextInput);
		messagingOptionsScrollView = (ScrollView) v.findViewById(ViewIds.linearLayoutMessagingOptions);
		messagesLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutMessages);
		groupMenuLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutGroupMenu);
		notificationsOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionNotifications);
		groupMembersListView = (PatchedExpandableListView) v.findViewById(ViewIds.expandableListGroupMembers);
		contactNameText = (TextView) v.findViewById(ViewIds.textViewContactName);
		typingText = (TextView) v.findViewById(ViewIds.textViewTyping);
		contactNumberText = (TextView) v.findViewById(ViewIds.textViewContactNumber);
		messageList = (ListView) v.findViewById(ViewIds.listViewMessages);
		stickerGrid = (GridView) v.findViewById(ViewIds.gridViewStickers);
		messageInput = (EditTextWithDelete) v.findViewById(ViewIds.editTextMessage);
		subjectInput = (EditTextWithDelete) v.findViewById(ViewIds.editSubjectMessage);
		editSubjectBorderLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutEditSubjectBorder);
		messagesNumberText = (TextView) v.findViewById(ViewIds.textViewMessagesNumber);
		chargeText = (TextView) v.findViewById(ViewIds.textViewCharge);
		avatarImage = (ImageView) v.findViewById(ViewIds.imageViewMessageContact);
		notificationsIconImage = (ImageView) v.findViewById(ViewIds.imageViewIconNotifications);
		callOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionCall);
		addContactOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionAddContact);
		showContactOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionShowContact);
		loudspeakerOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionLoudspeaker);
		searchOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionSearch);
		setBackgroundLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionSetBackground);
		removeBackgroundOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionRemoveBackground);
		deleteMessagesOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionDeleteMessages);
		loudspeakerIconImage = (ImageView) v.findViewById(ViewIds.imageViewIconLoudspeaker);
		loudspeakerOptionText = (TextView) v.findViewById(ViewIds.textViewOptionLoudspeaker);
		notificationsOptionText = (TextView) v.findViewById(ViewIds.textViewOptionNotifications);
		backgroundFrame = (FrameLayout) v.findViewById(ViewIds.frameLayoutBackground);
		backgroundImage = (ImageView) v.findViewById(ViewIds.imageViewBackground);
		sentText = (TextView) v.findViewById(ViewIds.textViewSent);
		horizontalScroller = (HorizontalScrollView) v.findViewById(ViewIds.scrollViewTypes);
		showMenuButton = (Button) v.findViewById(ViewIds.buttonShowMenu);
		showStickersMenuButton = (Button) v.findViewById(ViewIds.buttonShowStickersMenu);
		stickerStoreButton = (Button) v.findViewById(ViewIds.buttonStickerStore);
		attachmentMenuButton = (Button) v.findViewById(ViewIds.buttonMessagingAttachmentMenu);
		groupOptionsButton = (Button) v.findViewById(ViewIds.buttonGroupOptions);
		backLayout = (RelativeLayout) v.findViewById(ViewIds.relativeLayoutBack);
		backButton = (Button) v.findViewById(ViewIds.buttonBack);
		callButton = (ImageButton) v.findViewById(ViewIds.imageButtonCall);
		stickerStoreBadgeNewImage = (ImageView) v.findViewById(ViewIds.buttonStickerStoreBadgeNew);
		stickerStoreBadgeText = (TextView) v.findViewById(ViewIds.buttonStickerStoreBadge);
		stickersMenuBadgeNewImage = (ImageView) v.findViewById(ViewIds.buttonShowStickersMenuBadgeNew);
		stickersMenuBadgeText = (TextView) v.findViewById(ViewIds.buttonShowStickersMenuBadge);
		menuBadgeNewImage = (ImageView) v.findViewById(ViewIds.buttonMenuBadgeNew);
		menuBadgeText = (TextView) v.findViewById(ViewIds.buttonMenuBadge);
		menuButton = (Button) v.findViewById(ViewIds.buttonMenu);
		refreshStatusButton = (Button) v.findViewById(ViewIds.buttonRefreshStatus);
		lastSeenText = (TextView) v.findViewById(ViewIds.textViewLastSeen);
		inviteToGroupButton = (Button) v.findViewById(ViewIds.buttonInviteToGroup);
		inviteToGroupText = (TextView) v.findViewById(ViewIds.textViewInviteToGroup);
		leaveGroupButton = (Button) v.findViewById(ViewIds.buttonLeaveGroup);
		secureConversationButton = (Button) v.findViewById(ViewIds.buttonTypeSecureConversation);
		checkContactLayout = (RelativeLayout) v.findViewById(ViewIds.relativeLayoutCheckContact);
		sendBarLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutSendBar);
		seenBarLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutSeenBar);
		sendBarScrollView = (ScrollView) v.findViewById(ViewIds.scrollViewSendBar);
		sendButtonLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutSendButton);
		sendTypeButtonLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutSendTypeButton);
		timedValueText = (TextView) v.findViewById(ViewIds.textViewTimedValue);
		contactInfoLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutContactInfo);
		editSubjectDividerLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutEditSubjectDivider);
		contactFilter = (AbbeyContactFilter) v.findViewById(ViewIds.viewAbbeyContactFilter);
		contactFilterEditText = (EditText) v.findViewById(ViewIds.editTextFilterContact);
		sendPictureImage = (ImageView) v.findViewById(ViewIds.imageViewSendPicture);
		sendVideoImage = (ImageView) v.findViewById(ViewIds.imageViewSendVideo);
		sendAttachmentText = (TextView) v.findViewById(ViewIds.textViewSendAttachment);
		floatingMenuLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutFloatingMenu);
		stickersMenuLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutStickersMenu);
		attachmentMenuLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutAttachmentMenu);
		attachmentsLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutAttachments);
		messageTypeMenuLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutMessageTypeMenu);
		stickerTabsLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutStickerTabs);
		sendSmsLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutSendSMS);
		smsCheckBox = (CheckBox) v.findViewById(ViewIds.checkBoxSendSMS);
		sendSmsText = (TextView) v.findViewById(ViewIds.textViewSendSMSText);
		smsCountText = (TextView) v.findViewById(ViewIds.textViewSMSCount);
		messageOptionButton = (ImageButton) v.findViewById(ViewIds.buttonOptionMessage);
		typeSmsButton = (ImageButton) v.findViewById(ViewIds.buttonTypeSMS);
		voicemailOptionButton = (ImageButton) v.findViewById(ViewIds.buttonOptionVoicemail);
		cameraOptionButton = (ImageButton) v.findViewById(ViewIds.buttonOptionCamera);
		videoOptionButton = (ImageButton) v.findViewById(ViewIds.buttonOptionVideo);
		galleryOptionButton = (ImageButton) v.findViewById(ViewIds.buttonOptionGallery);
		attachmentGalleryButton = (ImageButton) findViewById(ViewIds.buttonAttachmentGallery);
		videoGalleryOptionButton = (ImageButton) v.findViewById(ViewIds.buttonOptionVideoGallery);
		locationOptionButton = (ImageButton) v.findViewById(ViewIds.buttonOptionLocation);
		sendFileOptionButton = (ImageButton) v.findViewById(ViewIds.buttonOptionSendFile);
		typeMessageButton = (ImageButton) findViewById(ViewIds.buttonTypeMessage);
		typeSmsButton = (ImageButton) findViewById(ViewIds.buttonTypeSMS);
		attachmentVoicemailButton = (ImageButton) findViewById(ViewIds.buttonAttachmentVoicemail);
		attachmentCameraButton = (ImageButton) findViewById(ViewIds.buttonAttachmentCamera);
		attachmentVideoButton = (ImageButton) findViewById(ViewIds.buttonAttachmentVideo);
		attachmentGalleryButton = (ImageButton) findViewById(ViewIds.buttonAttachmentGallery);
		attachmentVideoGalleryButton = (ImageButton) findViewById(ViewIds.buttonAttachmentVideoGallery);
		attachmentLocationButton = (ImageButton) findViewById(ViewIds.buttonAttachmentLocation);
		attachmentSendFileButton = (ImageButton) findViewById(ViewIds.buttonAttachmentSendFile);
		timedMessageMenuLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutTimedMessageMenu);
		showTimedMessageMenuFrame = (FrameLayout) v.findViewById(ViewIds.buttonTypeShowTimedMessageMenu);
		timedMessageOffFrame = (FrameLayout) v.findViewById(ViewIds.buttonTimedMessageOff);
		timedMessage1Frame = (FrameLayout) v.findViewById(ViewIds.buttonTimedMessage1);
		timedMessage2Frame = (FrameLayout) v.findViewById(ViewIds.buttonTimedMessage2);
		timedMessage3Frame = (FrameLayout) v.findViewById(ViewIds.buttonTimedMessage3);
		timedMessage4Frame = (FrameLayout) v.findViewById(ViewIds.buttonTimedMessage4);
		timedMessage5Frame = (FrameLayout) v.findViewById(ViewIds.buttonTimedMessage5);
		timedMessage6Frame = (FrameLayout) v.findViewById(ViewIds.buttonTimedMessage6);
		timedMessage7Frame = (FrameLayout) v.findViewById(ViewIds.buttonTimedMessage7);
		// Each timer entry is an included frame with the same inner ids, so its button and text
		// are looked up inside that frame.
		showTimedMessageMenuButton = (Button) showTimedMessageMenuFrame.findViewById(ViewIds.buttonTimedMessage);
		timedMessageOffButton = (Button) timedMessageOffFrame.findViewById(ViewIds.buttonTimedMessage);
		timedMessage1Button = (Button) timedMessage1Frame.findViewById(ViewIds.buttonTimedMessage);
		timedMessage2Button = (Button) timedMessage2Frame.findViewById(ViewIds.buttonTimedMessage);
		timedMessage3Button = (Button) timedMessage3Frame.findViewById(ViewIds.buttonTimedMessage);
		timedMessage4Button = (Button) timedMessage4Frame.findViewById(ViewIds.buttonTimedMessage);
		timedMessage5Button = (Button) timedMessage5Frame.findViewById(ViewIds.buttonTimedMessage);
		timedMessage6Button = (Button) timedMessage6Frame.findViewById(ViewIds.buttonTimedMessage);
		timedMessage7Button = (Button) timedMessage7Frame.findViewById(ViewIds.buttonTimedMessage);
		timedMessageMenuText = (TextView) showTimedMessageMenuFrame.findViewById(ViewIds.textViewTimedMessage);
		TextView timedMessageOffText = (TextView) timedMessageOffFrame.findViewById(ViewIds.textViewTimedMessage);
		TextView timedMessage1Text = (TextView) timedMessage1Frame.findViewById(ViewIds.textViewTimedMessage);
		TextView timedMessage2Text = (TextView) timedMessage2Frame.findViewById(ViewIds.textViewTimedMessage);
		TextView timedMessage3Text = (TextView) timedMessage3Frame.findViewById(ViewIds.textViewTimedMessage);
		TextView timedMessage4Text = (TextView) timedMessage4Frame.findViewById(ViewIds.textViewTimedMessage);
		TextView timedMessage5Text = (TextView) timedMessage5Frame.findViewById(ViewIds.textViewTimedMessage);
		TextView timedMessage6Text = (TextView) timedMessage6Frame.findViewById(ViewIds.textViewTimedMessage);
		TextView timedMessage7Text = (TextView) timedMessage7Frame.findViewById(ViewIds.textViewTimedMessage);
		tableRowToggleStickersGifs = (TableRow) v.findViewById(ViewIds.tableRowToggleStickersGifs);
		gifsMenu = (LinearLayout) v.findViewById(ViewIds.linearLayoutGifsMenu);
		stickersGifsToggle = (ToggleButton) v.findViewById(ViewIds.toggleButtonStickersGifs);
		gifMenuLayout = (RelativeLayout) v.findViewById(ViewIds.relativeLayoutGifMenu);
		searchView = (SearchView) v.findViewById(ViewIds.searchViewGiphy);
		gifGrid = (GridView) v.findViewById(ViewIds.gridViewGifs);
		randomGifView = (GifView) v.findViewById(ViewIds.gifViewRandomGif);
		layoutRandomGiphy = (RelativeLayout) v.findViewById(ViewIds.layoutRandomGiphy);
		permissionDisabledLayout = (RelativeLayout) v.findViewById(ViewIds.relativeLayoutPermissionDisabled);
		enableHighBandwidthButton = (Button) v.findViewById(ViewIds.buttonEnableHighBandwidthOverData);
		giphySearchLayout = (RelativeLayout) v.findViewById(ViewIds.relativeLayoutGiphySearch);
		giphyTrendingImage = (ImageView) v.findViewById(ViewIds.imageViewGiphyTrending);
		giphyRandomImage = (ImageView) v.findViewById(ViewIds.imageViewGiphyRandom);
		giphySearchImage = (ImageView) v.findViewById(ViewIds.imageViewGiphySearch);
		gifsSwipeRefresh = (SwipeRefreshLayout) v.findViewById(ViewIds.gifs_swipe_refresh_layout);
		gifsSwipeRefresh.setColorSchemeResources(ColorResources.TopNavColor);
		randomRefreshImage = (ImageView) v.findViewById(ViewIds.imageViewRandomRefresh);
		randomSendImage = (ImageView) v.findViewById(ViewIds.imageViewRandomSend);
		randomGifSwipeRefresh = (SwipeRefreshLayout) v.findViewById(ViewIds.gif_random_swipe_refresh_layout);
		randomGifSwipeRefresh.setColorSchemeResources(ColorResources.TopNavColor);
		noConnectionLayout = (RelativeLayout) v.findViewById(ViewIds.relativeLayoutNoConnection);

		timedMessageMenuText.setText("");
		timedMessageOffText.setText(timedMessageOffLabel);
		timedMessage1Text.setText(timedMessage1Label);
		timedMessage2Text.setText(timedMessage2Label);
		timedMessage3Text.setText(timedMessage3Label);
		timedMessage4Text.setText(timedMessage4Label);
		timedMessage5Text.setText(timedMessage5Label);
		timedMessage6Text.setText(timedMessage6Label);
		timedMessage7Text.setText(timedMessage7Label);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: 1080 px at density 3 makes 15 dp 45 px, so the indicator spans pixels 1035 to
		// 1080.
		int width = dm.widthPixels;
		// Place the group indicator at the right edge; the relative variant exists from API 18
		if(Build.VERSION.SDK_INT < 18)
		{
			groupMembersListView.setIndicatorBounds(width - dpToPx(15.0F),
					width - dpToPx(0.0F));
		}
		else
		{
			groupMembersListView.setIndicatorBoundsRelative(width - dpToPx(15.0F),
					width - dpToPx(0.0F));
		}

		// Shown by the member list while it has no entries.
		LinearLayout floatingContainer = (LinearLayout) LayoutInflater.from(this).inflate(LayoutResources.loading_group_members, null);
		groupMembersListView.setEmptyView(floatingContainer);

		filterEditText = (EditText) v.findViewById(ViewIds.editTextFilter);
		filterLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutFilter);

		// The other parts of this class read the same views under their own names.
		sendButton = sendButtonLayout;
		bottomBar = filterLayout;
		confirmButton = showMenuButton;
		dateLabel = messageInput;
		sendMenuButton = sendTypeButtonLayout;
		sendMenuLayout = sendTypeButtonLayout;
		callMenuLayout = seenBarLayout;
		composeLayout = sendBarLayout;
		// loadingBar and composeLayout both name the send bar, so making the loading bar visible
		// shows the composer.
		loadingBar = sendBarLayout;
		callScroller = sendBarScrollView;
		callPanel = checkContactLayout;
		contactRow = contactInfoLayout;
		// checkBar and contactRow are the same contact info row, so hideContactFilter and onResume
		// toggle one view.
		checkBar = contactInfoLayout;
		// contactNameView is the "sent" text and emptyText the last-seen text: the status lines
		// written by the loaders and showStoredDate land here.
		contactNameView = sentText;
		emptyText = lastSeenText;
		recipientInput = subjectInput;
		notificationsIconView = notificationsIconImage;
		// conferenceButton and optionsButton are both the call button, so hiding conference also
		// hides what the tutorial check in onResume calls the options button.
		conferenceButton = callButton;
		saveButton = secureConversationButton;
		attachImageButton = typeSmsButton;
		selectionBar = sendSmsLayout;
		charCountText = smsCountText;
		groupLabel = sendSmsText;
		timedSendLabel = timedValueText;
		untimedSendLabel = sendSmsText;
		fileNameText = sendAttachmentText;
		optionsButton = callButton;
		avatarFrame = backgroundFrame;
		headerLayout = backLayout;
		contactsBadge = stickerStoreBadgeNewImage;
		contactsCount = stickerStoreBadgeText;
		callsBadge = stickersMenuBadgeNewImage;
		callsCount = stickersMenuBadgeText;
		ttlLabel = timedMessageMenuText;
		imagePreview = sendPictureImage;
		videoPreview = sendVideoImage;
		filePreview = sendAttachmentText;
		photoFrame = showTimedMessageMenuFrame;
		attachmentRow = textInputRow;
		attachmentLayout = transferOptionLayout;
		extraRow1 = sendMyPictureOptionLayout;
		bottomPanel = sendGroupPictureOptionLayout;
		centerPanel = groupOptionsLayout;
		joinLayout = showContactOptionLayout;
		contactBarLayout = loudspeakerOptionLayout;
		scrollView = messagingOptionsScrollView;
		attachButton = attachmentMenuButton;
		stickerButton = showStickersMenuButton;
		blockPanel = floatingMenuLayout;
		bodyRow = stickersMenuLayout;
		avatarRow = stickerTabsLayout;
		emojiPanel = messageTypeMenuLayout;
		attachmentBar = timedMessageMenuLayout;
		bottomRow = tableRowToggleStickersGifs;
		bottomLayout = gifMenuLayout;
		loudspeakerToggle = stickersGifsToggle;
		highBandwidthPanel = permissionDisabledLayout;
		stickerPanel = layoutRandomGiphy;
		expandToggle = giphyRandomImage;
		attachButton2 = giphySearchImage;
		gifView = randomGifView;
		attachPanel = noConnectionLayout;
		emojiGrid = gifGrid;
		mediaGrid = stickerGrid;
		listRefreshLayout = randomGifSwipeRefresh;
		expandableList = groupMembersListView;
		videoButton = voicemailOptionButton;
		audioButton = cameraOptionButton;
		fileButton = videoOptionButton;
		cameraButton = videoGalleryOptionButton;
		fileButton2 = sendFileOptionButton;
		gpsButton = locationOptionButton;

		transferOptionLayout.setOnClickListener(new TransferOptionClickListener(this));
		sendMyPictureOptionLayout.setOnClickListener(new SendMyPictureOptionClickListener(this));
		sendGroupPictureOptionLayout.setOnClickListener(new SendGroupPictureOptionClickListener(this));
		groupOptionsLayout.setOnClickListener(new ClickIfNumberListener(this));
		exportConversationOptionLayout.setOnClickListener(new ExportConversationClickListener(this));
		callOptionLayout.setOnClickListener(new ContactOpenClickListener(this));
		addContactOptionLayout.setOnClickListener(new DetailsClickListener(this));
		showContactOptionLayout.setOnClickListener(new ReloadMessagesClickListener(this));
		loudspeakerOptionLayout.setOnClickListener(new LoudspeakerOptionClickListener(this));
		notificationsOptionLayout.setOnClickListener(new ToggleNotificationsClickListener(this));
		searchOptionLayout.setOnClickListener(new SearchOptionClickListener(this));
		setBackgroundLayout.setOnClickListener(new BackgroundResetClickListener(this));
		removeBackgroundOptionLayout.setOnClickListener(new MessageBackgroundClickListener(this));
		deleteMessagesOptionLayout.setOnClickListener(new SendTaskClickListener(this));

		setupBottomOptions();

		secureConversationButton.setOnClickListener(new ToggleVisibilityClickListener(this));
		callOptionLayout.setOnTouchListener(new TouchForwarderOne(this));
		addContactOptionLayout.setOnTouchListener(new TouchForwarderTwo(this));
		showContactOptionLayout.setOnTouchListener(new TouchForwarderThree(this));
		loudspeakerOptionLayout.setOnTouchListener(new TouchForwarderFour(this));
		notificationsOptionLayout.setOnTouchListener(new TouchForwarderFive(this));
		searchOptionLayout.setOnTouchListener(new TouchForwarderSix(this));
		setBackgroundLayout.setOnTouchListener(new TouchForwarderSeven(this));
		removeBackgroundOptionLayout.setOnTouchListener(new TouchForwarderEight(this));
		deleteMessagesOptionLayout.setOnTouchListener(new TouchForwarderNine(this));

		menuButton.setOnClickListener(new ToggleOptionsClickListener(this));
		menuButton.setOnLongClickListener(new ConditionalLongClickListener(this));
		avatarImage.setOnClickListener(new PhoneNumberToastClickListener(this));
		backButton.setOnClickListener(new ClearClickListener(this));
		callButton.setOnClickListener(new ContactClickListener3(this));
		callButton.setOnLongClickListener(new ContactLongClickListener4(this));
		backLayout.setOnClickListener(new RefreshClickListener2(this));
		inviteToGroupButton.setOnClickListener(new InviteToGroupClickListener(this));
		inviteToGroupText.setOnClickListener(new InviteToGroupClickListener(this));
		leaveGroupButton.setOnClickListener(new LeaveGroupClickListener(this));
		attachmentMenuButton.setOnClickListener(new ToggleSearchClickListener(this));
		sendTypeButtonLayout.setOnClickListener(new SendTypeButtonClickListener(this));
		showStickersMenuButton.setOnClickListener(new ReplyClickListener(this));
		showTimedMessageMenuButton.setOnClickListener(new ShowTimedMessageMenuClickListener(this));
		timedMessageOffButton.setOnClickListener(new TimedMessageOffClickListener(this));
		timedMessage1Button.setOnClickListener(new Send15SecondClickListener(this));
		timedMessage2Button.setOnClickListener(new Send30SecondClickListener(this));
		timedMessage3Button.setOnClickListener(new Send60SecondClickListener(this));
		timedMessage4Button.setOnClickListener(new Send300SecondClickListener(this));
		timedMessage5Button.setOnClickListener(new Send600SecondClickListener(this));
		timedMessage6Button.setOnClickListener(new Send1800SecondClickListener(this));
		timedMessage7Button.setOnClickListener(new Send3600SecondClickListener(this));
		showMenuButton.setOnClickListener(new ToggleStickerClickListener(this));
		stickerStoreButton.setOnClickListener(new OpenStickerStoreClickListener(this));
		groupOptionsButton.setOnClickListener(new ToggleExpandableListClickListener(this));
		filterEditText.setOnEditorActionListener(new EditorSubmitListener(this));
		filterEditText.addTextChangedListener(new MessageFilterTextWatcher(this));
		// messageInput gets three text watchers, here and below; TextView calls them in the order
		// they were added.
		messageInput.addTextChangedListener(new MessageTextWatcher(this));
		contactFilterEditText.addTextChangedListener(new ContactFilterTextWatcher(this));

		clearButton = (Button) v.findViewById(ViewIds.buttonClearSearch);
		clearButton.setOnClickListener(new ClearInputClickListener(this));
		smsCheckBox.setOnCheckedChangeListener(new TypingAndSeenCheckListener(this));

		messageInput.addTextChangedListener(new MessageInputTextWatcher(this));
		messageInput.addTextChangedListener(new MessageTypingTextWatcher(this));
		messageInput.setOnFocusChangeListener(new InputFocusChangeListener(this));

		// The send button shows while it is enabled and the send-type button otherwise;
		// updateInputState changes the enabled state later.
		if(!sendButtonLayout.isEnabled())
		{
			sendButtonLayout.setVisibility(View.GONE);
			sendTypeButtonLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			sendButtonLayout.setVisibility(View.VISIBLE);
			sendTypeButtonLayout.setVisibility(View.GONE);
		}

		sendButtonLayout.setOnClickListener(new EncryptionInfoClickListener(this));
		sendButtonLayout.setOnLongClickListener(new ToggleEmojiPanelLongClickListener(this));

		attachmentVoicemailButton.setOnLongClickListener(new RecordLongClickListener(this));
		attachmentVoicemailButton.setOnTouchListener(new TouchActionListener(this));
		typeMessageButton.setOnClickListener(new ResetInputClickListener(this));
		typeSmsButton.setOnClickListener(new ResetComposeClickListener(this));
		attachmentVoicemailButton.setOnClickListener(new CollapseOptionsClickListener(this));
		attachmentCameraButton.setOnClickListener(new HideAndRefreshClickListener(this));
		attachmentVideoButton.setOnClickListener(new RecordVideoClickListener(this));
		attachmentGalleryButton.setOnClickListener(new PickImageOrVideoClickListener(this));
		attachmentVideoGalleryButton.setOnClickListener(new PickVideoClickListener(this));
		attachmentLocationButton.setOnClickListener(new EnableSelectionClickListener(this));
		attachmentSendFileButton.setOnClickListener(new PickFileClickListener(this));
		sendPictureImage.setOnClickListener(new SendPictureClickListener(this));
		sendVideoImage.setOnClickListener(new ForwardClickListener(this));
		sendAttachmentText.setOnClickListener(new DeleteClickListener2(this));
		contactInfoLayout.setOnClickListener(new UserLookupClickListener(this));

		noStickerDrawable = getResources().getDrawable(DrawableIds.no_sticker);
		loudspeakerOnDrawable = getResources().getDrawable(DrawableIds.messaging_loudspeaker_on);
		loudspeakerOffDrawable = getResources().getDrawable(DrawableIds.messaging_loudspeaker_off);
		notificationOnDrawable = getResources().getDrawable(DrawableIds.notification_on);
		notificationOffDrawable = getResources().getDrawable(DrawableIds.notification_off);
		showStickersDrawable = getResources().getDrawable(DrawableIds.button_show_stickers);
		hideStickersDrawable = getResources().getDrawable(DrawableIds.button_hide_stickers);
		securePopupDrawable = getResources().getDrawable(DrawableIds.menu_pop_up_secure);
		securePopupAltDrawable = getResources().getDrawable(DrawableIds.menu_pop_up_secure);
		phoneGoldDrawable = getResources().getDrawable(DrawableIds.phone_gold);
		phoneWhiteDrawable = getResources().getDrawable(DrawableIds.phone_white);
		// The option and button updates read these under their own names.
		notificationOnIcon = notificationOnDrawable;
		loudspeakerOnIcon = loudspeakerOnDrawable;
		loudspeakerOffIcon = loudspeakerOffDrawable;
		secureSaveDrawable = securePopupDrawable;
		saveDrawable = securePopupAltDrawable;
		secureConferenceDrawable = phoneGoldDrawable;
		conferenceDrawable = phoneWhiteDrawable;

		// android.resource URIs for raw GIFs; gifPlaceholderUri fills grid cells before real
		// results arrive, through createUriArray.
		noGifUri = Uri.parse("android.resource://" + getPackageName() + "/" + RawRes.no_gif);
		gifPlaceholderUri = Uri.parse("android.resource://" + getPackageName() + "/" + RawRes.gif_placeholder);

		stickersGifsToggle.setOnClickListener(new ToggleVisibilityClickListener2(this));
		searchView.setOnCloseListener(new SearchCloseListener(this));
		searchView.setOnQueryTextListener(new SearchQueryListener(this));
		giphyTrendingImage.setOnClickListener(new AdultModeToggleClickListener(this));
		giphyRandomImage.setOnClickListener(new GifTabClickListener(this));
		giphySearchImage.setOnClickListener(new ConversationTabClickListener(this));
		gifsSwipeRefresh.setOnRefreshListener(new SearchRefreshListener(this));
		randomRefreshImage.setOnClickListener(new GifRefreshClickListener(this));
		randomSendImage.setOnClickListener(new GifTagClickListener(this));
		randomGifSwipeRefresh.setOnRefreshListener(new ConversationRefreshListener(this));
		enableHighBandwidthButton.setOnClickListener(new OpenSettingsClickListener(this));
	}

    public void addCurrentContact()
    {
        addToContacts(CallSignaling.callState.formatNumber(currentNumber), this);
    }

    /**
     * Picks the chat background: result 11007 stores the path as the chat's ConversationBackground
     * style. The number is saved first so onActivityResult can restore currentNumber if the
     * activity was recreated meanwhile; every picker below does the same.
     */
    public void pickImage()
    {
        Intent localIntent = new Intent();
        localIntent.setType("image/*");
        localIntent.setAction("android.intent.action.GET_CONTENT");
        UserSettingsStore.setString(SettingKey.ContactUserext, currentNumber);
        if (SettingsFragment.canHandleIntent(localIntent)) {
            startActivityForResult(Intent.createChooser(localIntent, Strings.chooseImageTitle), 11007);
        }
    }

    /**
     * Deletes every message of the chat and zeroes its new-text and new-voicemail counters; the
     * Chats and Groups rows stay.
     */
    public void deleteChat()
    {
        try
        {
            long l = Session.getChatIdByGroupNumber(currentNumber);
            chatDatabaseHelper = ChatDatabaseHelper.getInstance();
            writableDatabase = chatDatabaseHelper.getWritableDatabase();
            String str = "DELETE FROM Messages WHERE GroupID=" + l;
            writableDatabase.execSQL(str);
            Session.updateChatNewTextMessages(l, 0);
            Session.updateChatNewVoicemails(l, 0);
            refreshList();
        }
        catch (Exception localException)
        {
            Session.logError("Session", "DeleteChatFromDb Exception", localException);
        }
    }

    /**
     * Camera capture into the public DCIM folder under a new .jpeg name. The name is kept in
     * pendingMessageText, which onSaveInstanceState saves as SAVE_FILENAME, so result 11001 can
     * still find the photo after recreation.
     */
    protected void captureImage()
    {
        capturedImageName = Packet.createId(".jpeg");
        pendingMessageText = capturedImageName;
        if (capturedImageName == null) {
            Session.logError(TAG, "null filename when creating file name!");
        }
        Intent localIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        localIntent.putExtra("output", Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), capturedImageName)));
        UserSettingsStore.setString(SettingKey.ContactUserext, currentNumber);
        if (SettingsFragment.canHandleIntent(localIntent)) {
            startActivityForResult(localIntent, 11001);
        }
    }

    /**
     * Result 11002 opens the caption screen with MEDIA_TYPE "IMAGE" for the picked item.
     */
    protected void pickImageOrVideo()
    {
        Intent localIntent = new Intent();
        localIntent.setType("image/* video/*");
        localIntent.setAction("android.intent.action.GET_CONTENT");
        UserSettingsStore.setString(SettingKey.ContactUserext, currentNumber);
        if (SettingsFragment.canHandleIntent(localIntent)) {
            startActivityForResult(Intent.createChooser(localIntent, mediaChooserTitle), 11002);
        }
    }

    /**
     * Result 11005 resolves the path and compresses the video.
     */
    protected void pickVideo()
    {
        Intent localIntent = new Intent();
        localIntent.setType("video/*");
        localIntent.setAction("android.intent.action.GET_CONTENT");
        UserSettingsStore.setString(SettingKey.ContactUserext, currentNumber);
        if (SettingsFragment.canHandleIntent(localIntent)) {
            startActivityForResult(Intent.createChooser(localIntent, videoChooserTitle), 11005);
        }
    }

    /**
     * VideoRecordingTimeLimit is passed as durationLimit only when it is 0 or more; a negative
     * setting adds no limit. Result 11004.
     */
    protected void recordVideo()
    {
        int i = UserSettingsStore.getInt(SettingKey.VideoRecordingTimeLimit);
        Intent localIntent = new Intent("android.media.action.VIDEO_CAPTURE");
        if (i >= 0) {
            localIntent.putExtra("android.intent.extra.durationLimit", i);
        }
        UserSettingsStore.setString(SettingKey.ContactUserext, currentNumber);
        if (SettingsFragment.canHandleIntent(localIntent)) {
            startActivityForResult(localIntent, 11004);
        }
    }

    /**
     * Any openable file; result 11006 shows it as a pending attachment.
     */
    protected void pickFile()
    {
        Intent localIntent = new Intent("android.intent.action.GET_CONTENT");
        localIntent.setType("*/*");
        localIntent.addCategory("android.intent.category.OPENABLE");
        UserSettingsStore.setString(SettingKey.ContactUserext, currentNumber);
        if (SettingsFragment.canHandleIntent(localIntent)) {
            startActivityForResult(Intent.createChooser(localIntent, "Select a file to send:"), 11006);
        }
    }

    public void showCallNumberDialog()
    {
        new CallNumberDialog(this, this, MainActivity.pendingCallNumber, MainActivity.pendingCallName).show();
    }

    /**
     * Sends the picked image or video whose path is held in imagePreview's tag, choosing the type
     * by extension without regard to case: .jpg/.jpeg Jpeg, .png Png, .mp4 Mp4 with the video
     * label. Anything else shows the unsupported-type error and keeps the preview.
     */
    protected void sendImagePreview()
    {
        if (imagePreview != null && imagePreview.getTag() != null) {
            String str2 = (String)imagePreview.getTag();
            // The text from the last dot on, dot included, e.g. "a.PNG" gives ".PNG"; a path
            // without a dot makes substring throw, which sendCurrentMessage logs.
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
                        MainActivity.showErrorMessage(this, Strings.unsupportedFileType);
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
            if (isGroup)
            {
                DbMessageWithTtl msg = new DbMessageWithTtl(currentNumber, 1, label, b, str3, 5, true, str2, "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);
                long l = Session.saveMessageToGroup(msg, activeConversationId, hasSecureSession);
                DataMessageUploader uploader = new MessageListTask(this, l, msg, msg.getMessageId(), hasSecureSession, timedMessageSeconds);
                uploader.setSenderId(Long.valueOf(activeContactId));
                uploader.setGroupName(activeConversationId);
                uploader.executeOnPool(new Void[0]);
            }
            else
            {
                MessageRecord msg2 = new DbMessage(currentNumber, 1, label, b, str3, 5, true, str2, "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);
                long l2 = Session.saveMessageToContact(msg2, hasSecureSession);
                new MessageListTask(this, l2, msg2, msg2.getMessageId(), hasSecureSession, timedMessageSeconds).executeOnPool(new Void[0]);
            }
            // The preview is cleared only after the send has been started.
            refreshList();
            clearImagePreview();
        }
    }

    protected void sendVideoPreview()
    {
        if (videoPreview != null && videoPreview.getTag() != null) {
            String str = (String)videoPreview.getTag();
            String timestamp = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
            if (isGroup)
            {
                DbMessageWithTtl msg = new DbMessageWithTtl(currentNumber, 1, CallUtils.wrapInBrackets(Strings.videoLabel), MessageType.Mp4.getCode(), timestamp, 5, true, str, "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);
                long l = Session.saveMessageToGroup(msg, activeConversationId, hasSecureSession);
                DataMessageUploader uploader = new MessageListTask(this, l, msg, msg.getMessageId(), hasSecureSession, timedMessageSeconds);
                uploader.setSenderId(Long.valueOf(activeContactId));
                uploader.setGroupName(activeConversationId);
                uploader.executeOnPool(new Void[0]);
            }
            else
            {
                MessageRecord msg2 = new DbMessage(currentNumber, 1, CallUtils.wrapInBrackets(Strings.videoLabel), MessageType.Mp4.getCode(), timestamp, 5, true, str, "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);
                long l = Session.saveMessageToContact(msg2, hasSecureSession);
                new MessageListTask(this, l, msg2, msg2.getMessageId(), hasSecureSession, timedMessageSeconds).executeOnPool(new Void[0]);
            }
            refreshList();
            clearVideoPreview();
        }
    }

    /**
     * Files go as Binary; a file failing hasEnoughMemory shows the too-large error and stays
     * attached.
     */
    protected void sendFilePreview()
    {
        if (filePreview != null && filePreview.getTag() != null) {
            String str = (String)filePreview.getTag();
            File localFile = new File(str);
            if (!hasEnoughMemory(localFile.length()))
            {
                MainActivity.showErrorMessage(this, Strings.fileTooLarge);
                return;
            }
            String timestamp = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
            if (isGroup)
            {
                DbMessageWithTtl msg = new DbMessageWithTtl(currentNumber, 1, CallUtils.wrapInBrackets(Strings.fileLabel), MessageType.Binary.getCode(), timestamp, 5, true, str, "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);
                long l = Session.saveMessageToGroup(msg, activeConversationId, hasSecureSession);
                DataMessageUploader uploader = new MessageListTask(this, l, msg, msg.getMessageId(), hasSecureSession, timedMessageSeconds);
                uploader.setSenderId(Long.valueOf(activeContactId));
                uploader.setGroupName(activeConversationId);
                uploader.executeOnPool(new Void[0]);
            }
            else
            {
                MessageRecord msg2 = new DbMessage(currentNumber, 1, CallUtils.wrapInBrackets(Strings.fileLabel), MessageType.Binary.getCode(), timestamp, 5, true, str, "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);
                long l = Session.saveMessageToContact(msg2, hasSecureSession);
                new MessageListTask(this, l, msg2, msg2.getMessageId(), hasSecureSession, timedMessageSeconds).executeOnPool(new Void[0]);
            }
            clearFilePreview();
        }
    }

    /**
     * 8 is View.GONE; clearing the tag is what ends isAttachmentPending for this preview.
     */
    protected void clearImagePreview()
    {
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

    /**
     * Click handler for send. While a load runs it only refreshes the list. Otherwise the
     * conditions are checked left to right, so isBlocked, which can show the country-code prompt,
     * runs before the null check on currentNumber.
     */
    public void SendMessage(View paramView)
    {
        if (hasPendingRefresh()) {
            refreshList();
        } else if (!Session.isInitialized() && !isBlocked(currentNumber) && currentNumber != null && !isSendBlocked()) {
            sendCurrentMessage();
        }
    }

    protected void clearFilePreview()
    {
        filePreview.setTag(null);
        filePreview.setText("");
        filePreview.setVisibility(8);
    }

    /**
     * 2 is SHOW_FORCED: the keyboard opens over the dialog.
     */
    public void showCreditTransferDialog()
    {
        String name = Session.getContactName(currentNumber, true);
        CreditTransferDialog localCreditTransferDialog = new CreditTransferDialog(this, "", creditTransferTitle + name, currentNumber);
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

    /**
     * Exports the chat as text named after the group or contact plus ".txt", one block per message
     * with the sender name and the Data2 time; the user's own lines are pushed right with tabs.
     * E-mail chats append the Reference2 value to each message.
     */
    public void saveConversationToFile()
    {
        chatDatabaseHelper = ChatDatabaseHelper.getInstance();
        writableDatabase = chatDatabaseHelper.getWritableDatabase();
        String groupQuery = "SELECT _id FROM Groups WHERE Number=? OR Number='00'";
        Cursor cursor = writableDatabase.rawQuery(groupQuery, new String[] { String.valueOf(currentNumber) });
        int chatId = -1;
        if (cursor != null && cursor.moveToFirst()) {
            chatId = cursor.getInt(0);
        }

        // LIKE '%%' matches every message; a missing group leaves GroupID=-1 and an empty export.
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
        String[] lines = new String[count];
        int i = 0;
        String fileName;
        if (isGroup)
            fileName = activeConversationId;
        else
            fileName = Session.getContactName(currentNumber, false);
        // Negated, so true for an e-mail chat.
        boolean isEmail = !ViewContactActivity.isNotValidEmail(currentNumber);
        while (cursor.moveToNext()) {
            boolean b = false;
            String message = cursor.getString(messageIndex);
            int isSent = cursor.getInt(isSentIndex);
            String time = cursor.getString(timeStampIndex);
            cursor.getString(senderNumberIndex);
            String senderId = cursor.getString(senderIdIndex);
            if (isEmail)
                message += "\n\n" + senderId;
            String m;
            // Directions 0 and 2 are received messages; everything else was sent by this user
            if (isSent != 0) {
                if (isSent != 2) {
                    m = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tMe" + "  [" + time + "]" + "\n\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";
                    m += message + "\n";
                } else {
                    // In groups the name comes from the sender in Reference2, in direct chats from
                    // the contact.
                    if (isGroup)
                        b = true;
                    if (b)
                        m = Session.getContactName(senderId, false) + "  [" + time + "]" + "\n";
                    else
                        m = Session.getContactName(currentNumber, false) + "  [" + time + "]" + "\n";
                    m += message + "\n";
                }
            } else {
                if (isGroup)
                    b = true;
                if (b)
                    m = Session.getContactName(senderId, false) + "  [" + time + "]" + "\n";
                else
                    m = Session.getContactName(currentNumber, false) + "  [" + time + "]" + "\n";
                m += message + "\n";
            }
            lines[i] = m;
            i++;
        }
        fileName += ".txt";
        MediaStorage.writeLinesToFile(fileName, lines);
        MainActivity.showToast(this, StringResourceIds.Text_Conversation_Saved);
    }

    protected void hideMenu()
    {
        setMenuVisible(false);
        if (Session.getContactIdByNumber(currentNumber) != -1) {
            viewContactButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rounds to the nearest pixel: 15 dp at density 2.625 is 39.375, plus 0.5 is 39.875, truncated
     * to 39.
     */
    public int dpToPx(float dp)
    {
        float f = getResources().getDisplayMetrics().density;
        return (int)(0.5F + dp * f);
    }

    /**
     * Best file path for a picked Uri: the Uri's own path, replaced by CallUtils' result when
     * non-null, then by Session.getMediaPath on API 19 and later; later sources win.
     */
    protected String getPathFromUri(Uri paramUri)
    {
        String fileName = paramUri.getPath();
        String fileNameTmp = CallUtils.getPathFromUri(this, paramUri);
        if (fileNameTmp != null) {
            fileName = fileNameTmp;
        }
        if (Build.VERSION.SDK_INT >= 19)
        {
            fileNameTmp = Session.getMediaPath(this, paramUri);
            if (fileNameTmp != null) {
                fileName = fileNameTmp;
            }
        }
        return fileName;
    }

    /**
     * Stores a location with reference "latitude;longitude;accuracy" and the place name as text,
     * e.g. 1.5, 2.5, 20 gives "1.5;2.5;20". With uploadMsg false the record is only saved, and a
     * direct record then gets 4 instead of 5 in its sixth field.
     */
    protected void sendLocation(double latitude, double longitude, int accuracy, String contactName, boolean uploadMsg)
    {
        String timestamp = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
        byte msgType = MessageType.GpsCoords.getCode();
        String gpsCoords = latitude + ";" + longitude + ";" + accuracy;
        if (uploadMsg)
        {
            if (isGroup)
            {
                DbMessageWithTtl msg2 = new DbMessageWithTtl(currentNumber, 1, contactName, msgType, timestamp, 5, true, gpsCoords, "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);
                long l2 = Session.saveMessageToGroup(msg2, activeConversationId, hasSecureSession);
                DataMessageUploader uploader2 = new MessageListTask(this, l2, msg2, msg2.getMessageId(), hasSecureSession, timedMessageSeconds);
                uploader2.setSenderId(Long.valueOf(activeContactId));
                uploader2.setGroupName(activeConversationId);
                uploader2.executeOnPool(new Void[0]);
            }
            else
            {
                MessageRecord msg3 = new DbMessage(currentNumber, 1, contactName, msgType, timestamp, 5, true, gpsCoords, "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);
                long l3 = Session.saveMessageToContact(msg3, hasSecureSession);
                new MessageListTask(this, l3, msg3, msg3.getMessageId(), hasSecureSession, timedMessageSeconds).executeOnPool(new Void[0]);
            }
        }
        else
        {
            if (isGroup)
            {
                Session.saveMessageToGroup(new DbMessageWithTtl(currentNumber, 1, contactName, msgType, timestamp, 5, true, gpsCoords, "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds), activeConversationId, hasSecureSession);
            }
            else
            {
                Session.saveMessageToContact(new DbMessage(currentNumber, 1, contactName, msgType, timestamp, 4, true, gpsCoords, "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds), hasSecureSession);
            }
        }
        refreshList();
    }

    /**
     * Applies a message lifetime: stores it, labels the timer menu and send button, saves it per
     * number and closes the timer bar. With empty input the send-type button shows instead of
     * send; with a lifetime set and text typed, the visibility of both is left as it was.
     */
    protected void setMessageTtl(int ttl, String paramString)
    {
        timedMessageSeconds = ttl;
        ttlLabel.setText(paramString);
        Session.updateTtlDuration(currentNumber, ttl);
        showTagPanel(false);
        if (ttl > 0)
        {
            sendButton.setBackgroundResource(DrawableIds.send_button_timed);
            sendMenuButton.setBackgroundResource(DrawableIds.send_button_menu_timed);
            timedSendLabel.setVisibility(View.VISIBLE);
            untimedSendLabel.setVisibility(View.GONE);
            timedSendLabel.setText(paramString);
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
                sendButton.setVisibility(View.VISIBLE);
                sendMenuButton.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * Asks the other side to take back messageId by sending a RecallMessage record through a
	 * MessageListTask with id 0; nothing is stored here. The direct record is built with lifetime
	 * 0 while its task gets timedMessageSeconds.
	 */
	public void recallMessage(long messageId, boolean flag)
	{
		byte type = MessageType.RecallMessage.getCode();
		String timestamp = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
		if (isGroup)
		{
			DbMessageWithTtl newMessage = new DbMessageWithTtl(currentNumber, 1, "", type, timestamp, 5, true, "", "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);

			MessageListTask messageTask = new MessageListTask(this, 0L, newMessage, newMessage.getMessageId(), hasSecureSession, timedMessageSeconds);
			messageTask.setSenderId(Long.valueOf(activeContactId));
			messageTask.setGroupName(activeConversationId);
			messageTask.setRecallId(messageId);
			messageTask.executeSafely(new Void[0]);
		}
		else
		{
			MessageRecord newMessage = new DbMessage(currentNumber, 1, "", type, timestamp, 5, true, "", "", IdGenerator.nextId(), 0L, false, null, 0);

			MessageListTask messageTask = new MessageListTask(this, 0L, newMessage, newMessage.getMessageId(), hasSecureSession, timedMessageSeconds);
			messageTask.setRecallId(messageId);
			messageTask.executeSafely(new Void[0]);
		}

		resetComposer();
	}
	
	/**
	 * Opens the caption screen for images, compresses videos and shows other attachments.
	 */
	protected void handleMediaSelection(Intent data, String path)
	{
		if (path == null)
			return;

		// The type is guessed from the file name only, e.g. "clip.mp4" gives video/mp4; an unknown
		// extension gives null and nothing happens.
		String mimeType = URLConnection.guessContentTypeFromName(path);
		if (mimeType == null)
			return;

		if (mimeType.equalsIgnoreCase("image/jpeg"))
		{
			Intent intent = new Intent(instance, CaptionMediaActivity.class);
			intent.putExtra("MEDIA_TYPE", "IMAGE");
			intent.putExtra("MEDIA_PATH", path);
			intent.putExtra("GROUP", isGroup);
			intent.putExtra("SECURE", hasSecureSession);
			intent.putExtra("TIMEDMESSAGE", timedMessageSeconds);
			instance.startActivity(intent);
		}
		else if (mimeType.equalsIgnoreCase("image/png"))
		{
			Intent intent = new Intent(instance, CaptionMediaActivity.class);
			intent.putExtra("MEDIA_TYPE", "IMAGE");
			intent.putExtra("MEDIA_PATH", path);
			intent.putExtra("GROUP", isGroup);
			intent.putExtra("SECURE", hasSecureSession);
			intent.putExtra("TIMEDMESSAGE", timedMessageSeconds);
			instance.startActivity(intent);
		}
		else if (mimeType.equalsIgnoreCase("video/mp4"))
		{
			try
			{
				// Videos are compressed first; an IOException shows the info dialog.
				compressVideo(data, path);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				showInfoDialog();
			}
		}
		else
		{
			showAttachment(path);
		}
	}

	public void onLoadFinished2(Loader<Cursor> loader, Cursor data)
	{

	}

	/**
	 * Light blue while pressed and white on release; move and cancel leave the colour unchanged.
	 */
	protected void setTouchHighlight(View v, MotionEvent event) {
		 switch (event.getAction()) 
	        {
	              case MotionEvent.ACTION_DOWN:
	                  v.setBackgroundColor(getResources().getColor(ColorResources.LightBlue));
	                  break;
	      
	              case MotionEvent.ACTION_UP:
	                  v.setBackgroundColor(Color.WHITE);
	                  break;

	              default:
	                  break;
	         }
	}

	protected void setViewVisible(View view, boolean visible)
	{
		if (visible)
			view.setVisibility(View.VISIBLE);
		else
			view.setVisibility(View.GONE);
	}

	/**
	 * Builds the member list from the stored permission string of the open group, and shows b and
	 * t only if one of the user's virtual-SIM extensions has non-admin rights. Members with
	 * non-admin flags are listed as owner (Start) or member (Data), others without a type. Errors
	 * are logged.
	 */
	protected void loadGroupMembers(Button b, TextView t) {
		try {
			if (StringUtils.isNotEmpty(activeConversationId)) {
				String host = Session.getGroupPermissions(activeConversationId);
				if (StringUtils.isNotEmpty(host)) {
					Map<Long, Integer> members = GroupRequestType.parsePermissions(host);
					
					// See if message entry box is appropriate to be displayed
					for (String suffix : UserAccount
						.getVirtualSimPrefixes())
					{
						try
						{
							// An extension missing from the map unboxes null and throws; the catch
							// hides the controls and moves on. The first extension with non-admin
							// rights shows them and ends the loop through the break below.
							int flags = members.get(Long.valueOf(suffix));
							boolean hasNonAdminPermissions = CapabilityFlags.hasNonAdminFlags(flags);
							if (!hasNonAdminPermissions) {
								b.setVisibility(View.GONE);
								t.setVisibility(View.GONE);
								continue;
							}
							b.setVisibility(View.VISIBLE);
							t.setVisibility(View.VISIBLE);
						}
						catch (Exception e)
						{				
							b.setVisibility(View.GONE);
							t.setVisibility(View.GONE);
							continue;
						}
						break;
					}
					
					List<ListEntry> entries = new ArrayList<ListEntry>(members.keySet().size());
					for (Long memberExt : members.keySet()) {
						int flags = members.get(memberExt);
						boolean hasFlags = CapabilityFlags.hasNonAdminFlags(flags);
						if (hasFlags) {
							boolean isOwner = CapabilityFlags.isGroupOwner(flags);
							if (isOwner) {
								entries.add(new ListEntry(String.valueOf(memberExt), MessageTypes.Start));
							} else {
								entries.add(new ListEntry(String.valueOf(memberExt), MessageTypes.Data));
							}
						} else
							entries.add(new ListEntry(String.valueOf(memberExt)));
					}
					// setPendingContacts accepts the list because activeConversationId is
					// non-empty here.
					setPendingContacts(activeContactId, entries);
				}
			}
		} catch (Exception e) {
			Session.logError(logTag, "Error getting group members.", e);
		}
	}

	/**
	 * Starts recording into the outbox: resets the composer, refuses while a voicemail plays,
	 * makes sure the file exists, stores a placeholder voicemail record whose id goes to
	 * lastEventTime and VoicemailRecorder, then posts a scroll to the list. A failure shows the
	 * recording error.
	 */
	public void startVoiceRecording(MessagesActivity messagesActivity, long contactId, String conversationId, String number, boolean secure) {
	  try
	  {
		  resetComposer();

		  if (isVoicemailPlaying())	  {
			  return;
		  }
		  		  
		  boolean created = MediaStorage.createFileIfMissing(MediaStorage.getOutboxDir(), number);
		  if (!created)
		  {
			  MainActivity.showErrorMessage(this, Strings.recordingFailed);
			  return;
		  }
	  }
	  catch (Exception e1)
	  {
		  Session.logError(logTag, "Cannot write voicemail file to data dir.", e1);
		  MainActivity.showErrorMessage(this, Strings.recordingFailed);
		  return;
	  }

		try {
			lastEventTime = saveVoiceMail(-1L, number);
			voiceRecorder = new VoicemailRecorder(lastEventTime, number);
			voiceRecorder.executeSafely(new String[0]);
			messageList.post(new ScrollRefreshRunnable(this));

		} catch (Exception e) {
			Session.logError(logTag, "Recorder Error", e);
			MainActivity.showErrorMessage(this, Strings.recordingFailed);
		}

	}

	/**
	 * The record text is the sticker's alt text and its reference the sticker path; the sticker
	 * itself is attached to the task with setStickerData.
	 */
	protected void sendSticker (StickerItem sticker)
	{
		String path = sticker.getPath();
	
		byte type = MessageType.Sticker.getCode(); 
		String text = sticker.getAltText();
		String timestamp = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
		if (isGroup)
		{
			DbMessageWithTtl newMessage = new DbMessageWithTtl(currentNumber, 1, text, type, timestamp, 5, true, path, "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);

			long id = Session.saveMessageToGroup(newMessage, activeConversationId, hasSecureSession); 

			DataMessageUploader uploader = new MessageListTask(this, id, newMessage, newMessage.getMessageId(), hasSecureSession, timedMessageSeconds);
			uploader.setSenderId(Long.valueOf(activeContactId));
			uploader.setGroupName(activeConversationId);
			uploader.setStickerData(sticker);
			uploader.executeSafely(new Void[0]);	
		}
		else
		{
			MessageRecord newMessage = new DbMessage(currentNumber, 1, text, type, timestamp, 5, true, path, "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);

			long id = Session.saveMessageToContact(newMessage, hasSecureSession);
			DataMessageUploader uploader = new MessageListTask(this, id, newMessage, newMessage.getMessageId(), hasSecureSession, timedMessageSeconds);
			uploader.setStickerData(sticker);
			uploader.executeSafely(new Void[0]);	
		}	

		resetComposer();
		refreshMessages();
	}

	/**
	 * Compressed videos larger than MaxUploadMessageBytes get a confirm dialog; smaller ones open
	 * the caption screen with both the compressed and the original path.
	 */
	protected void sendVideo(File video, String path)
	{		

		int maxBytes = UserSettingsStore.getInt(SettingKey.MaxUploadMessageBytes);
		long fileLength = video.length();
		if (fileLength > (maxBytes))
		{
			AlertDialog.Builder builder2 = new AlertDialog.Builder(instance);
			LayoutInflater inflater2 = instance.getLayoutInflater();
			View dialogMedia2 = inflater2.inflate(LayoutResources.abbey_dialog_confirm_cancel, null);
			builder2.setView(dialogMedia2);
			final TextView txtSetCamera2 = (TextView) dialogMedia2.findViewById(ViewIds.textViewMessage);
			final Button buttonGallery2 = (Button) dialogMedia2.findViewById(ViewIds.buttonConfirm);
			final Button buttonCamera2 = (Button) dialogMedia2.findViewById(ViewIds.buttonCancel);

			txtSetCamera2.setText(Strings.videoTooLarge);
			buttonGallery2.setText(Strings.videoTooLargeConfirm);

			final AlertDialog dialog2 = builder2.show();

			buttonGallery2.setOnClickListener(new DialogConfirmClickListener(this, dialog2));
			buttonCamera2.setOnClickListener(new DialogDismissClickListener(this, dialog2));

		}
		else
		{
			Intent intent = new Intent(instance, CaptionMediaActivity.class);
			intent.putExtra("MEDIA_TYPE", "VIDEO");
			intent.putExtra("MEDIA_PATH", video.getPath());
			intent.putExtra("MEDIA_PATH_ORIGINAL", path);
			intent.putExtra("GROUP", isGroup);
			intent.putExtra("SECURE", hasSecureSession);
			intent.putExtra("TIMEDMESSAGE", timedMessageSeconds);
			instance.startActivity(intent);
		}

	}
	
	/**
	 * Adds one tab for a sticker set. Its icon is the set's tab graphic, or the sticker with id
	 * "fff" when no set data is loaded. The first tab added becomes current if none is; only the
	 * current tab shows its underline.
	 */
	protected void addStickerSetTab(String setId, StickerSet set)
	{
		Drawable graphic = null;
		if (set != null)
		{
			String graphicId = set.getTabGraphicId();	
			String filePath = MediaStorage.getStickerPath(setId, graphicId);
			graphic = Drawable.createFromPath(filePath);
		}
		else
		{
			String filePath = MediaStorage.getStickerPath(setId, "fff");
			graphic = Drawable.createFromPath(filePath);
		}

		View tab = LayoutInflater.from(this).inflate(LayoutResources.sticker_set_tab, null, false);
		LinearLayout line = (LinearLayout)tab.findViewById(ViewIds.linearLayoutBackground);
		ImageView icon = (ImageView)tab.findViewById(ViewIds.imageViewTabIcon);

		if (currentStickerSet.equalsIgnoreCase(""))
		{
			currentStickerSet = setId;
		}
		
		if (currentStickerSet.equalsIgnoreCase(setId))
		{
			line.setVisibility(View.VISIBLE); 
		}
		else
		{
			line.setVisibility(View.GONE); 
		}

		if (Build.VERSION.SDK_INT >= 16)
	
			icon.setBackground(graphic);
		else
			icon.setBackgroundDrawable(graphic);
		
		tab.setOnClickListener(new ContactSelectClickListener(this, setId, set, line));

		avatarRow.addView(tab);
	}

	/**
	 * Rebuilding the tabs resets every underline from currentStickerSet, then this set's stickers
	 * are loaded into the grid.
	 */
	protected void selectStickerSet(String setId, StickerSet set, LinearLayout line)
	{
		line.setVisibility(View.VISIBLE);  
		
		loadDefaultStickers();
		
		loadStickers(setId, set);
	}
	
	/**
	 * Sends an image as a MetaData record, with the image type set on the task separately; only
	 * .jpg, .jpeg and .png pass, other files show a message on the UI thread. contactId > 0
	 * replaces currentNumber as the record number.
	 */
	protected void sendImage(String filePath, boolean useHostExt, long contactId, boolean clearInput, boolean dismissAfterSend)
	{	
		String fileExtension = filePath.substring(filePath.lastIndexOf('.'));
		byte type = MessageType.MetaData.getCode();
		byte mediaType;
		String text;

		if (fileExtension.equalsIgnoreCase(".jpg") || fileExtension.equalsIgnoreCase(".jpeg"))
		{
			mediaType = MessageType.Jpeg.getCode(); 
			text = CallUtils.wrapInBrackets(Strings.imageLabel);
		}
		else if (fileExtension.equalsIgnoreCase(".png"))
		{
			mediaType = MessageType.Png.getCode(); 
			text = CallUtils.wrapInBrackets(Strings.imageLabel);
		}
		else
		{
			runOnUiThread(new ShowMessageRunnable(this, this));
			return;
		}


		String timestamp = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
		if (isGroup)
		{
			DbMessageWithTtl newMessage = new DbMessageWithTtl(contactId > 0 ? String.valueOf(contactId) : currentNumber, 1, text, type, timestamp, 5, true, filePath, "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);

			MessageListTask messageTask = new MessageListTask(this, 0L, newMessage, newMessage.getMessageId(), hasSecureSession, timedMessageSeconds);
			messageTask.setSenderId(Long.valueOf(activeContactId));
			messageTask.setGroupName(activeConversationId);
			messageTask.isMediaType(mediaType);
			messageTask.setDismissed(dismissAfterSend);

			// useHostExt picks the host's extension; otherwise groups use the alias of UserExt and
			// direct chats a caller id from NodeProtocol, falling back to UserExt when it is
			// blank.
			long userExt = Long.parseLong(Session.userHost(getUserNumber()));
			if (!useHostExt)
				messageTask.setUserExt(Session.getAliasForUserExt(UserSettingsStore.getLong(SettingKey.UserExt)));
			else
				messageTask.setUserExt(userExt);

			messageTask.executeSafely(new Void[0]);	
		}
		else
		{
			MessageRecord newMessage = new DbMessage(contactId > 0 ? String.valueOf(contactId) : currentNumber, 1, text, type, timestamp, 5, true, filePath, "", IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);

			MessageListTask sendMessageTask = new MessageListTask(this, 0L, newMessage, newMessage.getMessageId(), hasSecureSession, timedMessageSeconds);
			sendMessageTask.isMediaType(mediaType);
			long userExt = Long.parseLong(Session.userHost(getUserNumber()));
			if (!useHostExt)
			{
				String selectedExt = new NodeProtocol().pickCallerId(userExt);
				if (StringUtils.isNotBlank(selectedExt))
					userExt = Long.valueOf(selectedExt);
				else
					userExt = UserSettingsStore.getLong(SettingKey.UserExt);
			}

			sendMessageTask.setUserExt(userExt);

			sendMessageTask.setDismissed(dismissAfterSend);
			sendMessageTask.executeSafely(new Void[0]);	
		}
		
		if ( clearInput )
		{
			resetComposer();
		}
	}

	protected void sendImageDefault(String filePath, boolean useHostExt, boolean clearInput, boolean dismissAfterSend)
	{	
		sendImage(filePath, useHostExt, -1L, clearInput, dismissAfterSend);
	}

	/**
	 * Switches the GIF area into full search mode and back. Entering hides the conversation views,
	 * remembers the grid height, selects the query text and starts the idle timer; leaving
	 * restores the height and views, and shows stickers or GIFs by the random tab's selection
	 * unless the no-connection panel is visible.
	 */
	protected void setSearchMode(boolean on) {
		

		if (on) {
			hideKeyboard();

			messageList.setVisibility(View.GONE);
			callScroller.setVisibility(View.GONE);
			contactNameView.setVisibility(View.GONE);
			avatarFrame.setVisibility(View.GONE);
			giphyTrendingImage.setVisibility(View.GONE);
			expandToggle.setVisibility(View.GONE);
			attachButton2.setVisibility(View.GONE);
			giphySearchLayout.setVisibility(View.VISIBLE);
			headerLayout.setVisibility(View.GONE);
			searchView.requestFocus();

			// The grid is stretched to 1000 px while searching; maxHeightPx restores it when
			// leaving.
			maxHeightPx = gifsSwipeRefresh.getHeight();
			ViewGroup.LayoutParams layoutParams2 = gifsSwipeRefresh.getLayoutParams();
			layoutParams2.height = 1000;
			gifsSwipeRefresh.setLayoutParams(layoutParams2);
			gifsSwipeRefresh.setRefreshing(false);			
			gifsSwipeRefresh.setEnabled(false);
			
			stickerPanel.setVisibility(View.GONE);
			gifsSwipeRefresh.setVisibility(View.VISIBLE);
			listRefreshLayout.setRefreshing(false);
			
			// Select the search view text
			int textViewID = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
			EditText searchTextView = (EditText) searchView.findViewById(textViewID);
			searchTextView.selectAll();
			idleTimeoutEnabled = true;
			lastTapTime = System.currentTimeMillis();
		} else {
			messageList.setVisibility(View.VISIBLE);
			callScroller.setVisibility(View.VISIBLE);
			contactNameView.setVisibility(View.VISIBLE);
			avatarFrame.setVisibility(View.VISIBLE);
			giphyTrendingImage.setVisibility(View.VISIBLE);
			expandToggle.setVisibility(View.VISIBLE);
			attachButton2.setVisibility(View.VISIBLE);
			giphySearchLayout.setVisibility(View.GONE);
			headerLayout.setVisibility(View.VISIBLE);
			
			ViewGroup.LayoutParams layoutParams2 = gifsSwipeRefresh.getLayoutParams();
			layoutParams2.height = maxHeightPx;
			gifsSwipeRefresh.setLayoutParams(layoutParams2);
			searchView.clearFocus();
			idleTimeoutEnabled = false;
			
			if (attachPanel.getVisibility() != View.VISIBLE) {
				if (expandToggle.isSelected()) {
					gifsSwipeRefresh.setVisibility(View.GONE);
					stickerPanel.setVisibility(View.VISIBLE);
					
				} else {
					stickerPanel.setVisibility(View.GONE);
					gifsSwipeRefresh.setVisibility(View.VISIBLE);
				}
			}
			// Show trending GIFs when the query is empty
			String query = searchView.getQuery().toString();
			if (StringUtils.isEmpty(query)){
				giphyTrendingImage.performClick();				
			}
		}
		
	}

	/**
	 * One placeholder URI per grid cell, e.g. 25 cells give 25 copies.
	 */
	protected Uri[] createUriArray(int uriDataSetSize) {
		Uri[] placeholderUris = new Uri[uriDataSetSize];
		for (int i = 0; i < placeholderUris.length; i++) {
			placeholderUris[i] = gifPlaceholderUri;
		}
		return placeholderUris;

	}
	
	/**
	 * Counts outgoing messages (direction 1 or 3) still marked new with no acknowledgement;
	 * onPause stores the result as the chat's unsent count. On error the count stays 0.
	 */
	protected int countUnreadMessages() {
		int count = 0;
		try {
			dbHelper = ChatDatabaseHelper.getInstance();
			database = dbHelper.getWritableDatabase();
			String groupcount = "SELECT * FROM Messages WHERE GroupID=" + conversationId
					+ " AND Is_New=1 AND (Direction=1 OR Direction=3) AND AckCount<1";
			Cursor cur = database.rawQuery(groupcount, null);
			if (cur != null) {

				count = cur.getCount();
			}
		} catch (Exception e) {
			Session.logError("Session", "SaveNumberToDb Exception", e);
		} 
		return count;
	}

	protected void stopPlayback()
	{
		if (voicemailPlayer != null)
		{
			if (voicemailPlayer.isPlaying())
			{
				voicemailPlayer.stop();
			}
		}

	}
		
	

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
		
	}
	

	/**
	 * Rebuilds the sticker tabs from downloaded sets. The first row is always loaded into the
	 * grid, and empty JSON there is handled as a set without data; later rows reload the grid only
	 * when they are the current set. A JSON error stops the loop, keeping the tabs added so far.
	 */
	protected void loadDefaultStickers()
	{		
		avatarRow.removeAllViews();

		Cursor defaultStickers = database.rawQuery("SELECT * FROM StickerSet WHERE " + 
				"Downloaded='1'",
				null);
		
		int idIndex = defaultStickers.getColumnIndex("SticketSetID");
		int jsonIndex = defaultStickers.getColumnIndex("JSON");
		
		if (defaultStickers != null && defaultStickers.moveToFirst()) {
		    
			try 
			{
		    
		    	String stickerSetId = defaultStickers.getString(idIndex);
		    	String json = defaultStickers.getString(jsonIndex);
		    	
		    	if(StringUtils.isEmpty(json) == false)
		    	{
		    		JSONObject jsonObj = new JSONObject(json);
		    		StickerSet stickerSet = new StickerSet(jsonObj);
		    	
		    		loadStickers(stickerSetId, stickerSet);
		    	
		    		addStickerSetTab(stickerSetId, stickerSet);
		    	}
		    	else
		    	{
		    		loadStickers(stickerSetId, null);						    	
				    addStickerSetTab(stickerSetId, (StickerSet)null);
		    	}
			    
			    while(defaultStickers.moveToNext())
			    {		    	
			    	String data = defaultStickers.getString (jsonIndex);
			    	JSONObject messageJsonObject = new JSONObject(data);
			    	
			    	StickerSet stickerSet = new StickerSet(messageJsonObject);
			    	String id = defaultStickers.getString(idIndex);
			    	
			    	if(currentStickerSet.equals(id))
			    	{
			    		loadStickers(id, stickerSet);
			    	} 	    	
			    	
			    	addStickerSetTab(id, stickerSet);
			    }
			
			} catch (JSONException je) {
				Session.logError(logTag, "Failed to load default stickers " + je);
			} 
		}
	}

	public void refreshState()
	{
	}
	
	/**
	 * Full send sequence for the send button. An account that must top up, with zero balance and
	 * no gift credit, is sent back to MainActivity. An empty recipient picker takes focus instead,
	 * and MainActivity.interceptCall may take over. A private chat with no stored messages starts
	 * secure mode first; then the text and each pending preview are sent in turn.
	 */
	public void sendCurrentMessage()
	{
		try 
		{
			if(UserSettingsStore.getBoolean(SettingKey.MustTopUpBeforeUsing) == true && 
					CallSignaling.userAccount.getBalance() == 0 &&
					Session.isGiftCreditEmpty() == true)
			{
				hideKeyboard();
				
				MessagesActivity.this.finish();
				
				MainActivity.mainHandler.sendMessage(Message.obtain());
				
				
	        	return;
	        }
			
			if(contactFilter.getVisibility() != View.GONE)
			{
				if(contactFilterEditText.getText().toString().equalsIgnoreCase("") == true)
				{
					contactFilterEditText.requestFocus();

					return;
				}
			}

			if (MainActivity.interceptCall(MessagesActivity.this, null, currentNumber)) {
		        	return;
	        }
						
			
			hideContactFilter();
			
			if(hasSecureSession == true)
			{
				if(Session.getMessagesForNumber(currentNumber) == null)
				{
					startSecureMode();
				}
			}
			
			// A later input starting with "//" returns this same text again.
			pendingMessage = sendTextMessage();
			
			sendImagePreview();
			sendVideoPreview();
			sendFilePreview();
	
			if(UserSettingsStore.getBoolean(SettingKey.HideKeyboardOnSendMessage) == true)
			{
				hideKeyboard();
			}
			
			contactNameView.setText("");
		
		} catch (Exception e) {
			Session.logError(logTag, "Exception during SendMessage: ", e);
		}
	}
		
	protected void toggleSpeakerphone()
	{	
		if(audioManager != null)
		{
			if(audioManager.isSpeakerphoneOn())
			{
				audioManager.setSpeakerphoneOn(false);
				
				updateLoudspeakerOption(false);
			}
			else
			{
				audioManager.setSpeakerphoneOn(true);
				
				updateLoudspeakerOption(true);
			}
		}
	}
	
	public String getPendingMessage()
	{
		return pendingMessage;
	}
	
	protected void showStickerSets()
	{
		SendModeDialog stickerDialog = new SendModeDialog(MessagesActivity.this, this);
		
		stickerDialog.show();
	}
	
	/**
	 * Marks the chat private after starting the key fetch for the contact's caller id, without
	 * waiting for it to finish; a non-numeric caller id makes Long.valueOf throw.
	 */
	protected void startSecureMode()
	{		
		long callerId = Long.valueOf(Session.getCallerIdByNumber(currentNumber));
		
		// Keep the secure conversation out of screenshots and recent-app previews
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
										
		KeyFetchTask keyFetchTask = new KeyFetchTask(MessagesActivity.this, callerId, true, true);
		
		keyFetchTask.executeSafely(new String[0]);
		
		hasSecureSession = true;
	}
	
	
	
	/**
	 * Registers once; isLayoutReady also tells onDestroy whether there is a listener to remove.
	 */
	protected void registerLayoutListener() 
	{
		if (!isLayoutReady) 
		{
			contentGroup = (ViewGroup) findViewById(ViewIds.frameLayoutMessages);
					
			if (contentGroup != null) 
			{
				contentGroup.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
				
				isLayoutReady = true;
			}
		}
	}
	
	protected void showInfoDialog()
	{
		OkDialog okDialog = new OkDialog(MessagesActivity.this, null, Strings.infoText);
		
		okDialog.show();
	}
	
	/**
	 * Maps the offered lifetimes (15, 30, 60, 300, 600, 1800 and 3600 s) to their labels; any
	 * other value, including 0, turns the timer off.
	 */
	protected void selectTimedMessage(int seconds) 
	{
		switch (seconds) {
		case 15:
			setMessageTtl(15, timeout15SecondsLabel);
			break;
		case 30:
			setMessageTtl(30, timeout30SecondsLabel);
			break;
		case 60:
			setMessageTtl(60, duration60Label);
			break;
		case 300:
			setMessageTtl(300, duration300Label);
			break;
		case 600:
			setMessageTtl(600, duration600Label);
			break;
		case 1800:
			setMessageTtl(1800, duration1800Label);
			break;
		case 3600:
			setMessageTtl(3600, duration3600Label);
			break;
		default:
			setMessageTtl(0, "");
			break;
		}
	}
	
	/**
	 * Transcodes the picked video into a temporary .mp4 in the app's external files folder,
	 * showing a progress dialog with 1000 steps; VideoTranscodeListener gets the output file and
	 * the second argument. An unopenable Uri shows a toast and returns.
	 */
	protected void compressVideo(Intent data, String mimeType)
			throws IOException 
	{
		File outputFile = File.createTempFile("tempCompressedVideo", ".mp4", getExternalFilesDir(null));
		
		outputFile.deleteOnExit();
		
		
		ContentResolver resolver = getContentResolver();

		ParcelFileDescriptor pfd;
		try {
			pfd = resolver.openFileDescriptor(data.getData(), "r");
		} 
		catch (FileNotFoundException e) 
		{
			Session.logError(logTag, "Could not open '" + data.getDataString() + "'", e);
			Toast.makeText(MessagesActivity.this, Strings.fileOpenErrorText, Toast.LENGTH_LONG).show();
			return;
		}
		
		final FileDescriptor fd = pfd.getFileDescriptor();

		progressDialog = new ProgressAlertDialog(this, null, Strings.compressingVideoText);
		progressDialog.progressBar.setMax(1000);
		
		long startTime = SystemClock.uptimeMillis();
		
		VideoTranscodeListener compressionListener = new VideoTranscodeListener(MessagesActivity.this, startTime, outputFile, mimeType);
		
		
		FileInputStream fis = new FileInputStream(fd);
		
		String beforeSize = "null";
		try {
			beforeSize = String.valueOf(fis.getChannel().size() / 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The size is written in KB through logError.
		Session.logError(logTag, "Original file size: " + beforeSize + " KB");
		
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		metaRetriever.setDataSource(fd);
		String height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		String width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		
		// Both sides must exceed the limit: landscape 1920x1080 downscales to the 720p preset,
		// while portrait 1080x1920 (width 1080) uses EncoderFormats. Either way the bit rate is
		// 1500 * 1000 = 1,500,000.
		boolean shouldDownscale = Integer.parseInt(height) > 720 && Integer.parseInt(width) > 1280;
		
		if(shouldDownscale) 
		{
			compressionTask = MediaTranscoder.getInstance().transcodeVideo(fd, outputFile.getAbsolutePath(), MediaFormatStrategyPresets.createAndroid720pStrategy(1500 * 1000),
					compressionListener);
		} 
		else 
		{
			EncoderFormats encoderList = new EncoderFormats(1500 * 1000);
			
			compressionTask = MediaTranscoder.getInstance().transcodeVideo(fd, outputFile.getAbsolutePath(), encoderList,
					compressionListener);
		}

		progressDialog.show();
	}
	
	
	/**
	 * Lists a set's stickers, leaving out ids "fff" and "000" and, when the set is known, its tab
	 * graphic; sorted by id as text.
	 */
	protected void loadStickers(String stickerSetId, StickerSet stickerSet)
	{	
		String queryString = "SELECT * FROM Stickers WHERE " +
				"fStickerSetID=? AND StickerIDinSet <> 'fff' AND StickerIDinSet <> '000'"; 
		
		String[] queryArgs;
		
		if(stickerSet != null)
		{		
			queryString += " AND StickerIDinSet <> ?";
			
			queryArgs = new String[] { String.valueOf(stickerSetId), String.valueOf(stickerSet.getTabGraphicId()) };
		}
		else
		{
			queryArgs = new String[] { String.valueOf(stickerSetId) };
		}
		
		queryString += " ORDER BY StickerIDinSet ASC;";
		
		Cursor cursor = database.rawQuery(queryString, queryArgs);

		stickerAdapter = new StickerAdapter(MessagesActivity.this, this, cursor);
		mediaGrid.setAdapter(stickerAdapter);
	}
	
	/**
	 * Panels are exclusive: showing this one hides the others, the options panel and the
	 * stickers/GIFs toggle.
	 */
	protected void showStickerPanel(boolean show)
	{
		if(show == true)
		{
			hidePanels();			
			showBlockPanel(false);
			
			emojiPanel.setVisibility(View.VISIBLE);
			attachmentMenuLayout.setVisibility(View.GONE);
			bodyRow.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			attachmentBar.setVisibility(View.GONE);
			loudspeakerToggle.setVisibility(View.GONE);
		}
		else
		{
			emojiPanel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Example: a 100 px contact row gives a band of raw y above 120 up to the list height.
	 */
	protected boolean isInsideMessageList(float yPosition)
	{
		int minY = checkBar.getMeasuredHeight() + 20;
		int maxY = messageList.getHeight();
		
		if(yPosition > minY && yPosition <= maxY)
		{
			return true;
		}
		else
		{
			return false;
		}	
	}

	public ImageButton getAttachButton()
	{
		return this.attachImageButton;
	}
	
	/**
	 * Guards before opening: an account that must top up with zero balance is sent back,
	 * interceptCall may take over, and a missing country code prompts; only then does MainActivity
	 * open the conversation.
	 */
	public void openConversation(String number)
	{		
		if(UserSettingsStore.getBoolean(SettingKey.MustTopUpBeforeUsing) && 
				CallSignaling.userAccount.getBalance() == 0)
		{
			finish();
			
			MainActivity.mainHandler.sendMessage(Message.obtain());
			
			return;
		}		

		if (MainActivity.interceptCall(MessagesActivity.this, null, number)) {
        	return;
        }
		
		if(isBlocked(number) == true)
		{
			return;
		}
	
		MainActivity.openConversation(MessagesActivity.this, number, true);
	}
	
	protected void showGifPanel(boolean show)
	{
		if(show)
		{
			hidePanels();
			showBlockPanel(false);
			
			attachmentMenuLayout.setVisibility(View.VISIBLE);
			emojiPanel.setVisibility(View.GONE);
			bodyRow.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			attachmentBar.setVisibility(View.GONE);
			loudspeakerToggle.setVisibility(View.GONE);
		}
		else
		{
			attachmentMenuLayout.setVisibility(View.GONE);
		}
	}


	protected void showTagPanel(boolean show)
	{
		if(show == true)
		{
			hidePanels();
			showBlockPanel(false);
			
			bodyRow.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			attachmentMenuLayout.setVisibility(View.GONE);

			emojiPanel.setVisibility(View.GONE);
			attachmentBar.setVisibility(View.VISIBLE);
			
			loudspeakerToggle.setVisibility(View.GONE);
		}
		else
		{
			attachmentBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The event goes to the views first. An ACTION_UP inside the message list, outside search
	 * mode, then closes the keyboard and the sticker and options panels.
	 */
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
    	super.dispatchTouchEvent(ev);
    	
		int action = ev.getAction();
		
		float yPosition = ev.getRawY();
		
		if((action == android.view.MotionEvent.ACTION_UP))
		{		
			if( (idleTimeoutEnabled == false) && (isInsideMessageList(yPosition) == true))
			{
				hideKeyboard();
				
				toggleStickerPanel(false);			
				
				showBlockPanel(false);
			}			
		}
		
    	return false;
    }
	
	/**
	 * path is a file name relative to the public DCIM folder, as captureImage writes it. The file
	 * is announced to the media scanner, then opened in the caption screen if hasEnoughMemory
	 * allows its size.
	 */
	public void notifyImageSaved(String path)
	{
		String directoryName = Environment.DIRECTORY_DCIM;
		String absolutePath = Environment.getExternalStoragePublicDirectory(directoryName) + "/" + path;
		
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File recentlySavedFile = new File(absolutePath);
		Uri fileUri = Uri.fromFile(recentlySavedFile);
		mediaScanIntent.setData(fileUri);
		sendBroadcast(mediaScanIntent);

		long fileSize = recentlySavedFile.length();

		if(hasEnoughMemory(fileSize))
		{
			Intent captionMediaIntent = new Intent(instance, CaptionMediaActivity.class);
			captionMediaIntent.putExtra("MEDIA_TYPE", "IMAGE");
			captionMediaIntent.putExtra("MEDIA_PATH", absolutePath);
			captionMediaIntent.putExtra("FILE_NAME", path);
			captionMediaIntent.putExtra("GROUP", isGroup);
			captionMediaIntent.putExtra("SECURE", hasSecureSession);
			captionMediaIntent.putExtra("TIMEDMESSAGE", timedMessageSeconds);
			instance.startActivity(captionMediaIntent);
		}
		else
		{
			MainActivity.showErrorMessage(this, Strings.fileTooLargeText);
		}
	}
	
	/**
	 * loudspeakerToggle is the stickers/GIFs toggle. Showing checks it and shows the Giphy row
	 * only if the account allows Giphy; hiding restores the show-stickers graphic.
	 */
	protected void toggleStickerPanel(boolean show)
	{		
		if(show)
		{
			hideKeyboard();
			
			hidePanels();		
				
			showBlockPanel(false);		
			
			stickerButton.setBackgroundResource(DrawableIds.button_hide_stickers);
			attachmentMenuLayout.setVisibility(View.GONE);
			emojiPanel.setVisibility(View.GONE);
			attachmentBar.setVisibility(View.GONE);
			messageInput.clearFocus();
			bottomLayout.setVisibility(View.GONE);
			bodyRow.setVisibility(View.VISIBLE);
			loudspeakerToggle.setVisibility(View.VISIBLE);
			loudspeakerToggle.setChecked(true);
			
			if (CallSignaling.userAccount.isAllowed(MessageType.Giphy.getCode())){
				bottomRow.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			bodyRow.setVisibility(View.GONE);		
			bottomLayout.setVisibility(View.GONE);
			bottomRow.setVisibility(View.GONE);
			stickerButton.setBackgroundResource(DrawableIds.button_show_stickers);					
		}		
	}
	
	/**
	 * Scaled to 1440 and shown behind a transparent list.
	 */
	protected void setBackgroundImage(String background)
	{
		messageList.setBackgroundColor(Color.TRANSPARENT);
		
		Bitmap bitmap = DataMessageUploader.loadScaledBitmap(background, 1440);
		
		backgroundImage.setImageBitmap(bitmap);
	}

	
	
	
	/**
	 * true shows the GIF area, false the sticker area. On mobile data without permission for heavy
	 * content the GIF grid is replaced by the enable panel; otherwise showing starts a trending
	 * fetch and selects the trending tab.
	 */
	protected void showMediaPanel(boolean display)
	{
		if(display)
		{
			bottomLayout.setVisibility(View.VISIBLE);
			bodyRow.setVisibility(View.GONE);
		}
		else
		{
			bodyRow.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
		}

		// The notice shows when Session.isMobileDataConnected returns true and the user has not
		// allowed it.
		if(Session.isMobileDataConnected() && !UserSettingsStore.getBoolean(SettingKey.AllowHighBandWidthContentOnMobileData))
		{
			gifsSwipeRefresh.setVisibility(View.GONE);
			
			highBandwidthPanel.setVisibility(View.VISIBLE);
		}
		else
		{
			gifsSwipeRefresh.setVisibility(View.VISIBLE);
			
			highBandwidthPanel.setVisibility(View.GONE);
			
			if(display)
			{		
				new GiphyTrendingTask(instance).execute(new String[0]);

				gifsSwipeRefresh.setRefreshing(true);
			
				giphyTrendingImage.setSelected(true);
				expandToggle.setSelected(false);
				attachButton2.setSelected(false);
			
				gifsSwipeRefresh.setVisibility(View.VISIBLE);
				
				stickerPanel.setVisibility(View.GONE);
			
				loadAttachmentGrid();
			}
		}
	}
	
	protected void refreshTimer()
	{
		int chatDuration = Session.getChatTtlDuration(currentNumber);

		selectTimedMessage(chatDuration);
	}
	
	/**
	 * The path goes in fileNameText's tag, which isAttachmentPending checks.
	 */
	protected void showAttachment(String attachmentPath)
	{	
		File tempFile = new File(attachmentPath);		

		fileNameText.setTag(attachmentPath);

		fileNameText.setVisibility(View.VISIBLE);
		
		fileNameText.setText(tempFile.getName());
		
		refreshAttachments();		
	}
	
	
	protected void showBlockPanel(boolean show)
	{
		if(show)
		{
			hideKeyboard();
			
			hidePanels();
			
			toggleStickerPanel(false);
			
			blockPanel.setVisibility(View.VISIBLE);
		}
		else
		{
			blockPanel.setVisibility(View.GONE);
		}
	}
	
	
	protected void hideHeaderViews()
	{
		if (Session.isSpeaker)
		{
			attachButton3.setVisibility(View.GONE);
			stickerButton.setVisibility(View.GONE);
			extraRow1.setVisibility(View.GONE);
			bottomPanel.setVisibility(View.GONE);
			attachmentLayout.setVisibility(View.GONE);
			actionRow.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
			contactNameView.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Results 11008 and 11009 both go to SendPictureTask, with different flags.
	 */
	protected void pickAttachment(boolean isVideo)
	{
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		
		UserSettingsStore.setString(SettingKey.ContactUserext, currentNumber);
		
		
		if(SettingsFragment.canHandleIntent(intent))
		{
			startActivityForResult(Intent.createChooser(intent, isVideo ?
					Strings.chooseVideoTitle : Strings.chooseImageTitle), isVideo ? 11009 : 11008);
		}
	}
	
	protected void startUpload(boolean shouldEncrypt)
	{
		ResendMessageTask uploadTask = new ResendMessageTask(this, this, shouldEncrypt);
		
		uploadTask.executeSafely(new String[0]);
	}

	/**
	 * Back closes things in order: search mode first, then, after zeroing the chat's new-message
	 * count, the options menu, the group menu, and finally the activity. While the filter bar
	 * shows and no panel is open, nothing happens after the count reset.
	 */
	protected void handleBackPress() 
	{
		if(idleTimeoutEnabled || (searchView.getVisibility() == View.VISIBLE &&
			    (searchView.getQuery().equals("") == true || searchView.getQuery() == null)))
		{			
			setSearchMode(false);
			
			return;
		}
		
		long groupId = Session.getChatIdByGroupNumber(currentNumber);
		
		if(groupId > 0)
		{
			Session.updateChatNewTextMessages(groupId, 0);
		}
		
		if(bottomBar.getVisibility() != View.VISIBLE || this.hasOpenPanel())
		{			
			if(scrollView.getVisibility() == View.VISIBLE)
			{
				scrollView.setVisibility(View.GONE);
				
				return;
			}
			
			if(groupMenuLayout.getVisibility() == View.VISIBLE)
			{
				groupMenuLayout.setVisibility(View.GONE);
				
				return;
			}			
			
			hideKeyboard();
			
			finish();			
		}
	}
	
	public void setMenuVisible(boolean visible)
	{
		setViewVisible(blockPanel, visible);
	}

	/**
	 * Switches the composer to SMS: SMS send graphics, no subject, the SMS hint with the app name
	 * filled in, box ticked, and the character counter shown and updated.
	 */
	protected void showSmsMode(boolean showKeyboard) 
	{
		loadingBar.setVisibility(View.VISIBLE);
		
		sendButtonLayout.setBackgroundResource(DrawableIds.send_button_sms);
		sendMenuLayout.setBackgroundResource(DrawableIds.send_button_menu_sms);
		editSubjectDividerLayout.setVisibility(View.GONE);
		
		String hint = Session.replaceAppName(smsHintText);
		
		messageInput.setHint(hint);
		
		smsCheckBox.setChecked(true);
		charCountText.setVisibility(View.VISIBLE);
		groupLabel.setVisibility(View.GONE);
		
		updateCharCount();
		
		if (showKeyboard && !messageInput.hasFocus() ) {
			showKeyboard();
			messageInput.requestFocus();
		}
	}
	
	/**
	 * Without cached paths, the grid gets GiphyTrendingTask.limit generated URIs as
	 * placeholders.
	 */
	protected void loadAttachmentGrid()
	{
	    Uri[] paths;
	    
	    if(attachmentPaths == null)
	    {
	    	paths = this.createUriArray(GiphyTrendingTask.limit);
	    	
	    	attachmentAdapter = new GifImageAdapter(instance, paths);
	    } 
	    else
	    {
	    	attachmentAdapter = new GifImageAdapter(instance, attachmentPaths);
	    }
	        
	    emojiGrid.setAdapter(attachmentAdapter);	    
	}
	
	/**
	 * A pending attachment blocks recording. Otherwise the recording is named from the number,
	 * started, and pendingActionCode is set to 1.
	 */
	protected void startCall(boolean isVideo)
	{
		if(isAttachmentPending())
		{
			showAttachmentPending();
		}
		else
		{
			hideKeyboard();
		
			hidePanels();
			
			messageKey = MediaStorage.buildRecordingName(currentNumber);

			CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
			
			startVoiceRecording(MessagesActivity.this, lastEventTime, currentNumber, messageKey, isVideo);		
			
			pendingActionCode = 1;
		}
	}

    /**
     * Handles picker and camera results by request code: 11001 photo, 11002 gallery item, 11004
     * recorded video, 11005 picked video, 11006 file, 11007 background, 11008 and 11009 pictures.
     * If the activity was recreated and currentNumber is gone, the number saved before the picker
     * is restored; without it an error shows. Cancelled results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentNumber == null) {
            String number = UserSettingsStore.getString(SettingKey.ContactUserext);
            if (number == null) {
                MainActivity.showMessage(this, errorNotFoundLabel);
                return;
            } else {
                currentNumber = number;
            }
        }
        if (resultCode == RESULT_OK) {
            // Any successful result greys the input background.
            messageInput.setBackgroundColor(colorLightGrey);
            if (requestCode == 11003) {
                messageInput.setText("LOCA");
                return;
            }
            if (requestCode == 11001) {
                // A missing file name shows a toast, but notifyImageSaved is still called with it.
                if (pendingMessageText == null) {
                    Toast.makeText(this, Strings.noDataMessage, Toast.LENGTH_SHORT).show();
                }
                notifyImageSaved(pendingMessageText);
                return;
            }

            if (requestCode == 11002) {
                if (data != null) {
                    String file = getPathFromUri(data.getData());
                    Intent intent = new Intent(instance, CaptionMediaActivity.class);
                    intent.putExtra("MEDIA_TYPE", "IMAGE");
                    intent.putExtra("MEDIA_PATH", file);
                    intent.putExtra("GROUP", isGroup);
                    intent.putExtra("SECURE", hasSecureSession);
                    intent.putExtra("TIMEDMESSAGE", timedMessageSeconds);
                    instance.startActivity(intent);
                }
                return;

            }

            if (requestCode == 11008) {
                if (data != null) {
                    String file = getPathFromUri(data.getData());
                    new SendPictureTask(this, this, file, false, true, false).executeSafely(new String[]{});
                }
                return;

            }

            if (requestCode == 11009) {
                if (data != null) {
                    String file = getPathFromUri(data.getData());
                    new SendPictureTask(this, this, file, true, true, true).executeSafely(new String[]{});
                }
                return;

            }

            if (requestCode == 11004) {
                if (data != null) {
                    String videoPath = CallUtils.getPathFromUri(this, data.getData());

                    try {
                        compressVideo(data, videoPath);
                    } catch (IOException ioe) {
                        Session.logError(logTag, "Failed to compress video. "+ioe);
                        showInfoDialog();
                    }
                } else {
                    Toast.makeText(this, Strings.noDataMessage, Toast.LENGTH_SHORT).show();
                }
                return;
            }

            if (requestCode == 11005) {
                if (data != null) {
                    String videoPath = null;
                    Uri videoUri = data.getData();
                    videoPath = videoUri.getPath();
                    // Path sources in priority order: Uri path, then CallUtils' path, then
                    // getMediaPath on API 19 and later.
                    final String recentPath = CallUtils.getPathFromUri(MainActivity.getInstance(), videoUri);
                    if (recentPath != null)
                        videoPath = recentPath;
                    if (Build.VERSION.SDK_INT >= 19)
                    {
                        final String legacyPath = Session.getMediaPath(this, videoUri);
                        if (legacyPath != null)
                            videoPath = legacyPath;
                    }

                    try {
                        compressVideo(data, videoPath);
                    } catch (IOException ioe) {
                        Session.logError(logTag, "Failed to compress video. "+ioe);
                        showInfoDialog();
                    }
                } else {
                    Toast.makeText(this, Strings.noDataMessage, Toast.LENGTH_SHORT).show();
                }
                return;
            }

            if (requestCode == 11006) {
                if (data != null) {
                    Uri fileUri = data.getData();
                    String filePath = null;
                    // If CallUtils finds a path the file is shown at once; otherwise getMediaPath
                    // and finally the raw Uri path are tried.
                    String recentPath = CallUtils.getPathFromUri(this, fileUri);
                    if (recentPath != null) {
                        showAttachment(recentPath);
                    } else {
                        recentPath = CallUtils.getPathFromUri(this, fileUri);
                        if (Build.VERSION.SDK_INT >= 19) {
                            final String legacyPath = Session.getMediaPath(this, fileUri);
                            if (legacyPath != null)
                                recentPath = legacyPath;
                        }

                        if (recentPath != null) {
                            filePath = recentPath;
                        } else {
                            // An alternative path retrieval method.
                            final String alternateFilePath = data.getData().getPath();
                            Session.logError(logTag, "AlternateFilePath: "+alternateFilePath);
                            if (alternateFilePath != null) {
                                filePath = alternateFilePath;
                            }
                        }
                        if (filePath == null) {
                            Session.logError(logTag, "Bad filepath.");
                            Toast.makeText(this, "Invalid File Name", Toast.LENGTH_SHORT).show();
                        } else {
                            showAttachment(filePath);
                        }
                    }
                } else {
                    Toast.makeText(this, Strings.noDataMessage+"1", Toast.LENGTH_SHORT).show();
                }
                return;

            }

            if (requestCode == 11007) {
                if (data != null) {
                    String file = getPathFromUri(data.getData());
                    Session.addStyle(currentNumber, "ConversationBackground", file);
                    setBackgroundImage(file);
                } else {
                    Toast.makeText(this, Strings.noDataMessage, Toast.LENGTH_SHORT).show();
                }
                return;

            }

        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * Items are matched by title reference against the strings onCreateContextMenu added, so those
     * fields must not be reassigned between building and selecting.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getTitle() == callAction) {
            openConversation(currentNumber);
        } else if (item.getTitle() == addContactAction) {
            addCurrentContact();
        } else if (item.getTitle() == showContactAction) {
            reloadMessages();
        } else if (item.getTitle() == draftText2) {
            openContact(currentNumber);
        } else if (item.getTitle() == forwardMenuLabel) {
            pickImage();
        } else if (item.getTitle() == clearMessagesAction) {
            deleteChat();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Sets instance, restores state after recreation, applies FLAG_SECURE (8192) to a private
     * chat, reads labels and colours, inflates and binds the layout, and registers the layout and
     * screenshot observers. The timed labels are read before CreateView because it copies them
     * into the timer menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        contactProvider = new AesCipher();
        // These keys are the ones onSaveInstanceState writes.
        if ((savedInstanceState != null) && (savedInstanceState.containsKey("EXTRA_CONTACT_USEREXT"))) {
            setCurrentNumber(savedInstanceState.getString("EXTRA_CONTACT_USEREXT"));
        }

        if ((savedInstanceState != null) && (savedInstanceState.containsKey("SAVE_FILENAME"))) {
            pendingMessageText = savedInstanceState.getString("SAVE_FILENAME");
        }

        if ((StringUtils.isNotBlank(currentNumber)) &&
                (Session.isChatPrivate(currentNumber))) {
                getWindow().setFlags(8192, 8192);
        }

        timeoutOffLabel =  getResources().getString(StringResourceIds.Text_Off);
        timeout15SecondsLabel =  getResources().getString(StringResourceIds.Text_15_Seconds);
        timeout30SecondsLabel =  getResources().getString(StringResourceIds.Text_30_Seconds);
        duration60Label =  getResources().getString(StringResourceIds.Text_1_Minutes);
        duration300Label =  getResources().getString(StringResourceIds.Text_5_Minutes);
        duration600Label =  getResources().getString(StringResourceIds.Text_10_Minutes);
        duration1800Label =  getResources().getString(StringResourceIds.Text_30_Minutes);
        duration3600Label = getResources().getString(StringResourceIds.Text_1_Hour);
        timedMessageOffLabel = timeoutOffLabel;
        timedMessage1Label = timeout15SecondsLabel;
        timedMessage2Label = timeout30SecondsLabel;
        timedMessage3Label = duration60Label;
        timedMessage4Label = duration300Label;
        timedMessage5Label = duration600Label;
        timedMessage6Label = duration1800Label;
        timedMessage7Label = duration3600Label;

        setContentView(LayoutResources.messaging);

        View rootView = findViewById(android.R.id.content);
        CreateView(rootView);
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        undeliveredLabel = getResources().getString(StringResourceIds.Text_Undelivered);
        unitsLabel = getResources().getString(StringResourceIds.Text_Units);
        pleaseWaitLabel =  getResources().getString(StringResourceIds.Text_Please_Wait);
        messageOptionsLabel =  getResources().getString(StringResourceIds.Text_Message_Options);
        deleteLabel =  getResources().getString(StringResourceIds.Text_Delete);
        deleteMessagesLabel =  getResources().getString(StringResourceIds.Text_Delete_Messages);
        deleteAllMessagesLabel =  getResources().getString(StringResourceIds.Text_Delete_All_Messages);
        cancelLabel =  getResources().getString(StringResourceIds.Text_Cancel);
        copyTextLabel =  getResources().getString(StringResourceIds.Text_Copy_Text);
        noReplyText = getResources().getString(StringResourceIds.Text_No_Reply);
        imageLabel = getResources().getString(StringResourceIds.Text_Image);
        videoLabel = getResources().getString(StringResourceIds.Text_Video);
        errorNotFoundLabel =  getResources().getString(StringResourceIds.Error_Not_Found);

        selectPictureLabel = getResources().getString(StringResourceIds.Text_Select_Picture);
        selectVideoLabel = getResources().getString(StringResourceIds.Text_Select_Video);
        selectFileLabel = getResources().getString(StringResourceIds.Text_Select_File);
        screenshotTakenText = getResources().getString(StringResourceIds.Text_Screenshot_Taken);

        enableNotificationsLabel =  getResources().getString(StringResourceIds.Menu_Messaging_Enable_Notifications);
        disableNotificationsLabel =  getResources().getString(StringResourceIds.Menu_Messaging_Disable_Notifications);
        hideConversationKeywordLabel =  getResources().getString(StringResourceIds.Text_Hide_Conversation_Keyword);
        conversationShowLabel =  getResources().getString(StringResourceIds.Text_Conversation_Show);
        conversationHiddenLabel =  getResources().getString(StringResourceIds.Text_Conversation_Hidden);

        securityEnabledLabel = getResources().getString(StringResourceIds.Text_Security_Enabled);
        securityDisabledLabel = getResources().getString(StringResourceIds.Text_Security_Disabled);
        secureConversationLabel = getResources().getString(StringResourceIds.Text_Secure_Conversation);
        disableSecurityLabel = getResources().getString(StringResourceIds.Text_Disable_Security);
        disableSecurityConfirmLabel = getResources().getString(StringResourceIds.Text_Disable_Security_Confirm);
        enterPasswordLabel = getResources().getString(StringResourceIds.Text_Enter_Password);
        enterDisablePasswordLabel = getResources().getString(StringResourceIds.Text_Enter_Disable_Password);
        forwardLabel =  getResources().getString(StringResourceIds.Text_Forward);
        addContactLabel = getResources().getString(StringResourceIds.Menu_Add_Contact);
        showContactLabel = getResources().getString(StringResourceIds.Menu_Show_Contact);
        sendCreditToText = getResources().getString(StringResourceIds.Text_Send_Credit_To);
        creditTransferTitle = sendCreditToText;
        loudspeakerOnLabel = getResources().getString(StringResourceIds.Text_Turn_Loudspeaker_On);
        loudspeakerOffLabel = getResources().getString(StringResourceIds.Text_Turn_Loudspeaker_Off);
        smsHintText = getResources().getString(StringResourceIds.Text_Hint_SMS);

        colorWhite = getResources().getColor(ColorResources.White);
        colorLightBlue = getResources().getColor(ColorResources.LightBlue);
        colorLightGrey = getResources().getColor(ColorResources.LightGrey);
        colorSettingHeader = getResources().getColor(ColorResources.SettingHeader);
        colorTabConversations = getResources().getColor(ColorResources.TabConversations);
        colorBlack = getResources().getColor(ColorResources.Black);
        colorStatusGreen = getResources().getColor(ColorResources.StatusGreen);
        colorStatusGreenDark = getResources().getColor(ColorResources.StatusGreenDark);
        colorStatusGrey = getResources().getColor(ColorResources.StatusGrey);
        colorStatusGreyDark = getResources().getColor(ColorResources.StatusGreyDark);

        addContactAction = getResources().getString(StringResourceIds.Text_Add_To_Contacts);
        clearMessagesAction = getResources().getString(StringResourceIds.Text_Delete) + " " + getResources().getString(StringResourceIds.Text_Messages);

        contactFilterEditText.setTextSize(18F);
        contactFilterEditText.setHint("Type name or number");
        contactFilterEditText.setWidth(210);
        contactFilterEditText.setBackgroundResource(DrawableIds.edittext_activated);

        Intent intent = getIntent();

        // KEY_TO_RECORD in the intent starts a voice recording at once.
        int recordCallId = (intent != null) ? intent.getIntExtra("KEY_TO_RECORD", -1) : -1;
        if (-1 != recordCallId) {
            startCall(false);
        }

        // ViewContactActivity.shouldHideNumber, which this stands for, took the number not yet
        // set on a first open (null); isHiddenNumber throws on null.
        if (StringUtils.isNotEmpty(activeConversationId) || (currentNumber != null && DbMessageWithTtl.isHiddenNumber(currentNumber))) {
            contactNumberText.setVisibility(View.GONE);
        }

        instance.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        showMediaPanel(false);
        toggleStickerPanel(false);

        try {
            // A third of the screen width; any error keeps the previous value.
            float curChatBubbleWidth = MainActivity.getInstance().getScreenWidth() / 3f;
            if (curChatBubbleWidth > 0)
                chatBubbleWidth = (int) curChatBubbleWidth;
        } catch (Exception e)
        {
        }

        registerLayoutListener();
        registerScreenshotObserver();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        if (view.getId() == ViewIds.linearLayoutContactInfo) {
            String[] menuItems = {callAction, addContactAction, showContactAction, draftText2, clearMessagesAction};
            for (int i = 0; i< menuItems.length; ++i) {
                menu.add(0, i, i, menuItems[i]);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        refreshView();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the current instance releases the screenshot observer, so destroying an older activity
     * after a new one was created leaves the new one's observer in place.
     */
    @Override
    protected void onDestroy() {
        if (isLayoutReady) {
            contentGroup.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        releaseViews();
        if (instance == this) {
            releaseScreenshotObserver(getContentResolver());
        }
        super.onDestroy();

    }

    /**
     * Every key press clears the contact filter text before normal handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        contactFilter.setFilterText("");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onLoadFinished2(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Saves what onResume needs: the number in the intent as ARG_USEREXT, the draft and the chat's
     * unsent count. Also stops playback, restores normal audio mode on affected devices and stops
     * the screenshot folder watch.
     */
    @Override
    public void onPause() {
        isBusy = true;
        isFirstLaunch = true;
        String path = currentNumber;
        getIntent().putExtra("ARG_USEREXT", path);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (DeviceQuirks.needsUnmutedMic()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

        stopPlayback();
        draftText = messageInput.getText().toString();
        int unreadCount = countUnreadMessages();
        Session.updateChatUnsentMessages(conversationId, unreadCount, smsCheckBox.isChecked());
        if (conversationCursor != null && conversationCursor.isClosed()) {
            conversationCursor.close();
        }
        MainActivity.refreshConversations();
        if (fileObserver != null) {
            fileObserver.stopWatching();
            fileObserver = null;
        }

        releaseViews();

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Rebuilds the screen for currentNumber: restores it from ARG_USEREXT, repairs a private chat
     * without a key, shows only permitted features, normalizes the number, picks group or direct
     * chat and its avatar, sets audio and blocked state, clears notifications, runs the pending
     * action once and reloads messages.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (bodyRow.getVisibility() == View.VISIBLE) {
            loadDefaultStickers();
        }

        isBusy = false;
        // onPause stops the screenshot folder's watch; onCreate started the first
        if (fileObserver == null) {
            startScreenshotFileObserver();
        }

        if (StringUtils.isNotBlank(currentNumber)) {
            hasSecureSession = Session.isChatPrivate(currentNumber);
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

                // A private chat that has lost its key is reset and saved again, and a new key
                // exchange starts.
                if (hasSecureSession && Session.getSecureChatKey(currentNumber) == null) {
                    Session.resetSecureChat(currentNumber);
                    Session.updateChatPrivate(currentNumber, false, true);
                    Session.saveSecureChat(currentNumber);
                    startSecureMode();
                }
                hasSecureSession = Session.isChatPrivate(currentNumber);
                setAttached(true);

                // Only for phone-number chats with typing and seen enabled, outside SMS-only mode
                // and not blocked.
                if (!Session.smsOnlyMode && UserSettingsStore.getBoolean(SettingKey.SendTypingAndSeen) && !Session.isBlocked(currentNumber)) {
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

        // Text permission shows send; without it, SMS permission keeps the SMS button usable, and
        // without either the input row is hidden.
        if (CallSignaling.userAccount.isAllowed(MessageType.Text.getCode())) {
            sendButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.GONE);
            if (CallSignaling.userAccount.isAllowed(MessageType.Sms.getCode())) {

                smsCheckBox.setChecked(usesSms(currentNumber));
                attachImageButton.setEnabled(true);
            } else {
                attachmentRow.setVisibility(View.GONE);
            }
        }

        boolean isEmail = ViewContactActivity.isValidEmail(currentNumber);
        boolean isHiddenNumber = DbMessageWithTtl.isHiddenNumber(currentNumber);
        // The secure button needs the setting, the Encrypted permission, and a chat that is
        // neither e-mail nor a hidden-number group.
        if (UserSettingsStore.getBoolean(SettingKey.AllowSecureMessaging) && CallSignaling.userAccount.isAllowed(MessageType.Encrypted.getCode()) && !isEmail && !isHiddenNumber) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }


        if (!CallSignaling.userAccount.isAllowed(MessageType.VoiceMail.getCode())) {
            videoButton.setVisibility(View.GONE);
            attachmentVoicemailButton.setVisibility(View.GONE);
        }

        if (!(CallSignaling.userAccount.isAllowed(MessageType.Jpeg.getCode()) && CallSignaling.userAccount.isAllowed(MessageType.Png.getCode()))) {
            galleryOptionButton.setVisibility(View.GONE);
            attachmentGalleryButton.setVisibility(View.GONE);
        }

        if (!CallSignaling.userAccount.isAllowed(MessageType.Jpeg.getCode())) {
            audioButton.setVisibility(View.GONE);
            attachmentCameraButton.setVisibility(View.GONE);
        }

        if (!CallSignaling.userAccount.isAllowed(MessageType.Mp4.getCode())) {
            fileButton.setVisibility(View.GONE);
            cameraButton.setVisibility(View.GONE);
            attachmentVideoButton.setVisibility(View.GONE);
            attachmentVideoGalleryButton.setVisibility(View.GONE);
        }

        if (!(CallSignaling.userAccount.isAllowed(MessageType.FileName.getCode()) && CallSignaling.userAccount.isAllowed(MessageType.Binary.getCode()))) {
            fileButton2.setVisibility(View.GONE);
            attachmentSendFileButton.setVisibility(View.GONE);
        }


        if (!CallSignaling.userAccount.isAllowed(MessageType.GpsCoords.getCode())) {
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

        if (CallSignaling.userAccount.isAllowed(MessageType.Sticker.getCode())) {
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
        // run() executes UpdateRunnable on this thread before onResume continues; no new thread is
        // started.
        new Thread(new UpdateRunnable(this)).run();

        String backgroundPath = getConversationBackground(currentNumber);
        if (backgroundPath != null) {
            setBackgroundImage(backgroundPath);
        }

        if (CallSignaling.userAccount.isAllowed(MessageType.Sms.getCode())) {

            if (!DbMessageWithTtl.isHiddenNumber(currentNumber)) {
                selectionBar.setVisibility(View.GONE);
                smsCheckBox.setChecked(usesSms(currentNumber));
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

        if (StringUtils.isNotEmpty(draftText) && !draftText.equalsIgnoreCase(noReplyText)) {
            messageInput.setText(draftText);
        }

        if (UserSettingsStore.getBoolean(SettingKey.AllowSelfDestructMessaging)) {
            photoFrame.setVisibility(View.VISIBLE);
        } else {
            photoFrame.setVisibility(View.GONE);
        }

        // Converted to international form and then formatted, except for e-mail addresses.
        currentNumber = ViewContactActivity.isValidEmail(currentNumber) ? currentNumber : CallSignaling.callState.toInternationalNumber(currentNumber);
        currentNumber = ViewContactActivity.isValidEmail(currentNumber) ? currentNumber : CallSignaling.callState.formatNumber(currentNumber);
        updateLayout();
        if (DbMessageWithTtl.isHiddenNumber(currentNumber)) {
            isGroup = true;
            attachmentLayout.setVisibility(View.GONE);
            // activeContactId drops one leading 00, e.g. "00999123" gives "999123"; the group name
            // comes from the title view.
            activeContactId = currentNumber.startsWith("00") ? currentNumber.replaceAll("^00", "") : currentNumber;
            activeConversationId = contactNameText != null ? contactNameText.getText().toString() : "";
            if (isHiddenNumber && pendingContacts.isEmpty()) {
                loadGroupMembers(confirmButton, dateLabel);
            }
            long contactIdLong;

            String contactId = findContactId(MessagesActivity.this, currentNumber);

            try {
                contactIdLong = Long.parseLong(contactId);
            } catch (NumberFormatException e) {
                contactIdLong = -1;
                MediaStorage.logException(logTag, "Invalid Contact ID", e);
            }

            Bitmap contactPhoto = null;
            if (StringUtils.isNotEmpty(currentNumber)) {
                try {
                    Bitmap base = Session.loadContactPhoto(instance, Long.parseLong(Session.getContactIdFromNumber(currentNumber)));
                    contactPhoto = Session.createRoundedBitmap(base);
                } catch (Exception e) {
                    Session.logError(logTag, "Error loading contacts picture for " + Session.getContactIdFromNumber(currentNumber));
                }
            }
            // Fixed service prefixes are matched with and without the country code; exact matches
            // get the support avatar and the wider prefixes the app-user icon.
            int countryCode = UserSettingsStore.getInt(SettingKey.CountryCode);
            String supportNumber1 = "00" + countryCode + "5550167";
            String supportNumber2 = "00" + countryCode + "5550";
            String supportNumber3 = "+" + countryCode + "5550177";
            String supportNumber4 = "00" + countryCode + "5550177";
            // Customer service numbers get their own avatar, other service numbers the app user icon
            if (currentNumber.startsWith("005550167") || currentNumber.startsWith(supportNumber1) || currentNumber.equals("5550177") || currentNumber.equals("005550177") ||
                    currentNumber.equals("+5550177") || currentNumber.equals(supportNumber3) || currentNumber.equals(supportNumber4)) {

                if (supportAvatar == null) {
                    supportAvatar = BitmapFactory.decodeResource(getResources(), DrawableIds.customer_service_avatar);
                }

                setContactPhoto(supportAvatar);
            } else if (currentNumber.startsWith("005550") || currentNumber.startsWith(supportNumber2)) {

                if (appUserAvatar == null) {
                    appUserAvatar = Session.createRoundedBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.icon_app_user));
                }

                setContactPhoto(appUserAvatar);
            } else {
                if (contactPhoto == null) {
                    contactPhoto = Session.getContactPhoto(this, contactIdLong, true, true);
                }
                if (contactPhoto != null) {
                    setContactPhoto(contactPhoto);
                } else {
                    if (groupAvatar == null) {
                        groupAvatar = Session.createRoundedBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.default_group_avatar));
                    }

                    setContactPhoto(groupAvatar);
                }
            }

        } else {
            if (CallSignaling.userAccount.creditTransferSupported && CallSignaling.userAccount.isAllowed(MessageType.CreditTransfer.getCode()) && !Session.restrictedMode) {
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
                MediaStorage.logException(logTag, "Invalid Contact ID", e);
            }
            // Try to extract contact avatar picture...
            if (StringUtils.isNotEmpty(currentNumber)) {
                try {
                    // The number itself is tried as a photo id first, then the contact found by
                    // findContactId; without either an initials avatar is drawn.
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
                defaultAvatar = Session.createInitialsAvatar(contactNameText.getText().toString());
                setContactPhoto(defaultAvatar);
            }
        }

        audioManager = (AudioManager) Session.getContext().getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            if (DeviceQuirks.needsUnmutedMic()) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }

        updateLoudspeakerOption(audioManager.isSpeakerphoneOn());

        // A blocked contact gets a disabled composer with the no-reply text and the seen bar
        // instead of send; onResume does not restore a draft equal to that text.
        if (Session.isBlocked(currentNumber)) {
            composeLayout.setEnabled(false);
            sendButtonLayout.setVisibility(View.GONE);
            callMenuLayout.setVisibility(View.VISIBLE);
            messageInput.setEnabled(false);
            recipientInput.setEnabled(false);
            messageInput.setText(noReplyText);
            callScroller.setVisibility(View.GONE);
            contactNumberText.setVisibility(View.GONE);
        } else {
            sendButtonLayout.setVisibility(View.VISIBLE);
            callMenuLayout.setVisibility(View.GONE);
            messageInput.setEnabled(true);
            recipientInput.setEnabled(true);
        }

        try {
            CallNotifications.clearMessageCount(currentNumber.startsWith("00") ? currentNumber.replaceFirst("00", "") : currentNumber);
            CallNotifications.cancelNotificationsForUser(this, 20, BaseNotification.lastSixDigitsOf(currentNumber));
        } catch (IllegalArgumentException e) {
            MediaStorage.logException(logTag, "Unable to clear notifications.", e);
        }

        // handlePendingAction runs for every action except NONE and VOICEMAIL; takeActionType then
        // returns the action and resets it to MESSAGE.
        if (chatListener != ActionType.NONE && chatListener != ActionType.VOICEMAIL) {
            handlePendingAction();
        }

        switch (takeActionType()) {

            case MESSAGE:
                if (Session.smsOnlyMode && !ViewContactActivity.isValidEmail(currentNumber)) {
                    showSmsMode(false);
                } else {
                    resetComposer(true);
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
                        resetComposer(true);
                    }
                }
                break;
            case TAKE_PICTURE:
                captureImage();
                resetComposer(false);
                break;
            case TAKE_VIDEO:
                recordVideo();
                resetComposer(false);
                break;
            case GET_LOCATION:
                requestLocation(false);
                resetComposer(true);
                break;
            case SMS_INVITE:
                String smsInvite = Session.replaceAppName(getResources().getString(StringResourceIds.Text_SMSInvite)) + " "
                        + getResources().getString(StringResourceIds.Text_SMSInvite_Url);
                messageInput.setText(smsInvite);
                showEditMode();
                break;
            case SMS:
                showSmsMode(true);
                break;
            case SELECT_PICTURE:
                pickImageOrVideo();
                resetComposer(false);
                break;
            case SELECT_VIDEO:
                pickVideo();
                resetComposer(false);
                break;
            case SELECT_FILE:
                pickFile();
                resetComposer(false);
                break;
            case SHARED_FILE:
                String fileName = null;
                if (extras != null) {
                    if (extras.containsKey("ARG_FILENAME")) {
                        fileName = extras.getString("ARG_FILENAME");
                    }
                }
                // SHARED_FILE handles the file, then falls through so SMS-only mode still switches
                // to SMS.
                handleMediaSelection(getIntent(), fileName);
                resetComposer(false);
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
        boolean hasSeenTutorial = UserSettingsStore.getBoolean(SettingKey.HasSeenSecureMessagingTutorial);
        // The tutorial shows once, and only while both the secure button and the call button are
        // visible.
        if (showUserGuide && !hasSeenTutorial && saveButton.getVisibility() == View.VISIBLE && optionsButton.getVisibility() == View.VISIBLE)

        {
            MainActivity.instance.showTutorial();
            UserSettingsStore.setBoolean(SettingKey.HasSeenSecureMessagingTutorial, true);
        }

        // For a group whose member list is still empty, memberships are checked in the background;
        // currentNumber must be numeric here.
        if (isHiddenNumber && pendingContacts.isEmpty()) {
            long conversationId = Long.parseLong(currentNumber);
            GroupMembershipsCheckerTask gmct = new GroupMembershipsCheckerTask(MainActivity.getInstance(), conversationId, activeConversationId, true);
            gmct.executeSafely(new String[0]);
        }

        if (extras != null && extras.containsKey("POP_STICKERS")) {

            if (extras.getBoolean("POP_STICKERS")) {
                // POP_STICKERS opens the sticker panel after 1.5 s and is removed so it fires only
                // once.
                new Handler().postDelayed(new PerformClickRunnable(this), 1500);
            }

            getIntent().removeExtra("POP_STICKERS");
        }

        if (highBandwidthPanel.getVisibility() == View.VISIBLE && UserSettingsStore.getBoolean(SettingKey.AllowHighBandWidthContentOnMobileData)) {
            showHighBandwidthContent(true);

        }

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
        state.putString("EXTRA_CONTACT_USEREXT", currentNumber);
        state.putString("SAVE_FILENAME", pendingMessageText);
        super.onSaveInstanceState(state);
    }


    /**
     * While a voicemail plays, a proximity value of 0 (something near) hides the conversation and
     * goes full screen; any other state shows it. The device-quirk path always shows it.
     */
    @Override
    public void onSensorChanged(final SensorEvent event) {
        try {
            if(DeviceQuirks.usesSghM919Path()) {
                setScreenOverlay(true);
            } else {
                final boolean isProximitySensorActive
                        = proximitySensorHelper != null && proximitySensorHelper.isPlaying();

                if (!isProximitySensorActive) {
                    setScreenOverlay(true);
                } else if (event.values[0] == 0) {
                    setScreenOverlay(false);
                } else {
                    setScreenOverlay(true);
                }
            }
        } catch (Exception e) {
            MediaStorage.logException(logTag, "Proximity Sensor Error.", e);
        }
    }

    /**
     * true shows the messages and leaves full screen; false hides them as INVISIBLE, keeping their
     * layout space, and goes full screen.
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


    /**
     * A private chat that is finishing drops its adapter.
     */
    @Override
    public void onStop() {

        refreshState();
        if (hasSecureSession && isFinishing()) {
            messageList.setAdapter(null);
        }
        super.onStop();
    }


    /**
     * Leaves search mode once more than one second has passed since it started; outside search
     * mode it does nothing.
     */
    protected void checkInactivity() {
        long timeNow = System.currentTimeMillis();
        long elapsedTime = timeNow - lastTapTime;
        if (idleTimeoutEnabled && elapsedTime > 1000) {
            setSearchMode(false);
        }
    }
    
    /**
     * Flips a per-number setting named "NotificationsEnabled" plus the number, e.g.
     * "NotificationsEnabled00123".
     */
    protected void toggleNotifications()
    {
        String notificationsEnabledKey = "NotificationsEnabled" + currentNumber;
        boolean notificationsEnabled = !UserSettingsStore.getBooleanByName(notificationsEnabledKey);
        UserSettingsStore.setBooleanByName(notificationsEnabledKey, notificationsEnabled);
        updateNotificationsOption(notificationsEnabled);
    }

    protected void showEditMode()
    {
        showSmsMode(true);
        attachImageButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
        if(!messageInput.hasFocus())
        {
            showKeyboard();
            messageInput.requestFocus();
        }
    }

    /**
     * Opens the options menu and shows only the entries that fit the chat kind: special number,
     * e-mail, hidden-number group, or normal contact. Private chats then lose export, and
     * connected sessions lose several more entries; finally the notification option and group menu
     * are refreshed.
     */
    protected void refreshVisibility()
    {
        scrollView.setVisibility(View.VISIBLE);
        editSubjectDividerLayout.setVisibility(View.GONE);

        if(Session.isSpecialNumber(currentNumber))
        {
            centerPanel.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            extraRow1.setVisibility(View.GONE);
            addContactOptionLayout.setVisibility(View.GONE);
            joinLayout.setVisibility(View.GONE);
            callOptionLayout.setVisibility(View.GONE);
            conferenceButton.setVisibility(View.GONE);
            attachmentLayout.setVisibility(View.GONE);
            contactBarLayout.setVisibility(View.VISIBLE);
            exportConversationOptionLayout.setVisibility(View.GONE);
        }
        else if(ViewContactActivity.isValidEmail(currentNumber))
        {
            centerPanel.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            extraRow1.setVisibility(View.GONE);
            
            addContactOptionLayout.setVisibility(View.GONE);
            joinLayout.setVisibility(View.GONE);
            callOptionLayout.setVisibility(View.GONE);
            conferenceButton.setVisibility(View.GONE);
            attachmentLayout.setVisibility(View.GONE);
            editSubjectDividerLayout.setVisibility(View.VISIBLE);
            contactBarLayout.setVisibility(View.GONE);
            exportConversationOptionLayout.setVisibility(View.VISIBLE);
        }        
        else if(DbMessageWithTtl.isHiddenNumber(currentNumber))
        {
            String permissionsStr = "";
            permissionsStr = Session.getGroupPermissions(activeConversationId);
            if(StringUtils.isNotEmpty(permissionsStr))
            {
                Map<Long,Integer> permissions = GroupRequestType.parsePermissions(permissionsStr);
                if(permissions != null)
                {
                    try
                    {
                        // The user's own extension joins the virtual-SIM list; the first address
                        // with non-admin rights shows the group picture option.
                        List<String> addresses = UserAccount.getVirtualSimPrefixes();
                        //add my extension
                        String extension = String.valueOf(UserSettingsStore.getLong(SettingKey.UserExt));
                        addresses.add(extension);
                        
                        for(String address : addresses)
                        {
                            try
                            {
                                int flags = permissions.get(Long.valueOf(address));
                                if(CapabilityFlags.hasNonAdminFlags(flags))
                                {                            
                                    bottomPanel.setVisibility(View.VISIBLE);
                                    break;
                                }
                                else
                                {
                                    bottomPanel.setVisibility(View.GONE);
                                }
                            }
                            catch(Exception ex)
                            {
                                bottomPanel.setVisibility(View.GONE);
                            }
                        }
    
                    }
                    catch(Exception e)
                    {
                        bottomPanel.setVisibility(View.GONE);
                    }
                }
            }
            exportConversationOptionLayout.setVisibility(View.VISIBLE);
            centerPanel.setVisibility(View.VISIBLE);
            if(UserSettingsStore.getBoolean(SettingKey.ConferencingEnabled))
            {
                callOptionLayout.setVisibility(View.GONE);
                conferenceButton.setVisibility(View.VISIBLE);                
            }
            else
            {
                callOptionLayout.setVisibility(View.GONE);
                conferenceButton.setVisibility(View.GONE);                
            }            
        }
        else
        {
            centerPanel.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            callOptionLayout.setVisibility(View.GONE);
            conferenceButton.setVisibility(View.VISIBLE);
            contactBarLayout.setVisibility(View.VISIBLE);
            exportConversationOptionLayout.setVisibility(View.VISIBLE);

            // A phone contact gets the show-contact entry (joinLayout), any other number the
            // add-contact entry.
            if(Session.hasPhoneContact(instance, currentNumber))
            {
                addContactOptionLayout.setVisibility(View.GONE);
                joinLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                addContactOptionLayout.setVisibility(View.VISIBLE);
                joinLayout.setVisibility(View.GONE);
            }
        }

        if(hasSecureSession)
        {
            exportConversationOptionLayout.setVisibility(View.GONE);
        }
        
        if(Session.isConnected)
        {
            extraRow1.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            attachmentLayout.setVisibility(View.GONE);
            contactBarLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            contactNameView.setVisibility(View.GONE);
        }
        String notificationsEnabledKey = "NotificationsEnabled" + currentNumber;
        updateNotificationsOption(UserSettingsStore.getBooleanByName(notificationsEnabledKey));        
        updateLayout();
    }

    /**
     * An empty number means the new-message screen with the recipient picker; otherwise the
     * options layout is refreshed.
     */
    public void refreshView()
    {
        if(isComposeMode())
        {
            refreshComposeView();
        }
        else
        {
            refreshVisibility();
        }
    }

    /**
     * Shows length and parts, e.g. 170 plain characters give "170 (2)".
     */
    public void updateCharCount()
    {
        String messageInputText = messageInput.getText().toString();
        String counterString = messageInputText.length() + " (" + SmsManager.getDefault().divideMessage(messageInputText).size() + ")";
        charCountText.setText(counterString );
    }

    // SMS to this contact was refused by the account (banned from virtual SMS); set by sendTextMessage.
    protected static boolean smsBlocked = false;

    public static void refreshMessages() {
        // The first load builds the adapter; later ones swap its cursor.
        if (messageSender == null) {
            loadConversation(conversationId2, UpdateSource.Updating_From_Within_Conversation);
        } else {
            refreshConversationView();
        }
    }

    protected static void loadMessages(String number) {
        if (number == null) {
            return;
        }
        currentNumber = number;
        loadConversation(conversationId2, UpdateSource.Updating_From_Within_Conversation);
    }

    protected static boolean isVoicemailPlaying() {
        return voicemailPlayer != null && voicemailPlayer.isPlaying();
    }

    protected static void showSecureState() {
        secureConversationButton.setVisibility(View.VISIBLE);
        updateSendButtonStyle();
    }

    protected static void showInsecureState() {
        secureConversationButton.setVisibility(View.GONE);
        updateSendButtonStyle();
    }

    protected static void setSmsBlocked(boolean blocked) {
        smsBlocked = blocked;
        if (blocked) {
            smsCheckBox.setChecked(false);
        }
    }

    /**
     * Sending is refused only while SMS is blocked and the box is ticked again.
     */
    protected static boolean isSendBlocked() {
        return smsBlocked && smsCheckBox.isChecked();
    }

    // The user's own extension, the sender of group and virtual-SMS messages.
    protected static String getUserNumber() {
        return String.valueOf(UserSettingsStore.getLong(SettingKey.UserExt));
    }

    protected static void resetComposer() {
        resetComposer(false);
    }

    protected boolean hasOpenPanel() {
        return emojiPanel.getVisibility() == View.VISIBLE || attachmentMenuLayout.getVisibility() == View.VISIBLE
                || attachmentBar.getVisibility() == View.VISIBLE || blockPanel.getVisibility() == View.VISIBLE;
    }

    protected void hidePanels() {
        emojiPanel.setVisibility(View.GONE);
        attachmentMenuLayout.setVisibility(View.GONE);
        attachmentBar.setVisibility(View.GONE);
    }

    protected void releaseViews() {
        setAttached(false);
    }

    protected void updateLayout() {
        setGroupMenuVisible(isGroup);
    }

    protected boolean isComposeMode() {
        return StringUtils.isEmpty(currentNumber);
    }

    protected void refreshComposeView() {
        contactFilter.setVisibility(View.VISIBLE);
        contactRow.setVisibility(View.GONE);
        contactNameText.setVisibility(View.GONE);
    }

    protected boolean hasPendingRefresh() {
        return isLoading;
    }

    /**
     * Any preview or attachment tag counts as pending; fileNameText must be bound.
     */
    protected boolean isAttachmentPending() {
        return (imagePreview != null && imagePreview.getTag() != null)
                || (videoPreview != null && videoPreview.getTag() != null)
                || (filePreview != null && filePreview.getTag() != null)
                || fileNameText.getTag() != null;
    }

    protected void showAttachmentPending() {
        hideKeyboard();
        refreshAttachments();
    }

    /**
     * Send shows while there is an attachment or text, and hides otherwise.
     */
    protected void refreshAttachments() {
        if (isAttachmentPending() || hasMessageInput()) {
            sendButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.GONE);
        }
    }

    protected void requestLocation(boolean retry) {
        new ResendMessageTask(this, this, retry).executeSafely(new String[0]);
    }

    /**
     * true shows the GIF grid in place of the enable panel.
     */
    protected void showHighBandwidthContent(boolean show) {
        highBandwidthPanel.setVisibility(show ? View.GONE : View.VISIBLE);
        gifsSwipeRefresh.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void setupBottomOptions() {
        updateLoudspeakerOption(audioManager != null && audioManager.isSpeakerphoneOn());
        updateNotificationsOption(UserSettingsStore.getBooleanByName("NotificationsEnabled" + currentNumber));
    }

    /**
     * The window title follows the conversation name in contactNameText.
     */
    protected void updateActionBar() {
        setTitle(contactNameText.getText());
    }

    protected void handlePendingAction() {
        hidePanels();
        hideContactFilter();
    }

    /**
     * Shows the options menu when it is hidden and hides it otherwise.
     */
    protected void toggleMenu() {
        if (messagingOptionsScrollView.getVisibility() == View.VISIBLE) {
            dismissPopupMenu();
        } else {
            messagingOptionsScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the options menu; each option's listener calls this once it has acted.
     */
    public static void dismissPopupMenu() {
        if (messagingOptionsScrollView != null) {
            messagingOptionsScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the row of attachment buttons.
     */
    public static void setAttachmentState(boolean show) {
        if (attachmentsLayout != null) {
            attachmentsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Closes the attachment bar once one of its actions has been chosen.
     */
    protected void showAddContact() {
        showTagPanel(false);
    }

    /**
     * The send button is enabled only while there is text to send and a recipient to send it to.
     */
    public static void updateInputState() {
        if (sendButtonLayout != null && messageInput != null) {
            sendButtonLayout.setEnabled(StringUtils.isNotEmpty(messageInput.getText().toString())
                    && StringUtils.isNotEmpty(currentNumber) && !currentNumber.equalsIgnoreCase("00"));
        }
    }

    /**
     * Shows or hides the "typing" line under the contact's name.
     */
    public static void updateTypingIndicator(boolean typing) {
        if (typingText != null) {
            typingText.setVisibility(typing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Whether the next acknowledgement for the open conversation reports typing; MessageProcessor
     * alternates it with the seen acknowledgement.
     */
    public static boolean isTypingActive() {
        return typingActive;
    }

    public static void setTypingActive(boolean active) {
        typingActive = active;
    }

    /**
     * Sends a key press (down, then up) to the activity as if it came from the keyboard.
     */
    public static void dispatchKeyCode(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Drops the picked image, video and file so nothing is attached to the next message.
     */
    public static void resetAttachments() {
        if (instance != null) {
            instance.clearImagePreview();
            instance.clearVideoPreview();
            instance.clearFilePreview();
        }
        // fileNameText is cleared even without an activity, so it must have been bound earlier.
        fileNameText.setTag(null);
        fileNameText.setVisibility(View.GONE);
    }

    /**
     * Enables or disables typing, as onResume does for a blocked contact.
     */
    public static void setComposeEnabled(boolean enabled) {
        composeLayout.setEnabled(enabled);
        messageInput.setEnabled(enabled);
        recipientInput.setEnabled(enabled);
    }

    /**
     * The button that switches the composer to SMS.
     */
    public ImageButton getInputButton() {
        return typeSmsButton;
    }

    /**
     * A tap on a message row closes the keyboard and the options menu.
     */
    public static void onMessageButtonClicked() {
        hideKeyboard();
        dismissPopupMenu();
    }

    /**
     * Puts the cursor in the message box and opens the keyboard.
     */
    public void reply() {
        messageInput.requestFocus();
        showKeyboard();
    }

    /**
     * Deletes the message with this message id and reloads the list.
     */
    public static void deleteMessage(String messageId) {
        // messageId must be numeric; parseLong throws otherwise.
        Session.deleteMessageByMessageId(Long.parseLong(messageId));
        refreshMessages();
    }

    /**
     * True when both dates fall on the same calendar day in the default time zone.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        Calendar first = Calendar.getInstance();
        first.setTime(date1);
        Calendar second = Calendar.getInstance();
        second.setTime(date2);
        return first.get(Calendar.ERA) == second.get(Calendar.ERA)
                && first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Called after a group member was promoted, demoted or removed: the member list is read
     * again from the stored group permissions.
     */
    public static void setMembersChanged(boolean changed) {
        if (changed && instance != null) {
            instance.loadGroupMembers(confirmButton, dateLabel);
        }
    }

    // Set by NodeRequest when a node request starts.
    protected static volatile boolean networkBusy;

    public static void setNetworkBusy(boolean busy) {
        networkBusy = busy;
    }
}
