/*
 * Drives the dialpad tab: a keypad types into a contact filter, a recents list is read from the
 * local chat database, and the screen also holds a search field, options and missed-call toggles,
 * and optional ads. Views, filters, the adapter and the cursor all sit in static fields, so static
 * helpers, handlers and MainActivity can drive the screen without a fragment reference.
 * onCreateView binds these views and onResume binds most of them again, and onResume also sets
 * INSTANCE. The static methods that touch views or INSTANCE therefore assume the fragment has
 * resumed at least once. Key presses go through onDigitPressed into the filter text and switch
 * between search and recents layouts. dialNumber either starts a voucher top-up or places a call
 * after a country-code check, and loadRecents re-queries Recent_Calls using the two filter
 * strings.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.asynctask.TopUpTask;
import com.peltadex.android.horizoncalllibrary.asynctask.TopUpVoucherTask;
import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.notification.CallNotifications;
import com.peltadex.android.horizoncalllibrary.support.PatchedExpandableListView;
import com.peltadex.android.horizoncalllibrary.support.RecentsAdapter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DialpadFragment extends Fragment {

	/**
	 * Holds the most recently resumed fragment. It is set only in onResume and read by static
	 * methods to reach the host Activity, so it is null until the first resume.
	 */
	private static DialpadFragment INSTANCE = null;
	private static final String TAG = DialpadFragment.class.getName();
	private static ChatDatabaseHelper dbHelper = null;
	private static Cursor recentsCursor = null;
	protected static DialpadFragment$DialpadFragmentAbbeyContactFilter contactFilter;

	protected static boolean searching = false;
	/**
	 * Both filters are wrapped in % and used as LIKE patterns in loadRecents, so the empty string
	 * matches every row.
	 */
	protected static String numberFilter = "";
	protected static String callTypeFilter = "";

	public static long lastSeenTime = -1;
	/**
	 * Built once, on the first view creation, as a rounded copy of the default avatar drawable,
	 * and kept for the life of the process.
	 */
	public static Bitmap defaultAvatar;
	protected static byte viewMode = 1;

	protected int callQuality;
	/**
	 * onDigitPressed stops adding characters once the filter holds this many, which is 21.
	 */
	protected int maxDigits = 21;

	// Views
	protected static RelativeLayout dialpadLayout;
	/**
	 * These static view references outlive any single view hierarchy. They are reassigned during
	 * view creation and again on resume, and most static methods below dereference them without a
	 * null check.
	 */
	protected static ToggleButton settingsToggle, searchToggle, missedToggle;
	protected static ImageView settingsBadgeNew;
	protected static TextView settingsBadge, badge, showKeypadTitle;
	protected static LinearLayout optionsLayout;

	protected static LinearLayout showKeypadLayout;
	protected static ImageView showKeypadImage;
	protected static LinearLayout dialpadTabsLayout;
	protected static Button deleteRecentsButton, startConversationButton;
	protected static Button callButton;

	protected static LinearLayout keypadLayout;

	protected static LinearLayout recentsLayout;
	static RelativeLayout noRecentsLayout;
	static ImageView noRecentsImage;
	static PatchedExpandableListView recentsList;
	static RecentsAdapter recentsAdapter;

	static AdView bannerAd;
	static NativeExpressAdView nativeAd;

	protected static LinearLayout filterLayout;
	protected static EditText filterEditText;
	protected static Button clearSearchButton;
	protected static Button cancelSearchButton;
	
	/**
	 * When set, the next hideKeyboard call clears it and schedules a KeyboardHideTask for 500 ms
	 * later, so the task fires only once per request.
	 */
	public static boolean keyboardHidePending = false;
	
	protected static String adUrl;
	protected static String callLabel;
	protected static String backLabel;
	
	/**
	 * Redraws the current rows without re-querying. INSTANCE is dereferenced only after an adapter
	 * exists, and loadRecents creates adapters only after it has read INSTANCE.getActivity(), so
	 * INSTANCE is set by then.
	 */
	public static void notifyRecentsChanged() {
		if (recentsAdapter != null) {
			if(INSTANCE.getActivity() != null) {
				recentsAdapter.notifyDataSetChanged();
				if (INSTANCE != null) {
					recentsLayout.invalidate();					
				}
			}
		}
	}

	/**
	 * Event 25 hides both settings badges. Every event, including 25, is then passed on to
	 * Session.
	 */
	public static void processEvent(int event) {
		switch (event) {
		case 25:
			settingsBadgeNew.setVisibility(View.GONE);
			settingsBadge.setVisibility(View.GONE);
			break;
		}		
		Session.processEvent(event);
	}

	/**
	 * GONE rather than INVISIBLE, so the recents area gives up its space to the keypad and the
	 * no-recents message.
	 */
	protected static void setRecentsVisible(boolean visible) {
		if (visible) {
			recentsLayout.setVisibility(View.VISIBLE);
		} else {
			recentsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The missed-calls toggle is shown only while the options panel is collapsed; showOptions
	 * hides it again.
	 */
	protected static void hideOptions() {
		MainActivity.collapseOptions(settingsToggle, optionsLayout, null);
		missedToggle.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns true when it has taken over the call. A stored country code of 0 means none is set:
	 * it shows the prompt with origin 1 and parks the number in pendingCallNumber for later. A
	 * false result means the caller should dial now.
	 */
	private static boolean requestCountryCode(String number) {

		int countryCode = UserSettingsStore.getInt(SettingKey.CountryCode);
		boolean dialed = false;
		if(countryCode == 0)
		{
			MainActivity.showCountryCodePrompt(MainActivity.getInstance(), 1);
			MainActivity.pendingCallNumber = number;
			dialed = true;
		}
		return dialed;
	}

	protected static void showOptions() {
		MainActivity.expandOptions(settingsToggle, optionsLayout, null);
		missedToggle.setVisibility(View.GONE);
	}

	/**
	 * Does nothing until the view has been bound.
	 */
	protected static void toggleOptions() {
		if (optionsLayout != null) {
			if (optionsLayout.getVisibility() == View.VISIBLE) {
				hideOptions();
			} else {
				showOptions();
			}
		}
	}

	/**
	 * Returns the keypad's visibility after the toggle. If no keypad has been bound yet it returns
	 * GONE without changing anything.
	 */
	public static int toggleKeypad() {

		if (keypadLayout == null) {
			return View.GONE;
		}

		if (isKeypadHidden()) {
			showKeypad();
		} else {
			hideKeypad();
		}

		return keypadLayout.getVisibility();
	}

	/**
	 * An unbound keypad counts as hidden, so toggleKeypad would try to show it.
	 */
	public static boolean isKeypadHidden() {
		return (keypadLayout == null || keypadLayout.getVisibility() != View.VISIBLE);
	}

	/**
	 * Only this path swaps the icon to the restore image; showKeypad changes only the title. Both
	 * methods hide the soft keyboard even when no keypad is bound.
	 */
	public static void hideKeypad() {
		//if everything is there.
		if (keypadLayout != null) {
			keypadLayout.setVisibility(View.GONE);
			MainActivity.onKeypadHidden();
			MainActivity.setImage(showKeypadImage, MainActivity.restoreDialpadIcon);
			showKeypadTitle.setText(MainActivity.showKeypadLabel);
		}
		hideKeyboard();
	}

	public static void showKeypad() {
		//if everything is there.
		if (keypadLayout != null) {
			keypadLayout.setVisibility(View.VISIBLE);
			MainActivity.onKeypadShown();
			showKeypadTitle.setText(MainActivity.hideKeypadLabel);
		}
		hideKeyboard();
	}

	/**
	 * Refreshes both settings badges, then redraws the recents rows so their own badges match.
	 */
	public static void updateBadges() {
		MainActivity.UpdateNewItemBadges(settingsBadgeNew);
		MainActivity.UpdateNewItemBadges(settingsBadge);

		if (recentsAdapter != null) {
			recentsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * "Missed" becomes the pattern "%Missed%" against the Type column. updateScreen then
	 * re-queries, so only rows of that type remain.
	 */
	public static void showMissedCalls() {
		callTypeFilter = "Missed";
		updateScreen();
	}

	/**
	 * An empty filter becomes "%%", which matches every call type.
	 */
	public static void showAllCalls() {
		callTypeFilter = "";
		updateScreen();
	}

	//used when in numeric search mode.
	protected static void showSearchKeyboard() {
		//turn search keyboard on.
		if (filterEditText != null) {
			// The main tabs are hidden first so the keyboard has the screen. The input is limited
			// to digits, and SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
			MainActivity.hideTabs();
			//standard numeric input only.
			filterEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			((InputMethodManager)MainActivity.getInstance().getSystemService
					(Context.INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow
			(filterEditText.getApplicationWindowToken(),
					InputMethodManager.SHOW_FORCED, 0);
		}
	}

	//used to hide keyboard.
	protected static void hideKeyboard() {

		// Does nothing before the search field is bound. Each pending request creates its own
		// single-thread scheduler for the delayed task.
		if (filterEditText != null) {
			if(keyboardHidePending) {
				keyboardHidePending = false;
				ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

				// run the delayed task after the keyboard is hidden.
				scheduler.schedule(new KeyboardHideTask(), 500, TimeUnit.MILLISECONDS);
			}
			((InputMethodManager)MainActivity.getInstance().getSystemService
					(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow
			(filterEditText.getWindowToken(), 0);
		}
	}

	/**
	 * Opening search hides the toolbar controls and the keypad, shows the filter row and raises
	 * the keyboard. exitSearchMode runs before showSearchKeyboard because it shows the main tabs
	 * again, and showSearchKeyboard then hides them. Closing search reverses this and empties the
	 * search text.
	 */
	public static void toggleSearch() {

		if (!isSearchVisible()) {
			optionsLayout.setVisibility(View.GONE);
			settingsToggle.setVisibility(View.GONE);
			missedToggle.setVisibility(View.GONE);

			hideKeypad();

			filterLayout.setVisibility(View.VISIBLE);
			filterEditText.requestFocus();

			exitSearchMode();

			showSearchKeyboard();
		} else {

			hideKeyboard();

			settingsToggle.setVisibility(View.VISIBLE);
			missedToggle.setVisibility(View.VISIBLE);

			showKeypad();

			// The main tabs are restored only when the dialpad's own tab strip is not showing.
			if (dialpadTabsLayout.getVisibility() != View.VISIBLE) {
				MainActivity.showTabs();
			}

			filterLayout.setVisibility(View.GONE);

			filterEditText.setText("");
		}
	}

	/**
	 * INVISIBLE also counts as visible here. An unbound filter row counts as not visible.
	 */
	public static boolean isSearchVisible() {
		return (filterLayout != null && filterLayout.getVisibility() != View.GONE);
	}

	public static void showRecentsDialog() {
		new DialpadConfirmDialog(MainActivity.instance, MainActivity.recentsDialogTitle, MainActivity.recentsDialogMessage).show();
	}

	/**
	 * A null where-clause deletes every row of Recent_Calls. loadRecents refreshes the list at
	 * once, and showAllCalls clears the missed filter, which triggers a second reload through
	 * updateScreen.
	 */
	protected static void deleteAllRecents() {
		ChatDatabaseHelper.getInstance().getWritableDatabase().delete("Recent_Calls", null, null);
		loadRecents();
		showAllCalls();
		missedToggle.setChecked(false);
	}

	/**
	 * Does nothing until the list is bound. Failures are logged rather than passed up, so callers
	 * never see an exception from here.
	 */
	public static void updateScreen() {
		try {
			if (recentsList != null) {
				MainActivity.refreshBadges();
				loadRecents();
				if (recentsAdapter != null) {
					if (INSTANCE.getActivity() != null) {
						recentsAdapter.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
			Session.logError(TAG, "Exception updating screen", e);
		}
	}

	/**
	 * Signal screen update
	 */
	public static void signalScreenUpdate() {
		//should only update if view still exists.
		if (callButton != null) {
			// Posting to a handler on the main looper lets callers on any thread trigger the
			// update. callButton serves as the check that the view exists.
			try {
				Message msg = new Message();
				updateHandler.sendMessage(msg);
			}
			catch (Exception e) {
				Session.logError("KeypadActivity", "Exception updating screen.", e);
			}
		}
	}

	/**
	 * All three handlers are tied to the main looper when the class loads, so their messages are
	 * always handled on the UI thread.
	 */
	static final Handler	refreshHandler	= new RefreshHandler(Looper.getMainLooper());

	static final Handler updateHandler = new DialpadUpdateHandler(Looper.getMainLooper());

	static final Handler recentsRefreshHandler = new RecentsRefreshHandler(Looper.getMainLooper());

	/**
	 * Redraws the recents rows, e.g. after contact names changed; safe from any thread.
	 */
	public static void refreshRecents() {
		recentsRefreshHandler.sendEmptyMessage(0);
	}
	/**
	 * Chosen from the current call state on every resume: the in-call drawable during a call, the
	 * normal call drawable otherwise.
	 */
	protected static void updateCallButton() {
		if (Session.isInCall()) {
			callButton.setBackgroundResource(DrawableIds.dialpad_incall);
		}
		else {
			callButton.setBackgroundResource(DrawableIds.tab_dialpad_call);
		}
	}

	/**
	 * Detaches the old adapter, re-queries and attaches a fresh adapter. The query groups rows by
	 * number, type and clock hour: the Date in epoch seconds is integer-divided by 3600 and
	 * multiplied back, so 10:47 and 10:05 both fall in the 10:00 bucket. For example, three missed
	 * calls from one number within that hour become one row with COUNT(*) = 3. It keeps at most
	 * 100 groups, newest first.
	 */
	protected static void loadRecents() {
		try {
			recentsList.setAdapter((BaseExpandableListAdapter)null);

			//query on filtered and parent mode.
			String[] parms = new String[] { "%" + callTypeFilter + "%", "%" + numberFilter + "%" };

			dbHelper = ChatDatabaseHelper.getInstance();
			SQLiteDatabase db_ = dbHelper.getReadableDatabase();
			// calls grouped by number, type and hour.
			recentsCursor = db_.rawQuery(
					"SELECT _id, Type, Number, Date, Duration, Units, Data_Used, COUNT(*),"
							+ "  datetime((strftime('%s',Date) / 3600) * 3600, 'unixepoch') interval "
							+ " FROM Recent_Calls WHERE Type LIKE ?"
							+ " AND Number LIKE ?"
							+ " GROUP BY Number, Type, interval "
							+ "ORDER BY Date DESC LIMIT 100", parms);


			// No rows and no number filter: show the no-recents message and the keypad, and hide
			// the list. If a number filter finds no rows, the current visibility is left as it is.
			if (recentsCursor.getCount() == 0) {
				if (StringUtils.isEmpty(numberFilter)) {
					//if no items then show no recents message and the keypad, hide recents.

					noRecentsLayout.setVisibility(View.VISIBLE);

					{
						keypadLayout.setVisibility(View.VISIBLE);
						setRecentsVisible(false);
					}
				}
			} else {
				//if recents items then ensure hide no recents message. Show dialpad if not visble.
				noRecentsLayout.setVisibility(View.GONE);
				setRecentsVisible(true);
				// With rows, an open search field leaves search mode, which shows recents and
				// hides the dialpad tab strip; otherwise the keypad is forced visible.
				if (filterLayout.getVisibility() == View.VISIBLE) {
					exitSearchMode();
				} else {
					keypadLayout.setVisibility(View.VISIBLE);
				}
			}

			// The adapter is rebuilt only while the fragment is attached to an Activity; otherwise
			// the list keeps the null adapter set at the top.
			if(INSTANCE.getActivity() != null) {
				recentsAdapter = new RecentsAdapter(INSTANCE.getActivity(), INSTANCE.getActivity(), recentsCursor);
				recentsList.setAdapter(recentsAdapter);

				recentsList.setOnGroupExpandListener(new GroupExpandListener());
			}

		} catch (Exception e) {
			Session.logError(TAG, "Error contacting Db", e);
		}
	}

	/**
	 * Typing mode: recents are hidden so the keypad, the filter and the dialpad tab strip fill the
	 * screen. The no-recents message is hidden only when the list shows at most one child view.
	 */
	protected static void enterSearchMode() {
		searching = true;
		setRecentsVisible(false);
		keypadLayout.setVisibility(View.VISIBLE);
		if (recentsList.getChildCount() <= 1) {
			noRecentsLayout.setVisibility(View.GONE);
		}
		dialpadTabsLayout.setVisibility(View.VISIBLE);
		contactFilter.setVisibility(View.VISIBLE);
		MainActivity.hideTabs();
	}

	/**
	 * The reverse of enterSearchMode, except that the keypad is left as it is.
	 */
	protected static void exitSearchMode() {
		searching = false;
		setRecentsVisible(true);
		dialpadTabsLayout.setVisibility(View.GONE);
		contactFilter.setVisibility(View.GONE);
		MainActivity.showTabs();
	}

	/**
	 * Maps '*' to 10, '#' to 11 and each digit to its value, for example '7' to 7. The value is
	 * passed on as a quality level only during a call; otherwise nothing is sent.
	 */
	protected void sendDialpadKey(char digit) {
		int d;
		switch (digit) {
		case '*':
			d = 10;
			break;
		case '#':
			d = 11;
			break;
		default:
			d = digit - '0';
			break;
		}

		if (Session.isInCall()) {

			CallActivity.setQualityLevel(d);
		}
	}

	//---------------------------------------------------------
	// Dialpad event handlers
	//---------------------------------------------------------

	/*
	 * Dial */
	public void dial(String number) {

		// interceptCall returning true means it handled the number. Otherwise requestCountryCode
		// may take over, and placeCall runs only when neither did.
		if (!MainActivity.interceptCall(null, this, number)) {
			if(!requestCountryCode(number)) {
					MainActivity.placeCall(MainActivity.getInstance(), number, true);
					return;
			}
		}

		return;
	}

	/*
	 * Dial contact */
	protected void dialNumber(String number, View view)
    {
		// The voucher pattern is exactly "*123#" followed by 16 digits. Removing the 5-character
		// prefix leaves the code: "*123#1234567890123456" gives "1234567890123456".
		final String prefix = "*123#";

		//Top up if the number matches the voucher number pattern
		String numberString = number;
		if (numberString != null && numberString.matches("^\\*123#[0-9]{16}$"))
		{
			Log.d("DialpadFragment", "numberDialled: voucher code");
			// A boolean resource chooses which of the two top-up tasks runs. Both receive the
			// Activity and the bare 16-digit code.
			boolean useTopup2 = getResources().getBoolean(BooleanIds.use_topup2);
			String voucherCode = numberString.substring(prefix.length());
			if (useTopup2) {
				new TopUpTask(getActivity(), voucherCode).executeSafely(new String[0]);
			}
			else {
				new TopUpVoucherTask(getActivity(), voucherCode).executeSafely(new String[0]);
			}
			// Clears the code from the filter and leaves typing mode once the top-up has started.
			contactFilter.setFilterText("");
			exitSearchMode();
		}
		else
		{
			// Any other input starting with the prefix loses every '*' and '#': "*123#55" becomes
			// "12355".
			if (!StringUtils.isEmpty(number) && number.startsWith(prefix)) {
				number =  number.replace("*", "").replace("#", "");
			}

			// Nothing happens unless the session connects. During a call, CallActivity is reopened
			// with ResumeCall, and the method then goes on to the dial check below without
			// returning.
			if (Session.ensureConnected(getActivity())) {
				if (Session.isInCall()) {

					Intent call = new Intent(view.getContext(), CallActivity.class);
					call.putExtra("ResumeCall", true);
					startActivity(call);
				}

				// The length check uses the filter text, not the cleaned number, so at least 3
				// typed characters are needed. The raw filter text, not the stripped number, is
				// saved as the last dialled.
				if (contactFilter.getFilterText().length() >= 3) {

					//intercept pstn call IF country code not set.
					if (!MainActivity.interceptCall(null, this, number))
						if(!dialWithCountryPrefix(view, number, 1))

						{
							MainActivity.placeCall(getActivity(), number, true);
							Session.setLastDialled(contactFilter.getFilterText());
						}
				}
			}
		}
	}
	
	/**
	 * Numbers starting with "0x" skip the country-code check. Otherwise this matches
	 * requestCountryCode but uses this fragment's Activity and the caller's origin value. It
	 * returns true when the prompt has taken over the call.
	 */
	protected boolean dialWithCountryPrefix(View view, String number, int from) {
		boolean dialed = false;
		if (!number.startsWith("0x")) {
			int countryCode = UserSettingsStore.getInt(SettingKey.CountryCode);
			if(countryCode == 0)
			{
				//prompt for country code, THEN call.
				MainActivity.showCountryCodePrompt(getActivity(), from);
				MainActivity.pendingCallNumber = number;
				dialed = true;
			}
		}
		return dialed;
		
	}

	/**
	 * Dialpad in, text box update */
	protected void onDigitPressed(char digit) {
		// The key is sent to the call first, even when the filter is full. At 21 characters
		// further presses change nothing on screen.
		sendDialpadKey(digit);
		contactFilter.setVisibility(View.VISIBLE);

		if (contactFilter.getFilterText().length() < maxDigits) {

			contactFilter.insertChar(digit);

			// The filter is non-empty after an insert in the usual case, so this normally enters
			// typing mode; an empty result falls back to the recents layout.
			if (StringUtils.isEmpty(contactFilter.getFilterText())) {
				exitSearchMode();

			} else {
				enterSearchMode();
			}
		}
	}

	/*
	 * Save added contact. */
	protected void addContact(String number, View view) {
		// Does nothing during a call. Otherwise it opens the contacts insert screen with the phone
		// number filled in, but only if some app can handle that intent.
		if (!Session.isInCall()) {
			Session.isVisible = true;
			Intent intent = new Intent(Intent.ACTION_INSERT);
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
			
			if(SettingsFragment.canHandleIntent(intent))
			{
				startActivityForResult(intent, Session.baseRequestCode);
			}
		}
	}

	public void showDialpadDialog() {
		new DialpadCallDialog(this, MainActivity.instance, MainActivity.dialpadDialogTitle, MainActivity.dialpadDialogMessage).show();
	}

	/**
	 * Plays the delete feedback tone, removes one character, then picks the layout from what is
	 * left: empty text returns to recents.
	 */
	protected void deleteDigit() {
		MainActivity.playDialTone(MainActivity.deleteKeyFeedback);
		contactFilter.deleteChar();
		if (StringUtils.isEmpty(contactFilter.getFilterText())) {
			exitSearchMode();
		} else {
			enterSearchMode();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Caches three string resources in statics for the static helpers. The second
		// volume-stream call replaces the first, so the hardware volume keys control STREAM_MUSIC.
		long startTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		adUrl = getResources().getString(StringResourceIds.ad_url);
		callLabel = getResources().getString(StringResourceIds.Text_Call);
		backLabel = getResources().getString(StringResourceIds.Text_Back);
		getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		long endTime = System.currentTimeMillis();
		Log.d("onCreate()", (endTime - startTime) + "ms");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		long startTime = System.currentTimeMillis();
		// Inflates without attaching to the container, binds every view into the static fields,
		// and gives each control a listener that holds this fragment.
		View view = inflater.inflate(LayoutResources.dialpad, container, false);
		dialpadLayout = (RelativeLayout) view.findViewById(ViewIds.relativeLayoutDialpad);

		Button digit1Button = (Button) view.findViewById(ViewIds.button1);
		Button digit2Button = (Button) view.findViewById(ViewIds.button2);
		Button digit3Button = (Button) view.findViewById(ViewIds.button3);
		Button digit4Button = (Button) view.findViewById(ViewIds.button4);
		Button digit5Button = (Button) view.findViewById(ViewIds.button5);
		Button digit6Button = (Button) view.findViewById(ViewIds.button6);
		Button digit7Button = (Button) view.findViewById(ViewIds.button7);
		Button digit8Button = (Button) view.findViewById(ViewIds.button8);
		Button digit9Button = (Button) view.findViewById(ViewIds.button9);
		Button buttonAsterisk = (Button) view.findViewById(ViewIds.buttonAsterisk);
		Button digit0Button = (Button) view.findViewById(ViewIds.button0);
		Button buttonHash = (Button) view.findViewById(ViewIds.buttonHash);
		Button buttonAddPerson = (Button) view.findViewById(ViewIds.buttonAddPerson);

		showKeypadLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutTabShowKeypad);
		showKeypadImage = (ImageView) view.findViewById(ViewIds.tabShowKeypadImageView);
		showKeypadTitle = (TextView) view.findViewById(ViewIds.tabShowKeypadTextViewTitle);
		dialpadTabsLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutTabsDialpad);
		callButton = (Button) view.findViewById(ViewIds.tabDialpadCall);
		Button buttonDelete = (Button) view.findViewById(ViewIds.tabDialpadDelete);

		keypadLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutKeypad);

		recentsLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutRecents);
		contactFilter = (DialpadFragment$DialpadFragmentAbbeyContactFilter) view.findViewById(ViewIds.viewAbbeyContactFilter);
		contactFilter.setEditable(false);

		if (defaultAvatar == null) {
			defaultAvatar = Session.createRoundedBitmap(BitmapFactory
					.decodeResource(getResources(), DrawableIds.default_avatar));
		}

		filterLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutFilter);
		filterEditText = (EditText) view.findViewById(ViewIds.editTextFilter);
		clearSearchButton = (Button) view.findViewById(ViewIds.buttonClearSearch);
		cancelSearchButton = (Button) view.findViewById(ViewIds.buttonCancelSearch);

		noRecentsLayout = (RelativeLayout) view.findViewById(ViewIds.relativeLayoutNoRecents);
		recentsList = (PatchedExpandableListView) view.findViewById(ViewIds.expandableListViewRecents);
		recentsList.setVerticalScrollBarEnabled(false);
		recentsList.setHorizontalScrollBarEnabled(false);

		noRecentsLayout.setOnClickListener(new DialpadCallClickListener(this));
		
		//recents footer
		View recentsListViewFooter = inflater.inflate(LayoutResources.recents_list_footer, null);
		recentsListViewFooter.setOnClickListener(new RecentsFooterClickListener(this));
		recentsList.addFooterView(recentsListViewFooter);

		deleteRecentsButton = (Button) view.findViewById(ViewIds.buttonDeleteRecents);
		startConversationButton = (Button) view.findViewById(ViewIds.buttonStartConversation);

		searchToggle = (ToggleButton) view.findViewById(ViewIds.toggleButtonSearch);
		missedToggle = (ToggleButton) view.findViewById(ViewIds.toggleButtonShowCallsMissed);
		settingsToggle = (ToggleButton) view.findViewById(ViewIds.toggleButtonSettings);
		settingsBadgeNew = (ImageView) view.findViewById(ViewIds.toggleButtonSettingsBadgeNew);
		settingsBadge = (TextView) view.findViewById(ViewIds.toggleButtonSettingsBadge);
		optionsLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutOptions);

		// filter intercept focus.
		filterLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutFilter);
		filterLayout.setOnFocusChangeListener(new DialpadFocusChangeListener(this));

		filterEditText = (EditText) view.findViewById(ViewIds.editTextFilter);
		// The search field starts as a text field with capitals; showSearchKeyboard later switches
		// it to digits only.
		filterEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		filterEditText.addTextChangedListener(new DialpadFilterTextWatcher(this));

		clearSearchButton = (Button) view.findViewById(ViewIds.buttonClearSearch);

		clearSearchButton.setOnClickListener(new DialpadClearClickListener2(this));

		cancelSearchButton.setOnClickListener(new DialpadSecondaryClickListener(this));



		settingsToggle.setOnClickListener(new DialpadDialClickListener(this));

		showKeypadLayout.setOnClickListener(new DialpadEraseClickListener(this));

		searchToggle.setOnClickListener(new DialpadPrimaryClickListener(this));

		buttonDelete.setOnLongClickListener(new DialpadClearLongClickListener(this));

		view.setOnClickListener(new DialpadEmptyClickListener(this));

		deleteRecentsButton.setOnClickListener(new DeleteRecentsClickListener(this));
		startConversationButton.setOnClickListener(new DialpadCallButtonClickListener(this));
		missedToggle.setOnClickListener(new DialpadToggleClickListener(this));
		digit1Button.setOnClickListener(new DialpadDigit1ClickListener(this));
		digit2Button.setOnClickListener(new DialpadDigit2ClickListener(this));
		digit3Button.setOnClickListener(new DialpadDigit3ClickListener(this));
		digit4Button.setOnClickListener(new DialpadDigit4ClickListener(this));
		digit5Button.setOnClickListener(new DialpadDigit5ClickListener(this));
		digit6Button.setOnClickListener(new DialpadDigit6ClickListener(this));
		digit7Button.setOnClickListener(new DialpadDigit7ClickListener(this));
		digit8Button.setOnClickListener(new DialpadDigit8ClickListener(this));
		digit9Button.setOnClickListener(new DialpadDigit9ClickListener(this));
		buttonAsterisk.setOnClickListener(new DialpadStarClickListener(this));
		buttonAsterisk.setOnLongClickListener(new DialpadStarLongClickListener(this));
		digit0Button.setOnClickListener(new DialpadDigit0ClickListener(this));
		buttonHash.setOnClickListener(new DialpadHashClickListener(this));
		buttonAddPerson.setOnClickListener(new DialpadLookupClickListener(this));
		callButton.setOnClickListener(new DialpadSpecialClickListener(this));
		callButton.setOnLongClickListener(new DialpadLongClickListener(this));
		buttonDelete.setOnClickListener(new DialpadDeleteClickListener(this));

		digit0Button.setOnLongClickListener(new DialpadPlusLongClickListener(this));

		// show google ads on dialpad tab: banner and native.
		if (UserSettingsStore.getBoolean(SettingKey.ShowGoogleAds)) {

			bannerAd = (AdView) view.findViewById(ViewIds.recentsBannerAd);
			AdRequest adRequest = new AdRequest.Builder().build();
			bannerAd.loadAd(adRequest);
			bannerAd.setAdListener(new DialpadBannerAdListener(this));

			nativeAd = (NativeExpressAdView) view.findViewById(ViewIds.recentsNativeExpressAd);
			AdRequest nativeAdRequest = new AdRequest.Builder().build();
			nativeAd.loadAd(nativeAdRequest);
			nativeAd.setAdListener(new DialpadNativeAdListener(this));
		}
		long endTime = System.currentTimeMillis();
		Log.d(TAG, "onCreateView() total execution time: " + (endTime - startTime) + "ms");
		return view;
	}

	@Override
	public void onPause() {
		// The keyboard is hidden before the fragment pauses, while the search field's window token
		// is still valid.
		hideKeyboard();
		super.onPause();
	}

	@Override
	public void onResume() {
		long startTime = System.currentTimeMillis();
		super.onResume();
		// INSTANCE is set before anything else, so loadRecents and the static helpers below can
		// reach the Activity. The views are then bound again from getView(), which must exist at
		// this point.
		INSTANCE = this;

		showKeypadLayout = (LinearLayout) getView().findViewById(ViewIds.linearLayoutTabShowKeypad);
		showKeypadImage = (ImageView) getView().findViewById(ViewIds.tabShowKeypadImageView);
		showKeypadTitle = (TextView) getView().findViewById(ViewIds.tabShowKeypadTextViewTitle);
		dialpadTabsLayout = (LinearLayout) getView().findViewById(ViewIds.linearLayoutTabsDialpad);
		callButton = (Button) getView().findViewById(ViewIds.tabDialpadCall);
		Button buttonDelete = (Button) getView().findViewById(ViewIds.tabDialpadDelete);

		keypadLayout = (LinearLayout) getView().findViewById(ViewIds.linearLayoutKeypad);

		recentsLayout = (LinearLayout) getView().findViewById(ViewIds.linearLayoutRecents);
		contactFilter = (DialpadFragment$DialpadFragmentAbbeyContactFilter) getView().findViewById(ViewIds.viewAbbeyContactFilter);
		contactFilter.setEditable(false);

		if (defaultAvatar == null) {
			defaultAvatar = Session.createRoundedBitmap(BitmapFactory
					.decodeResource(getResources(), DrawableIds.default_avatar));
		}

		filterLayout = (LinearLayout) getView().findViewById(ViewIds.linearLayoutFilter);
		filterEditText = (EditText) getView().findViewById(ViewIds.editTextFilter);
		clearSearchButton = (Button) getView().findViewById(ViewIds.buttonClearSearch);
		cancelSearchButton = (Button) getView().findViewById(ViewIds.buttonCancelSearch);

		noRecentsLayout = (RelativeLayout) getView().findViewById(ViewIds.relativeLayoutNoRecents);
		noRecentsImage = (ImageView) getView().findViewById(ViewIds.imageViewNoRecents);
		recentsList = (PatchedExpandableListView) getView().findViewById(ViewIds.expandableListViewRecents);
		recentsList.setVerticalScrollBarEnabled(false);
		recentsList.setHorizontalScrollBarEnabled(false);
		recentsList.setOnScrollListener(new DialpadScrollListener(this));

		badge = (TextView) getView().findViewById(ViewIds.textViewBadge);

		// clear missed call notifications.
		CallNotifications.clearAllMissedCalls();

		if (filterEditText != null) {
			filterEditText.setText("");
		}
		if (contactFilter != null) {
			contactFilter.setFilterText("");
		}
		showKeypad();
		// Entering and then leaving typing mode resets the layout: the keypad and recents are
		// visible, and the dialpad tab strip and the filter are hidden. loadRecents then settles
		// the final visibility from the query result.
		enterSearchMode();
		exitSearchMode();

		optionsLayout.setVisibility(View.GONE);
		startConversationButton.setVisibility(View.GONE);
		missedToggle.setVisibility(View.VISIBLE);

		loadRecents();
		Session.isFirstRun = true;

		updateCallButton();

		// The call quality setting is read again on every resume, so changes made elsewhere take
		// effect here.
		callQuality = UserSettingsStore.getInt(SettingKey.CallQuality);

		// A search row left open is closed, which also empties its text and shows the keypad
		// again.
		if (isSearchVisible()) {
			toggleSearch();
		}

		updateBadges();
		long endTime = System.currentTimeMillis();
		Log.d("onResume()", (endTime - startTime) + "ms");
	}
}
