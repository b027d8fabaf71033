/*
 * Besides the start-up flow the class comment gives, the class keeps the app's shared UI state in
 * statics: the tab host, the current screen code, pending call details and dialog texts. Its
 * static entry points fall back to the running main screen when no activity is passed, so most of
 * them need onCreate to have run. Tabs are laid out from TabOrder positions and switch by
 * replacing the fragment in the shared tab content. Calls pass through interceptCall,
 * handleSpecialNumber and the country code check before a call or advert screen starts, and alerts
 * and licence dialogs hop onto the UI thread so that background code can raise them.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.peltadex.android.horizoncalllibrary.ActivityHandler;
import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.asynctask.RegistrationTask;
import com.peltadex.android.horizoncalllibrary.notification.CallNotifications;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.statistics.StatisticsManager;
import com.peltadex.android.horizoncalllibrary.support.ActionType;
import com.peltadex.android.horizoncalllibrary.support.CrashReporter;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.support.TabOrder;

import java.io.File;

/**
 * The launcher and hub. On create it hands the application context to Session, loads the texts,
 * starts CallManager and then shows, in this order: the welcome screen until it has been seen,
 * registration until the app is configured, the mining home in the mining flavour, or the tab
 * host (recents, contacts, conversations, browser, settings in TabOrder). The statics are what
 * the other screens call to reach the main screen, its tabs, its messages and its call gates.
 */
public class MainActivity extends HorizonActivity {

	{
		// An instance initializer: it runs on every construction, after HorizonActivity's
		// constructor and before onCreate, so the type code is set for the screen's whole life.
		activityType = "M";
	}

	public static final String logTag = MainActivity.class.getName();

	/** The running main screen; null until the first onCreate. */
	public static MainActivity instance;

	public static final Class<MainActivity> mainClass = MainActivity.class;

	/**
	 * Set by setupTabs and null until then; the tab helpers below check for null before touching
	 * it.
	 */
	public static TabHost tabHost;
	public static ContactsListAdapter contactsAdapter;
	/**
	 * Holds a screen code (see selectScreen), not a tab position; its start value 0 lies outside
	 * the 7 to 11 codes until selectScreen first runs.
	 */
	public static int CurrentNavTab = 0;
	/**
	 * The recents tab's indicator view, kept by setupTabs, which puts the keypad touch and
	 * long-click listeners on it.
	 */
	public static View history_button;
	public static ListView conversationsView;
	public static View conversationsEmptyView;

	/** Any message shows the top-up prompt on the handler's activity, or on the main screen. */
	public static final ActivityHandler topUpHandler = new TopUpPromptHandler(Looper.getMainLooper());
	/**
	 * A separate TopUpPromptHandler, so its activity field is set independently of topUpHandler's.
	 */
	public static final ActivityHandler creditHandler = new TopUpPromptHandler(Looper.getMainLooper());
	/**
	 * uiHandler and mainHandler are the very same object as topUpHandler, so setting activity
	 * through any of the three names sets it for all.
	 */
	public static final ActivityHandler uiHandler = topUpHandler;
	public static final ActivityHandler mainHandler = topUpHandler;
	/** The node answered -26: the account is in use on another device. */
	public static final Handler errorHandler = new AccountInUseHandler(Looper.getMainLooper());

	// Texts the dialogs and labels of other screens show.
	public static String exitButtonText = "Exit";
	public static String confirmButtonText = "OK";
	public static String infoButtonText = "OK";
	public static String openButtonText = "Open";
	/**
	 * initialize overwrites noConnectionMessage, confirmButtonText and infoButtonText from the
	 * resources; the other texts keep these defaults unless another screen assigns them.
	 */
	public static String noConnectionMessage = "No connection.";
	public static String notConnectedAlert = "You are not connected. Please check your network connection.";
	public static String countryLabelDefault = "Country code";
	public static String countryLabel1 = "Country code (1)";
	public static String dialogTitle = "Exit";
	public static String dialogMessage = "Do you want to exit?";
	public static String dialpadDialogTitle = "Clear number";
	public static String dialpadDialogMessage = "Do you want to clear the number?";
	public static String recentsDialogTitle = "Clear recents";
	public static String recentsDialogMessage = "Do you want to delete all recent calls?";
	public static String clearRecentsMessage = "Do you want to delete all recent calls?";
	public static String deleteRecordingsMessage = "Do you want to delete all call recordings?";
	public static String showKeypadLabel = "Show keypad";
	public static String hideKeypadLabel = "Hide keypad";
	public static String keyboardVisible = "Keyboard";
	public static String actionHandler = "Action";
	public static String externalScheme = "external:";
	public static String externalUrlPrefix = "market:";

	/** The screen code that launchScreen and openScreen start from: the recents tab. */
	public static final int homeScreen = 7;
	/**
	 * A compile-time alias of homeScreen, so both codes open the same tab through launchScreen.
	 */
	public static final int defaultScreen = homeScreen;

	public static final int REQUEST_LOGIN = 4001;
	/**
	 * Passed by requestContactsPermission, so the permission answer can be told apart in
	 * onRequestPermissionsResult.
	 */
	public static final int REQUEST_CONTACTS = 4002;
	public static final int licenceDialogId = 561;
	/**
	 * Filled with 20 random bytes by the first checkLicence of the process and reused by the later
	 * ones.
	 */
	public static byte[] licenceSalt;
	/** The Play public key of the app: not part of this source, so no check can pass. */
	protected static final String licenceKey = "";

	public static boolean voucherTopUpOnly = false;
	public static boolean extraTopUpOptionsEnabled = false;

