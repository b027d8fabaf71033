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

import com.peltadex.android.horizoncalllibrary.CallState;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringHelper;
import com.peltadex.android.horizoncalllibrary.async.BackgroundTask;
import com.peltadex.android.horizoncalllibrary.cloud.CloudClient;
import com.peltadex.android.horizoncalllibrary.dialogs.WaitDialog;
import com.peltadex.android.horizoncalllibrary.items.ChatItem;
import com.peltadex.android.horizoncalllibrary.items.ChatMessage;
import com.peltadex.android.horizoncalllibrary.items.GroupChatMessage;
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
    protected static Button attachButton2;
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
    protected static ImageButton sendButton;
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
    protected static AudioManager audioManager;

    public static String activeContactId;
    public static String activeConversationId;
    protected static String label43;
    protected static String label44;
    protected static MessageAdapter messageAdapter;
    protected static DisplayHelper displayHelper;
    protected static ContactAdapter contactAdapter;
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

    protected static Cursor conversationCursor;

    private static CloudClient cloudClient;

    private static Future<Void> compressionTask;

    private static String cachedText;
    public static FileObserver fileObserver;
    protected static CallState callState;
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

    protected static ChatDatabaseHelper chatSession;

    protected static String conversationId2;

    protected static ActionType actionType;

    protected static String callAction;

    protected static String addContactAction;
    protected static String showContactAction;
    protected static String searchAction;
    protected static String loudspeakerAction;
    protected static String setBackgroundAction;

    protected static String clearMessagesAction;

    public static boolean isGroup;

    protected static long lastTimestamp;

    protected static int sortOrder;
    private static boolean isFirstLoad;
    protected static String currentNumber;

    public static long messageCode;

    protected static ChatDatabaseHelper dbHelper;
    protected static SQLiteDatabase database;
    public static int selectedIndex;
    public static int selectedGroupIndex;
    protected static PendingAction pendingAction;

    protected static long lastEventTime;

    protected static String messageKey;

    protected static boolean isScrollEnabled;
    protected static boolean hasSecureSession;

    protected static boolean isComposing;
    public static long selectedMessageId;
    protected static boolean isLoading;
    protected static int loadedCount;
    static int batchSize;

    static String pendingText;
    static boolean autoScroll;

    protected static final String screenshotsPicturesDir;
    protected static final String screenshotsDcimDir;
    protected static final Handler mainHandler;
    public static final Handler updateHandler;
    public static final Handler refreshHandler;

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

    private boolean isAttached = false;

    protected float minRotation = 0F;

    protected float maxRotation = 1800F;

    protected long animDuration = 1000L;

    /**
     * Spins about the view centre from 0 to 1800 degrees, which is five full turns, over the 1000
     * ms set in animDuration.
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

    protected long lastTapTime = 0;

    int selectedPosition = -1;

    WaitDialog waitDialog = null;

    String selectedNumber = null;
    final Handler uiHandler = new UiHandler(this, Looper.getMainLooper());
    final Handler statusHandler = new StatusHandler(this, Looper.getMainLooper());
    protected String searchText = "";
    DialogInterface.OnClickListener dialogClickListener = new DialogClickListener(this);
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new LayoutListener(this);
    private boolean isLayoutDone = false;

    static {
        bLetter = "B";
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
        // Messages are loaded in batches of up to 300 rows.
        batchSize = 300;
        pendingText = "";
        autoScroll = true;
        // Both common screenshot folders, under Pictures and under DCIM, are listed because
        // devices save screenshots to either one.
        screenshotsPicturesDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES
                + File.separator + "Screenshots" + File.separator;
        screenshotsDcimDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator
                + "Screenshots" + File.separator;
        // All three handlers are bound to the main looper, so their messages run on the UI thread
        // and may touch views.
        mainHandler = new FilterHandler(Looper.getMainLooper());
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
                // The filter text is captured now and handled by mainHandler after 333 ms. Earlier
                // pending 30001 messages are removed first, so fast typing runs the filter only
                // once, after the user pauses.
                Message msg = Message.obtain(mainHandler, 30001, filterEditText.getText().toString());
                mainHandler.removeMessages(30001);
                mainHandler.sendMessageDelayed(msg, 333L);
            }
        } catch (RuntimeException e) {
            // View access from a non-UI thread surfaces here as a RuntimeException; it is logged
            // and swallowed so the caller never sees it.
            Session.logException(logTag, "Tried to filter the text and alter the view on a non-UI thread!", e);
        } catch (Exception e) {
            Session.logException(logTag, "Not the exception I was looking for...", e);
        }
    }

    public static void reloadMessages() {
        loadMessages(currentNumber);
    }

    public static void sendMessage() {

        // With no current conversation there is no recipient, so nothing is sent.
        String contactId = currentNumber;

        if (contactId == null)
            return;

        int type = 1;
        boolean isSeen = true;
        // This sends a TypingOrSeen control item with empty text, not user content; it is marked
        // seen and goes through MessageListTask with silent mode turned off.
        byte messageType = MessageType.TypingOrSeen.getCode();
        String dateTime = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
        ChatItem item =
                new ChatMessage(contactId, type,
                        "", messageType, dateTime,
                        5, isSeen, "", "",
                        IdGenerator.nextId(), 0L, false, null, timedMessageSeconds
                );

        // MessageListTask receives the static instance, so this assumes the activity has been
        // created.
        MessageListTask task = new MessageListTask(instance, 0L, item, item.getMessageId(), true, 0);
        task.setSilent(false);
        task.executeSafely(new Void[0]);

    }

    public static void updateNewItemBadges() {

        MainActivity.UpdateNewItemBadges(contactsBadge);
        MainActivity.UpdateNewItemBadges(contactsCount);
        MainActivity.UpdateNewItemBadges(callsBadge);
        MainActivity.UpdateNewItemBadges(callsCount);
        MainActivity.UpdateNewItemBadges(menuBadgeNewImage);
        MainActivity.UpdateNewItemBadges(menuBadgeText);

    }

    protected static long saveVoiceMail(long messageCode, String messageText) {
        int type = 1;

        String dateTime = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());

        ChatMessage item;
        byte messageType = MessageType.VoiceMail.getCode();

        // Group voice mails are stored unseen and one-to-one ones as seen; apart from this the two
        // records are built the same way.
        item = isGroup
                ? new GroupChatMessage(currentNumber, type,
                "", messageType, dateTime,
                5, false, messageText, "",
                IdGenerator.nextId(), 0L, false, null, timedMessageSeconds)
                : new ChatMessage(currentNumber, type,
                "", messageType, dateTime,
                5, true, messageText, "",
                IdGenerator.nextId(), 0L, false, null, timedMessageSeconds);

        // The message with the given code is deleted before the voice-mail record is saved, so the
        // new entry takes its place; if saving fails, the old message is already gone.
        Session.deleteMessageById(messageCode);
        return Session.saveMessageToContact(item, hasSecureSession);

    }

    public static String formatTimestamp(long date, Date dateObj) {

        String dateStr = String.valueOf(date);

        // The value is read as decimal digits yyMMddHHmmss, so it must have exactly twelve digits;
        // for example 240315093007 gives year "24", month "03", day "15", 09:30:07. A shorter
        // value throws StringIndexOutOfBoundsException, and a leading zero in the year is lost by
        // String.valueOf, which shifts every field.
        String hours = dateStr.substring(6, 8);
        String min = dateStr.substring(8, 10);
        String sec = dateStr.substring(10, 12);

        String month = dateStr.substring(2, 4);
        String day = dateStr.substring(4, 6);
        String year = dateStr.substring(0, 2);

        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        // Month "00" or above "12" indexes outside the months array and throws; the shortened name
        // is computed but not used in the returned text.
        String shortMonth = months[Integer.valueOf(month) - 1];

        if (shortMonth.length() > 3) {
            shortMonth = shortMonth.substring(0, 3);
        }

        // Time parts are joined with "-" rather than ":" so the string matches the "yyyy-MM-dd
        // HH-mm-ss" pattern parsed in formatDateRange; the "20" prefix assumes a year in the
        // 2000s.
        String dateValue = "20" + year +
                "-" + month +
                "-" + day +
                " " + hours +
                "-" + min +
                "-" + sec;

        // The same string is passed as both start and end, so isFarApart compares a date with
        // itself and normally adds no bracketed second time.
        return formatDateRange(dateValue, dateValue, dateObj);
    }

    protected static String findContactId(Activity instance, String number) {
        String queryNumber = number;

        // A leading international "00" prefix is rewritten to "+" so the phone lookup matches
        // numbers stored in E.164 form; for example "0044123" becomes "+44123".
        if (queryNumber.startsWith("00")) {
            queryNumber = "+" + queryNumber.substring(2);
        }

        // -1 marks "not found"; it is returned as the string "-1" when neither lookup matches.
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
            // Each cursor is closed in a finally block so it is released even if reading the _ID
            // column throws.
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

        // Only the first matching row is used; with several matching contacts the others are
        // ignored.
        return "" + contactIdVal;

    }

    public static String formatDateRange(String date, String timestamp, Date dateObj) {

        String dateText;
        TimeZone tz = TimeZone.getDefault();
        // The two shared static formats are given the current default zone on every call, so a
        // zone change on the device is picked up; being shared and mutable, they are not safe to
        // use from several threads at once.
        timeFormat.setTimeZone(tz);
        shortDateFormat.setTimeZone(tz);

        try {

            // Callers may pass either ":" or "-" between time fields; both are normalised to "-"
            // before parsing.
            date = date.replace(":", "-");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
            Date startDate = sdf.parse(date);
            // dateObj is an out parameter: the caller's Date is overwritten with the parsed
            // instant, and it is left untouched when parsing fails.
            dateObj.setTime(startDate.getTime());
            long dateTime = startDate.getTime();

            int flags2;

            // Older messages show date and abbreviated month as well as time; recent ones show
            // only the time.
            if (!isRecent(startDate)) {
                flags2 = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
            } else {
                flags2 = DateUtils.FORMAT_SHOW_TIME;
            }

            String timeText = "";

            if (StringHelper.isNotEmpty(timestamp)) {
                timestamp = timestamp.replace(":", "-");
                sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
                Date endDate = sdf.parse(timestamp);
                long endTime = endDate.getTime();

                if (isFarApart(startDate, endDate)) {
                    // The zone offset is added before formatting, so the parsed wall-clock value
                    // is shifted by the local offset; this assumes the stored text is UTC, in line
                    // with formatUtcTimestamp used when messages are saved.
                    endTime = endTime +
                            TimeZone.getDefault().getOffset(endTime);
                    timeText = " (" +
                            android.text.format.DateUtils.formatDateTime(instance, endTime,
                                    flags2) + " )";
                }

            }

            dateTime = dateTime +
                    TimeZone.getDefault().getOffset(dateTime);
            // formatDateTime uses instance as its Context, so this method needs the activity to
            // exist.
            dateText = android.text.format.DateUtils.formatDateTime(instance, dateTime, flags2) + timeText;

        } catch (Exception e) {
            // On any parse or formatting failure the normalised input string is returned as is,
            // with ":" already turned to "-".
            dateText = date;
            Session.logError(logTag, "Bad Date");
        }

        return dateText;
    }

    public static void finishActivity() {
        // Throws NullPointerException if no activity instance has been set.
        instance.finish();
    }

}