	// Dialpad tones and icons
	public static final int TONE_0 = ToneGenerator.TONE_DTMF_0;
	public static final int TONE_1 = ToneGenerator.TONE_DTMF_1;
	public static final int TONE_2 = ToneGenerator.TONE_DTMF_2;
	public static final int TONE_3 = ToneGenerator.TONE_DTMF_3;
	public static final int TONE_4 = ToneGenerator.TONE_DTMF_4;
	public static final int TONE_5 = ToneGenerator.TONE_DTMF_5;
	public static final int TONE_6 = ToneGenerator.TONE_DTMF_6;
	public static final int TONE_7 = ToneGenerator.TONE_DTMF_7;
	public static final int TONE_8 = ToneGenerator.TONE_DTMF_8;
	public static final int TONE_9 = ToneGenerator.TONE_DTMF_9;
	public static final int TONE_STAR = ToneGenerator.TONE_DTMF_S;
	public static final int TONE_HASH = ToneGenerator.TONE_DTMF_P;
	public static final int TONE_CLEAR = ToneGenerator.TONE_PROP_NACK;
	public static final int deleteKeyFeedback = ToneGenerator.TONE_PROP_BEEP;
	/**
	 * Each key sounds for this many milliseconds, and startTone stops the tone by itself
	 * afterwards.
	 */
	protected static final int TONE_LENGTH_MS = 150;
	/**
	 * Created on the first key press and shared by all keys; it stays null while creation fails,
	 * so every press tries again.
	 */
	protected static ToneGenerator toneGenerator;

	/**
	 * Mirrors the last keypad toggle: false after setToggleOn, true after setToggleOff.
	 */
	public static boolean dialpadHidden = false;
	// The recents tab icon: the dialpad, or the arrow that expands or minimises the keypad. The
	// colours tell the three states apart.
	public static Drawable defaultDialpadIcon = new ColorDrawable(0xFF2E7D32);
	public static Drawable expandDialpadIcon = new ColorDrawable(0xFF1565C0);
	public static Drawable minimizeDialpadIcon = new ColorDrawable(0xFFC62828);
	/**
	 * Takes the same drawable object as defaultDialpadIcon at class load; a later reassignment of
	 * defaultDialpadIcon leaves this one unchanged.
	 */
	public static final Drawable restoreDialpadIcon = defaultDialpadIcon;
	public static final Drawable placeholderImage = new ColorDrawable(0xFF9E9E9E);

	/** The number and name waiting for the country code prompt before they are called. */
	public static String pendingCallNumber;
	public static String pendingCallName;

	/**
	 * The contacts list's first visible row and that row's top offset. They are static because
	 * each visit to the contacts tab creates a new ContactsFragment, and the scroll position has
	 * to outlive it.
	 */
	protected static int contactsListPosition = 0;
	protected static int contactsListTop = 0;

	/**
	 * The x of the last ACTION_DOWN that handleTouch received.
	 */
	protected float touchDownX;

	/** The contact-upload question was put from this main screen. */
	protected boolean contactUploadPrompted;

	public MainActivity() {
	}

	/**
	 * Null before the first onCreate; afterwards it is the most recently created main screen.
	 */
	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before initialize, which takes its context and resources from instance.
		instance = this;
		// HorizonActivity reads the settings, which need Session's context.
		initialize();
		// Crashes are reported (offered by e-mail, saved with the logs), then handed on
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
			// The instanceof test keeps a recreated main screen from installing a second reporter
			// over the one already set.
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(MediaStorage.logsDir, null));
		}
		super.onCreate(savedInstanceState);
		// CallManager starts on every create, including creates that go on to the welcome, mining
		// or registration screen.
		startService(new Intent(this, CallManager.class));
		// The screens' statistics are published to the node at the account's interval
		if (getResources().getBoolean(BooleanIds.Preference_Is_Report_To_Node)) {
			// The executors are stopped before scheduling, so a recreated main screen does not
			// leave a second schedule running.
			StatisticsManager.stopExecutors();
			StatisticsManager.startScheduling();
		}

		// While the welcome screen is unseen, it replaces this screen and no tabs are built.
		if (!UserSettingsStore.getBoolean(SettingKey.HasSeenWelcomeScreen)) {
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
			return;
		}
		if (getResources().getBoolean(BooleanIds.Is_Mining_App)) {
			// MynerMainActivity starts registration itself while the app is not configured.
			startActivity(new Intent(this, MynerMainActivity.class));
			finish();
			return;
		}
		if (!UserSettingsStore.getBoolean(SettingKey.AlreadyConfigured)) {
			// Registration opens over this screen (its back goes home), which shows the tabs
			// once registration closes with the app configured.
			startActivity(new Intent(this, NewRegisterActivity.class));
			return;
		}
		// The tabs come first, so that a notification which selects a tab finds the tab host
		// already built.
		openTabs();
		onNotificationTapped(getIntent());
	}

	/** Back on the tabs asks before leaving the app (ExitConfirmDialog, which ends at onExitDialogConfirmed). */
	@Override
	public void onBackPressed() {
		// The tab host is present once openTabs has set the main layout; before that, back goes to
		// HorizonActivity's own handling.
		if (findViewById(android.R.id.tabhost) != null) {
			new ExitConfirmDialog(this, dialogTitle, dialogMessage).show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A notification tap that reaches the running screen, for example through showHome's
		// single-top launch, is handled here as it is in onCreate.
		super.onNewIntent(intent);
		onNotificationTapped(intent);
	}

	/**
	 * A notification's tap (BaseNotification's action and extras): a message opens its
	 * conversation, a missed call the recents, a sponsored advert the gift popup, a new item the
	 * screen of its ui id.
	 */
	protected void onNotificationTapped(Intent intent) {
		// A null intent or a null action falls through every branch below, and nothing opens.
		String action = intent == null ? null : intent.getAction();
		String userExt = action == null ? null : intent.getStringExtra("EXTRA_CONTACT_USEREXT");
		// A message tap needs the sender's extension; without it the tap does nothing.
		if ("INewTextMessageNotify".equals(action) && userExt != null) {
			openConversation(this, userExt, false);
		} else if ("IMissedCallNotify".equals(action)) {
			selectTab(TabOrder.getInstance().getRecentsTab());
		} else if ("INewAdvertNotify".equals(action)) {
			startActivity(new Intent(this, AdvertPopupActivity.class));
		} else if ("INewItemNotify".equals(action) && intent.getStringExtra("EXTRA_UI_ID") != null) {
			// The ui id arrives as a string and becomes a screen code: for example "9" goes
			// through launchScreen to the conversations tab.
			openScreen(Integer.parseInt(intent.getStringExtra("EXTRA_UI_ID")));
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only a screen that has no tabs yet (left waiting for registration) and is now configured
		// builds them; a screen already showing tabs restarts unchanged.
		if (findViewById(android.R.id.tabhost) == null && UserSettingsStore.getBoolean(SettingKey.AlreadyConfigured)) {
			openTabs();
			// the registration loop turned itself off while the app was not configured
			runOnUiThread(new CallManagerStartRunnableA());
		}
	}

	private void openTabs() {
		// The layout is set before setupTabs, which finds the tab host in it.
		setContentView(LayoutResources.main);
		setupTabs();
		// The main tutorial shows once over the tabs, as the gift centre shows its own; the
		// settings' tutorial toggle clears the flag to show it again.
		if (getResources().getBoolean(BooleanIds.Preference_Should_Show_Tutorial)
				&& !UserSettingsStore.getBoolean(SettingKey.HasSeenMainTutorial)) {
			startActivity(new Intent(this, TutorialActivity.class));
			// The flag is set as the tutorial starts, not when it closes, so leaving the tutorial
			// early still counts as seen.
			UserSettingsStore.setBoolean(SettingKey.HasSeenMainTutorial, true);
		}
	}

	/**
	 * Hands the application context to Session and fills the texts from the resources. Safe to
	 * run more than once.
	 */
	public static void initialize() {
		// Needs instance already set, as onCreate does first; with no main screen this fails at
		// the first line.
		Session.init(instance.getApplicationContext());
		Strings.load(instance);
		// These overwrite the English defaults, and infoButtonText takes the same OK text as
		// confirmButtonText.
		noConnectionMessage = instance.getString(StringResourceIds.Error_No_Connection);
		confirmButtonText = instance.getString(StringResourceIds.Text_OK);
		infoButtonText = confirmButtonText;
	}

	protected void setupTabs() {
		// TabHost.setup must run before any tab is added, because the host is found by id rather
		// than provided by a TabActivity.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		TabOrder order = TabOrder.getInstance();
		// Five slots indexed by TabOrder position: a tab whose position lies outside 0 to 4 is
		// left out, and a slot that no tab claims stays null and is skipped.
		String[] tags = new String[5];
		int[] titles = new int[5];
		// For example, with recents at 0 and settings at 4, tags[0] is RecentsFragmentTag and
		// tags[4] is SettingsFragmentTag; when two tabs share a position, the later put wins.
		put(tags, titles, order.getRecentsTab(), "RecentsFragmentTag", StringResourceIds.Text_Recents);
		put(tags, titles, order.getContactsTab(), "ContactsFragmentTag", StringResourceIds.Text_Contacts);
		put(tags, titles, order.getConversationsTab(), "ConversationsFragmentTag", StringResourceIds.Text_Message);
		put(tags, titles, order.getBrowserTab(), "BrowserFragmentTag", StringResourceIds.Menu_LeanBrowser);
		put(tags, titles, order.getSettingsTab(), "SettingsFragmentTag", StringResourceIds.Text_Settings);
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < tags.length; i++) {
			if (tags[i] == null) {
				continue;
			}
			// Inflated against the tab widget so it gets that widget's layout parameters, but not
			// attached; addTab attaches it.
			View indicator = inflater.inflate(LayoutResources.tab_layout, tabHost.getTabWidget(), false);
			((TextView) indicator.findViewById(ViewIds.textViewTitle)).setText(titles[i]);
			// The recents tab starts with the dialpad icon, and every other tab gets one plain
			// colour.
			indicator.findViewById(ViewIds.imageView).setBackground(
					i == order.getRecentsTab() ? defaultDialpadIcon : new ColorDrawable(0xFF607D8B));
			// All tabs share the host's tab content, and showFragment replaces the fragment shown
			// inside it.
			tabHost.addTab(tabHost.newTabSpec(tags[i]).setIndicator(indicator)
					.setContent(android.R.id.tabcontent));
			if (i == order.getRecentsTab()) {
				history_button = indicator;
			}
		}
		// Guarded because recents may have no slot in the tab bar.
		if (history_button != null) {
			View recents = history_button;
			// A touch toggles the keypad on the recents tab; the click still selects the tab.
			recents.setOnTouchListener(new DialpadTabTouchListener(this));
			recents.setOnLongClickListener(new DialpadTabLongClickListener(this));
		}
		// The listener is set only after every tab is added, so the tab selection that addTab
		// makes does not reach it; the recents fragment is then shown directly.
		tabHost.setOnTabChangedListener(new TabChangeListener(this));
		onRecentsTabSelected();
	}

	private static void put(String[] tags, int[] titles, int position, String tag, int title) {
		// A negative position (selectTab and setTabIcon guard against those too) or one past 4
		// adds no tab.
		if (position >= 0 && position < tags.length) {
			tags[position] = tag;
			titles[position] = title;
		}
	}

	protected void showFragment(Fragment fragment, String tag) {
		// replace removes whatever fragment holds the tab content and adds this one under the tag.
		// commitAllowingStateLoss lets a switch made after onSaveInstanceState go through instead
		// of throwing, but that switch is lost if the activity is restored.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(android.R.id.tabcontent, fragment, tag);
		ft.commitAllowingStateLoss();
	}

	void onRecentsTabSelected() {
		// A new fragment is made on every selection; nothing is kept from the previous visit to
		// the tab.
		showFragment(new DialpadFragment(), "RecentsFragmentTag");
	}

	void onContactsTabSelected() {
		showFragment(new ContactsFragment(), "ContactsFragmentTag");
	}

	void onConversationsTabSelected() {
		showFragment(new ConversationsActivity(), "ConversationsFragmentTag");
	}

	/**
	 * Fragment.instantiate builds the fragment from its class name by reflection, so that class
	 * needs a public no-argument constructor, and a name that cannot be loaded throws.
	 */
	void onBrowserTabSelected() {
		// The browser tab is the fifth tab, whose fragment class the resources name.
		showFragment(Fragment.instantiate(this, getString(StringResourceIds.Preference_Fifth_Tab_Class_Name)),
				"BrowserFragmentTag");
	}

	void onSettingsTabSelected() {
		showFragment(new SettingsFragment(), "SettingsFragmentTag");
	}

	/** Records the screen code (7 recents ... 11 browser) of the tab now shown. */
	static void selectScreen(MainActivity activity, int screen) {
		// Only records the code; no tab is switched here.
		CurrentNavTab = screen;
	}

	static void handleNoConnection() {
		// A toast on the main screen, so it needs instance set and must be called from a thread
		// with a looper, such as the UI thread.
		showToast(instance, StringResourceIds.Error_No_Connection);
	}

	public static void selectTab(int position) {
		// Ignored while no tabs are built or for a negative position; TabHost itself ignores a
		// position past its last tab.
		if (tabHost != null && position >= 0) {
			tabHost.setCurrentTab(position);
		}
	}

	/** Brings the main screen to the front on the given tab. */
	public static void openTab(int position) {
		// showHome only requests the launch, and the tab is selected at once on the existing tab
		// host, without waiting for that launch.
		showHome();
		selectTab(position);
	}

	public static void showConversations() {
		openTab(TabOrder.getInstance().getConversationsTab());
	}

	/**
	 * Opens the contacts tab; the group itself is not selected here.
	 */
	public static void showGroup(String groupId) {
		openTab(TabOrder.getInstance().getContactsTab());
	}

	/** Opens the screen of a screen code (see selectScreen); other codes open the recents tab. */
	public static void launchScreen(Activity from, int screen) {
		TabOrder order = TabOrder.getInstance();
		// Indexed by screen code minus 7: 7 recents, 8 contacts, 9 conversations, 10 settings, 11
		// browser.
		int[] tabs = {order.getRecentsTab(), order.getContactsTab(), order.getConversationsTab(),
				order.getSettingsTab(), order.getBrowserTab()};
		// For example, screen 10 gives tabs[3], the settings tab, while 12 or 0 falls back to
		// recents.
		int tab = (screen >= 7 && screen <= 11) ? tabs[screen - 7] : order.getRecentsTab();
		// The calling screen is closed unless it is the main screen itself, whose tab is then
		// switched in place.
		if (from != null && from != instance) {
			from.finish();
		}
		openTab(tab);
	}

	public static void openScreen(int screen) {
		launchScreen(null, screen);
	}

	public static void showPage(MainActivity activity, int page) {
		openTab(page);
	}

	public static void showHome() {
		if (instance != null) {
			Intent intent = new Intent(instance, MainActivity.class);
			// CLEAR_TOP closes the screens above the running main screen, and SINGLE_TOP hands it
			// the intent through onNewIntent instead of creating another instance.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			instance.startActivity(intent);
		}
	}

	public static void showHome(Activity from) {
		// Delegates to startMain, so the calling screen is closed as well.
		startMain(from);
	}

	/** Starts the main screen from another screen, which is closed. */
	public static void startMain(Activity from) {
		Intent intent = new Intent(from, MainActivity.class);
		// CLEAR_TOP closes any screens above an existing main screen, and from is finished after
		// the launch is requested.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		from.startActivity(intent);
		from.finish();
	}

	public static void goBack(Activity from) {
		from.finish();
	}

	public static void hideTabs() {
		// Only the tab bar is hidden; the tab content stays visible.
		if (tabHost != null) {
			tabHost.getTabWidget().setVisibility(View.GONE);
		}
	}

	public static void showTabs() {
		if (tabHost != null) {
			tabHost.getTabWidget().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The tab bar makes room for the keyboard, and onKeyboardHidden brings it back.
	 */
	public static void onKeyboardShown() {
		hideTabs();
	}

	public static void onKeyboardHidden() {
		showTabs();
	}

	/**
	 * With the keypad shown, the recents icon offers to minimise it; with the keypad hidden, it
	 * offers to expand it.
	 */
	public static void onKeypadShown() {
		setTabIcon(minimizeDialpadIcon);
	}

	public static void onKeypadHidden() {
		setTabIcon(expandDialpadIcon);
	}

	private static void setTabIcon(Drawable icon) {
		// Nothing happens while the tabs are unbuilt or recents has no position; the icon belongs
		// to the recents indicator's image view.
		if (tabHost != null && TabOrder.getInstance().getRecentsTab() >= 0) {
			tabHost.getTabWidget().getChildAt(TabOrder.getInstance().getRecentsTab())
					.findViewById(ViewIds.imageView).setBackground(icon);
		}
	}

	public static void setImage(ImageView view, Drawable image) {
		view.setImageDrawable(image);
	}

	public static void loadImage(ImageView view, Drawable image) {
		view.setImageDrawable(image);
	}

	/**
	 * The toggle's checked state and the panel's visibility are set together, so the two agree.
	 */
	public static void expandOptions(ToggleButton toggle, LinearLayout options, Object unused) {
		toggle.setChecked(true);
		options.setVisibility(View.VISIBLE);
	}

	public static void collapseOptions(ToggleButton toggle, LinearLayout options, Object unused) {
		toggle.setChecked(false);
		options.setVisibility(View.GONE);
	}

	/** The main screen's toggle is the recents tab's keypad: on shows it, off hides it. */
	public static void setToggleOn() {
		// The flag changes before DialpadFragment is told, so it already matches when the keypad
		// changes.
		dialpadHidden = false;
		DialpadFragment.showKeypad();
	}

	public static void setToggleOff() {
		dialpadHidden = true;
		DialpadFragment.hideKeypad();
	}

	// ******************************************** Messages and actions

	/**
	 * Opens the conversation with the number on the messages screen, with the action (message,
	 * picture, voicemail, ...) it should start; a file name and a message text are passed on.
	 */
	public static void startAction(Activity from, String number, ActionType action, Object fileName, Object message) {
		// With a null from, the running main screen starts the messages screen.
		Activity context = from != null ? from : instance;
		Intent intent = new Intent(context, MessagesActivity.class);
		// Each extra is added only when given; a null number leaves out ARG_USEREXT, which launch
		// relies on.
		if (number != null) {
			intent.putExtra("ARG_USEREXT", number);
		}
		if (fileName != null) {
			intent.putExtra("ARG_FILENAME", fileName.toString());
		}
		if (message != null) {
			intent.putExtra("ARG_MESSAGE", message.toString());
		}
		// The action does not travel in the intent. It is handed to MessagesActivity's static
		// listener before startActivity, which only queues the launch, so the listener is in place
		// when the messages screen is created.
		MessagesActivity.setChatListener(action);
		context.startActivity(intent);
	}

	public static void startAction(String number, ActionType action, Object fileName, Object message) {
		startAction(instance, number, action, fileName, message);
	}

	/** Reopens the messages screen for the action, on the conversation it holds. */
	public static void launch(Activity from, ActionType action, Object fileName, Object message) {
		startAction(from, null, action, fileName, message);
	}

	public static void openConversation(Activity activity, String number, boolean showKeyboard) {
		// Starts the plain message action with no file or text; showKeyboard is not passed on.
		startAction(activity, number, ActionType.MESSAGE, null, null);
	}

	// ******************************************** Calls and the dialpad

	/**
	 * Takes the call over, and returns true, when it may not go ahead: no network connection,
	 * or a user who must top up first and has no credit.
	 */
	public static boolean interceptCall(Activity activity, Fragment fragment, String number) {
		// The network is checked first: with no connection the alert shows and no credit check
		// runs.
		if (!Session.isNetworkConnected()) {
			showAlert(notConnectedAlert);
			return true;
		}
		// All three must hold: the top-up rule is set, the balance is exactly 0 and no gift credit
		// is left. A balance of 0 with gift credit remaining still lets the call through.
		if (UserSettingsStore.getBoolean(SettingKey.MustTopUpBeforeUsing) && CallSignaling.userAccount.getBalance() == 0
				&& Session.isGiftCreditEmpty()) {
			// The prompt's activity is set before the message is sent, so the prompt opens over
			// the calling screen.
			topUpHandler.activity = activity;
			topUpHandler.sendMessage(Message.obtain());
			return true;
		}
		// false tells the caller to go on with the call.
		return false;
	}

	/**
	 * Service codes (starting with * or #) cannot go over the network: they are handed to the
	 * phone's own dialer, and true is returned. The mode (1 call, 2 message) does not change that.
	 */
	public static boolean handleSpecialNumber(Activity activity, String number, int mode) {
		// A null number, or one that starts with neither * nor #, is left to the caller.
		if (number == null || !(number.startsWith("*") || number.startsWith("#"))) {
			return false;
		}
		// Uri.encode keeps * but turns # into %23, so "*100#" becomes tel:*100%23 and reaches the
		// dialer unchanged.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number)));
		// true is returned even when no dialer can take the code, so a service code is never
		// called over the network.
		if (SettingsFragment.canHandleIntent(intent)) {
			activity.startActivity(intent);
		}
		return true;
	}

	/**
	 * Places a call to the number through the gates: the call is intercepted, or waits for the
	 * country code when none is stored, or the adverts or the call screen start.
	 */
	public static void placeCall(Activity from, String number, boolean newCall) {
		// With a null from, the main screen is used.
		Activity context = from != null ? from : instance;
		// The intercept check runs first, so even a service code needs a connection before it
		// reaches the dialer.
		if (interceptCall(context, null, number) || handleSpecialNumber(context, number, 1)) {
			return;
		}
		// With no stored country code (0), the number waits in pendingCallNumber until the
		// prompt's save places the call; nothing starts now.
		if (UserSettingsStore.getInt(SettingKey.CountryCode) == 0) {
			pendingCallNumber = number;
			showCountryCodePrompt(context, 1);
			return;
		}
		// With no credit, the sponsors' adverts (which give credit) come first; AdvertActivity goes
		// on to the call.
		boolean advertFirst = AdvertActivity.isBalanceZero() && !Session.isGiftCreditEmpty();
		// Both the advert screen and the call screen receive the same two extras.
		Intent intent = new Intent(context, advertFirst ? AdvertActivity.class : CallActivity.class);
		intent.putExtra("PhoneNumber", number);
		intent.putExtra("CreateCall", newCall);
		context.startActivity(intent);
	}

	/** Dials the number and label of the current charges (the call the handler was sent for). */
	public static void dialCall(Activity from, String number, String label) {
		// Stored before placeCall so the label survives a country code prompt that defers the
		// call.
		pendingCallName = label;
		placeCall(from, number, true);
	}

	public static void showIncomingCall(Activity from) {
		Intent intent = new Intent(from, CallActivity.class);
		// The call screen opens with ResumeCall set and no number.
		intent.putExtra("ResumeCall", true);
		from.startActivity(intent);
	}

	/**
	 * Asks for the country and area code; saving them places the pending call (type 1) or opens
	 * the conversations (type 2).
	 */
	public static void showCountryCodePrompt(Activity activity, int type) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		EditText countryCode = new EditText(activity);
		countryCode.setHint(countryLabelDefault);
		// TYPE_CLASS_PHONE brings up the phone keypad for both code fields.
		countryCode.setInputType(InputType.TYPE_CLASS_PHONE);
		EditText areaCode = new EditText(activity);
		areaCode.setHint(activity.getString(StringResourceIds.Text_Area_Code));
		areaCode.setInputType(InputType.TYPE_CLASS_PHONE);
		Button save = new Button(activity);
		save.setText(confirmButtonText);
		layout.addView(countryCode);
		layout.addView(areaCode);
		layout.addView(save);
		// The dialog is built before the save listener because the listener is given it, together
		// with both fields and the type.
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(activity.getString(StringResourceIds.Text_CountryAreaCodePrompt)).setView(layout).create();
		save.setOnClickListener(new CountryAreaCodeSaveClickListener(countryCode, areaCode, type, dialog));
		dialog.show();
	}

	/** Plays the DTMF tone of a dialpad key. */
	public static void playDialTone(int tone) {
		try {
			// Made once and shared by all keys, at volume 80 on ToneGenerator's 0 to 100 scale; if
			// creation throws, the field stays null and the next key tries again.
			if (toneGenerator == null) {
				toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
			}
			// startTone stops after TONE_LENGTH_MS on its own, so no stop call is needed.
			toneGenerator.startTone(tone, TONE_LENGTH_MS);
		} catch (RuntimeException e) {
			// No tone generator on this device: the key still works without its tone.
			Session.logError(logTag, "Tone generator unavailable");
		}
	}

	public static void recordCallEnd(MainActivity activity, String number, String reason, long sponsorId) {
		// The number becomes the last dialled one before the recents are signalled, so their
		// refresh already sees it.
		Session.setLastDialled(number);
		refreshRecents();
	}

	// ******************************************** Toasts, alerts and dialogs

	public static void showToast(Activity activity, int resId) {
		// A short toast; like every toast here, it must be shown from a looper thread.
		Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Activity activity, String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shown on the main screen, so instance must be set.
	 */
	public static void showToast(String text) {
		Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Activity activity, String text) {
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}

	public static void showMessage(Activity activity, int resId) {
		showMessage(activity, activity.getString(resId));
	}

	/** Shows the text as a dialog titled title. */
	public static void showMessage(Activity activity, String title, String text) {
		// Shows a dialog, unlike the other showMessage overloads, which show toasts.
		showAlert(activity, title, text);
	}

	/** Shows the text, long or short. */
	public static void showMessage(Activity activity, String text, boolean longDuration) {
		Toast.makeText(activity, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(String text) {
		showMessage(instance, text);
	}

	public static void showErrorMessage(Activity activity, String text) {
		// An alert with no title.
		showAlert(activity, null, text);
	}

	public static void showErrorMessage() {
		showErrorMessage(instance, Strings.errorMessage);
	}

	public static void showAlert(Activity activity, String title, String text) {
		// A null activity falls back to the main screen. runOnUiThread lets any thread call this
		// and runs the alert at once when already on the UI thread.
		final Activity context = activity != null ? activity : instance;
		context.runOnUiThread(new AlertRunnable(context, title, text));
	}

	public static void showAlert(Activity activity, String text) {
		showAlert(activity, null, text);
	}

	public static void showAlert(Fragment fragment, String text) {
		// A detached fragment's null activity falls back to the main screen in the overload it
		// calls.
		showAlert(fragment.getActivity(), null, text);
	}

	public static void showAlert(String text) {
		showAlert(instance, null, text);
	}

	public static void showStatusText(String text) {
		// A short toast on the main screen.
		showMessage(instance, text, false);
	}

	public static void showFileTooLarge() {
		showAlert(Strings.FileTooLarge);
	}

	public static void showTranscodeFailed() {
		showAlert(Strings.errorMessage);
	}

	public static void showAddCreditDialog(Activity activity) {
		Activity context = activity != null ? activity : instance;
		// The main screen is passed along with the screen the dialog opens on; a null activity
		// makes the main screen serve as both.
		new CreditTopUpDialog(instance, context, context.getString(StringResourceIds.Error_Out_Of_Credit),
				context.getString(StringResourceIds.Error_Out_Of_Credit_Message)).show();
	}

	public static void onExitDialogConfirmed() {
		// Finishes the running main screen, which must be set.
		instance.finish();
	}

	// ******************************************** Licence

	/** Runs the Play licence check; its callback reports the answer. */
	public static void checkLicence() {
		final MainActivity activity = instance;
		// The salt is made once per process by SecureRandom, 20 bytes long.
		if (licenceSalt == null) {
			licenceSalt = new byte[20];
			new java.security.SecureRandom().nextBytes(licenceSalt);
		}
		// ANDROID_ID and the package name, together with the salt, tie the policy's stored answers
		// to this device and this app.
		String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		LicenseChecker checker = new LicenseChecker(activity,
				new ServerManagedPolicy(activity, new AESObfuscator(licenceSalt, activity.getPackageName(), deviceId)),
				licenceKey);
		// checkAccess returns at once, and the answer arrives later on LicenseCheckCallback.
		checker.checkAccess(new LicenseCheckCallback(activity));
	}

	public static void onLicenceDenied() {
		// Records the refusal in the settings; no dialog opens here.
		UserSettingsStore.setBoolean(SettingKey.LicenceCheckSuccessful, false);
		Session.logError(logTag, "Licence refused");
	}

	/** The licence was refused: the dialog says so and closing it closes the app. */
	public static void showLicenceDeniedDialog(int dialogId) {
		showLicenceDialog(StringResourceIds.Error_Invalid_Licence);
	}

	/**
	 * The two licence dialogs differ only in their message: licence refused versus check failed.
	 */
	public static void showLicenceErrorDialog(int dialogId) {
		showLicenceDialog(StringResourceIds.Error_Licence_Check_Failed);
	}

	private static void showLicenceDialog(final int messageId) {
		// Posted with runOnUiThread so the licence callback can call this from a thread other than
		// the UI thread.
		instance.runOnUiThread(new Runnable() {
			public void run() {
				// Not cancelable, so back does not close it; the only way out is the exit button,
				// which finishes the main screen.
				new AlertDialog.Builder(instance).setMessage(messageId).setCancelable(false)
						.setPositiveButton(exitButtonText, new LicenceExitListener()).show();
			}
		});
	}

	// ******************************************** Registration and credit

	public static void refreshRegistration() {
		// Starts the thread only when none is running, so repeated refreshes don't start a second
		// loop.
		if (!CallManager.isRegistrationRunning()) {
			CallManager.startRegistrationThread();
		}
	}

	public static void startRegistration() {
		refreshRegistration();
	}

	public static void Synchronize(boolean manual) {
		// The Sync mode is set first; if a loop is already running, only the mode changes here.
		RegistrationTask.setRegistrationMode(com.peltadex.android.horizoncalllibrary.message2.ActionType.Sync);
		startRegistration();
	}

	public static void markRegistrationFailed() {
		// Only clears the completed flag; no registration starts.
		UserSettingsStore.setBoolean(SettingKey.RegisterRefreshCompleted, false);
	}

	public static void refreshConnection() {
		// Without a connection, nothing happens.
		if (Session.isNetworkConnected()) {
			refreshRegistration();
		}
	}

	public static void setProgressVisible(boolean visible) {
		// Does nothing before the main screen exists or while its layout has no progress bar.
		if (instance != null && instance.findViewById(ViewIds.progressBar) != null) {
			instance.findViewById(ViewIds.progressBar).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/** Opens the top-up screen: vouchers only, or the choice of top-ups. */
	public void CreditTopUp() {
		// voucherTopUpOnly chooses the voucher screen over the choice of top-ups.
		Intent intent = new Intent(this, voucherTopUpOnly ? VoucherTopUpActivity.class : SelectTopUpActivity.class);
		startActivity(intent);
	}

	// ******************************************** Refresh and badges

	/** A "new" badge shows while there are gifts the user has not seen yet. */
	public static void UpdateNewItemBadges(View badge) {
		if (badge != null) {
			// Shown while HasUnseenGifts is true and gone otherwise; a null badge is skipped.
			badge.setVisibility(UserSettingsStore.getBoolean(SettingKey.HasUnseenGifts) ? View.VISIBLE : View.GONE);
		}
	}

	/** The conversations tab counts the account's new messages, which the chats hold. */
	public static void updateTabCounts() {
		if (CallSignaling.userAccount != null) {
			// The account's count is updated from Session's total first, so the badge below shows
			// the fresh number.
			CallSignaling.userAccount.setNewMessageCount(Session.getNewMessageTotal());
		}
		if (instance != null && tabHost != null && TabOrder.getInstance().getConversationsTab() >= 0) {
			// Posted to the UI thread, so this can be called from any thread; with no account, the
			// badge gets 0.
			instance.runOnUiThread(new TabBadgeRunnable(TabOrder.getInstance().getConversationsTab(),
					CallSignaling.userAccount != null ? CallSignaling.userAccount.getNewMessageCount() : 0));
		}
	}

	public static void refreshMissedCallBadge() {
		if (instance != null && tabHost != null && TabOrder.getInstance().getRecentsTab() >= 0) {
			// The same pattern for recents, which counts missed calls.
			instance.runOnUiThread(new TabBadgeRunnable(TabOrder.getInstance().getRecentsTab(),
					CallNotifications.getMissedCallTotal()));
		}
	}

	public static void refreshBadges() {
		updateTabCounts();
		refreshMissedCallBadge();
	}

	public static void refreshGiftBadge() {
		SettingsFragment.updateNewItemBadges();
	}

	public static void refreshRecents() {
		DialpadFragment.signalScreenUpdate();
	}

	public static void refreshContacts() {
		// A null adapter is skipped.
		if (contactsAdapter != null) {
			contactsAdapter.refresh();
		}
	}

	public static void refreshConversations() {
		ConversationsActivity.refreshAll();
		updateTabCounts();
	}

	public static void refreshConversations(int unused) {
		refreshConversations();
	}

	public static void refreshState() {
		SettingsFragment.updateStatus();
	}

	public static void refreshDisplay() {
		refreshBadges();
		SettingsFragment.refreshScreen();
	}

	public static void refreshUi() {
		refreshConversations();
		refreshRecents();
	}

	// ******************************************** Contacts

	public static int getContactsListPosition() {
		return contactsListPosition;
	}

	public static int getContactsListTop() {
		return contactsListTop;
	}

	/**
	 * Stored as a pair: the row index and that row's pixel offset from the top of the list.
	 */
	public static void saveContactsListPosition(int position, int top) {
		contactsListPosition = position;
		contactsListTop = top;
	}

	// ******************************************** Intents

	/** True when some activity on the device can handle the intent. */
	public static boolean isIntentResolvable(Intent intent) {
		// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the
		// ones an implicit startActivity can reach; needs instance set.
		return !instance.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	// ******************************************** Other screens

	/** The secure-messaging tutorial, which the chat screen shows once. */
	public void showTutorial() {
		startActivity(new Intent(this, TutorialSecureMessagingActivity.class));
	}

	public static void showAbout(Activity from) {
		showWebPage(from, from.getString(StringResourceIds.Text_About), from.getString(StringResourceIds.about_page));
	}

	public static void showEula(Activity from) {
		showWebPage(from, from.getString(StringResourceIds.Text_EULA), from.getString(StringResourceIds.eula_page));
	}

	/** The support screen is the help (FAQ) page. */
	public static void showSupportScreen(Activity from) {
		showWebPage(from, from.getString(StringResourceIds.Text_Help), from.getString(StringResourceIds.faq_page));
	}

	public static void showBundles(Activity from) {
		from.startActivity(new Intent(from, voucherTopUpOnly ? VoucherTopUpActivity.class : SelectTopUpActivity.class));
	}

	/**
	 * Asks before deleting every call recording the More screen lists (each a folder holding its
	 * player and mic tracks); the screen is then rebuilt with the empty list.
	 */
	public static void confirmDelete(final MoreActivity activity) {
		// Without a More screen, nothing is asked.
		if (activity == null) {
			return;
		}
		// Cancel is given a null listener, so it only closes the dialog.
		new AlertDialog.Builder(activity).setMessage(deleteRecordingsMessage)
				.setPositiveButton(confirmButtonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Each recording's tracks are deleted before its folder, because
						// File.delete cannot remove a folder that still holds files.
						for (File recording : activity.recordingFiles) {
							File[] tracks = recording.listFiles();
							if (tracks != null) {
								for (File track : tracks) {
									track.delete();
								}
							}
							recording.delete();
						}
						activity.recreate();
					}
				})
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	/** Asks to let contacts be uploaded, once, while it has not been answered. */
	public static void promptContactUpload() {
		// Registration's contact checks each ask; the screen marks itself shown only once it opens.
		if (instance != null && !instance.contactUploadPrompted
				&& !UserSettingsStore.getBoolean(SettingKey.AllowedUploadContactsPostAcivationSet)) {
			// The flag is set before the start and belongs to this main screen, so a new instance
			// asks again while the setting is still unset.
			instance.contactUploadPrompted = true;
			instance.startActivity(new Intent(instance, RequestContactUploadPermissionActivity.class));
		}
	}

	public static void requestContactsPermission(Activity activity) {
		// The answer arrives in the activity's onRequestPermissionsResult with REQUEST_CONTACTS.
		activity.requestPermissions(new String[] {android.Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
	}

	/** The provisioning token an SMS brought opens its provisioning page. */
	public static void handlePairingCode(String code) {
		// The page opens over the main screen with no title.
		showWebPage(instance, null, Strings.serverUrl + "provision?webtoken=" + code);
	}

	public static void clearRegistrationState(Activity activity) {
		// The same step as markRegistrationFailed; activity is not read.
		UserSettingsStore.setBoolean(SettingKey.RegisterRefreshCompleted, false);
	}

	public static void refreshMainScreen() {
		refreshDisplay();
		refreshRegistration();
	}

	public static void refreshView(Activity activity, boolean scroll) {
		// Only the conversations and their tab badge are refreshed.
		refreshConversations();
	}

	/** Opens the app's page in the store, where an update can be installed. */
	public static void AttemptAutoUpgrade() {
		// The intent is checked first, because startActivity throws when nothing can handle it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + instance.getPackageName()));
		if (SettingsFragment.canHandleIntent(intent)) {
			instance.startActivity(intent);
		}
	}

	/** Not logged in: registration opens, and its result comes back to the fragment. */
	public static void showLoginPrompt(Fragment fragment, String number, int requestCode) {
		// Registration's result returns to the fragment's onActivityResult with requestCode; the
		// number is not passed on.
		fragment.startActivityForResult(new Intent(fragment.getActivity(), NewRegisterActivity.class), requestCode);
	}

	public static void showWebPage(Activity from, String title, String url) {
		// The address goes through WebViewActivity's static setter, not the intent, and is set
		// before the launch; the title is not passed on.
		WebViewActivity.setUrl(url);
		from.startActivity(new Intent(from, WebViewActivity.class));
	}

	public static void showSettings(Activity from) {
		from.startActivity(new Intent(from, SettingsMainActivity.class));
	}

	public static void showStickers(Activity from) {
		from.startActivity(new Intent(from, StickerStoreActivity.class));
	}

	public static void showKeystore(Activity from) {
		from.startActivity(new Intent(from, ManageKeystoreActivity.class));
	}

	public static void showGiftCentreDialog(Activity from) {
		from.startActivity(new Intent(from, GiftCentreActivity.class));
	}

	public static void showWebClientScanner(Activity from) {
		from.startActivity(new Intent(from, ScanQrCodeActvity.class));
	}

	public void handleTouch(View view, MotionEvent event) {
		// Only ACTION_DOWN is recorded, and moves and ups leave touchDownX as it was.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
		}
	}

	public float getScreenWidth() {
		// The display width in pixels, taken from the resources' display metrics.
		return getResources().getDisplayMetrics().widthPixels;
	}
}
