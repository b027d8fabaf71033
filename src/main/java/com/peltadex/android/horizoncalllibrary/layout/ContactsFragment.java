/*
 * Shows the user's contacts with a search bar, an app-user-only toggle and pull-to-refresh. Views
 * and filter state live in static fields, so the listener classes, the main-thread FilterHandler
 * and the static helpers all reach them through the class. onCreateView must run before most
 * static methods. Typing flows through FilterTextWatcher2, scheduleFilter and FilterHandler into
 * filterContacts, which queries the app's own Contacts table in the chat database and installs a
 * fresh ContactsListAdapter. The system contacts loader only triggers that same rebuild when it
 * finishes. onPause saves the list's scroll position, which filterContacts restores after each
 * rebuild.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {
	static final String TAG = ContactsFragment.class.getName();
	/**
	 * These view references are static and reassigned by every onCreateView, so all instances and
	 * helper classes share the most recently inflated layout.
	 */
	protected static RelativeLayout titleLayout;
	protected static LinearLayout filterLayout;
	protected static EditText filterEditText;
	protected static Button clearSearchButton;
	protected static Button cancelSearchButton;
	protected static View searchFilterView;
	protected static ListView contactsListView;
	protected static LinearLayout sideIndexLayout;
	protected static LinearLayout sideIndexContainer;
	protected static RelativeLayout noContactsLayout;
	protected static SwipeRefreshLayout swipeRefreshLayout;
	protected static ToggleButton searchToggleButton;
	protected static ToggleButton appFriendToggleButton;
	protected static Button addContactButton;
	protected static Button searchContactsButton;
	protected static Button showConversationsButton;
	protected static TextView badgeTextView;
	
	/**
	 * Decoded and rounded once in onCreate, then shared by every instance.
	 */
	protected static Bitmap default_avatar;
	
	/**
	 * Replaced as a whole by loadMatchingContacts with the ids of system contacts that have a
	 * phone number in the app-user list.
	 */
	private static List<String> filteredContactIds = new ArrayList<String>();



	/**
	 * Last filter text read from the search box by FilterHandler. It is reused when the loader
	 * finishes and by the app-friend toggle.
	 */
	protected static String filterText = "";

	/**
	 * One-shot flag read by FilterTextWatcher2: the next text change after it is set true is
	 * swallowed and the flag cleared. This keeps programmatic setText calls from scheduling a
	 * filter.
	 */
	protected static boolean ignoreNextTextChange = true;
	/**
	 * Set by real typing and cleared by resetFilter. FilterHandler passes it to filterContacts as
	 * resetPosition.
	 */
	protected static boolean userTyped = false;

	protected static final Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;

	protected static String[] selectionArgs = null;

	private static final String[] contactsProjection = new String[]{"_id", "display_name"};


	protected static Locale locale = Locale.getDefault();

	/**
	 * Set false in onCreate, onCreateView, onPause and onResume.
	 */
	private static boolean resumed = false;
	/**
	 * Number of rows in the last filterContacts result with IsSystemContact equal to 1.
	 */
	protected static int systemContactCount = 0;
	
	protected static int indexerHighlightColor;
	protected static int listRowBackgroundColor;
	
	/**
	 * Rebuilds the list from the app's Contacts table. Rows match when SortName or DisplayName
	 * contains the lower-cased filter. System contacts come first, then rows in localized SortName
	 * order. The cursor is handed to a new adapter that stays open with it. Any query or adapter
	 * failure is logged without the exception.
	 */
	protected static void filterContacts(String filter, boolean cleanFilter, boolean resetPosition) throws BadHanyuPinyinOutputFormatCombination {
		if (MainActivity.getInstance() == null) {
			Session.logError(TAG, "Activity was null");
			return;
		}
		// When the contact database is flagged unavailable, only the empty-state layout is shown
		// and no query runs. This check is skipped if the view was never inflated.
		if (ContactsFragment.noContactsLayout != null) {
			if (!UserSettingsStore.getBoolean(SettingKey.IsContactDbAvailable)) {
				ContactsFragment.noContactsLayout.setVisibility(View.VISIBLE);
				return;
			} else {
				ContactsFragment.noContactsLayout.setVisibility(View.GONE);
			}
		}


		// The text is lower-cased here, so the match works on lower case;
		// "ANN" becomes the pattern "%ann%".
		String name = filter.toLowerCase(Locale.getDefault());
		// Empty unless the app-friend toggle is checked, in which case only app users match.
		String onlyAppFriends = ContactsFragment.isAppFriendOnly() ? " AND IsAppUser=1 " : "";
		try {
			String sql = "SELECT * FROM Contacts" +
					" WHERE (SortName LIKE lower(?) OR DisplayName LIKE lower(?))" +
					onlyAppFriends +
					" ORDER BY IsSystemContact DESC, SortName COLLATE LOCALIZED ASC;";
			String pattern = "%" + name + "%";

			SQLiteDatabase db = ChatDatabaseHelper.getInstance().getWritableDatabase();

			Cursor cursor = db.rawQuery(sql, new String[]{pattern, pattern});

			// The count is reset, then the whole cursor is walked before the adapter gets it. For
			// example, rows with IsSystemContact 1, 0, 1 give 2.
			ContactsFragment.systemContactCount = 0;
			if (cursor.moveToFirst()) {


				do {
					int isSysteContact = cursor.getInt(cursor.getColumnIndex("IsSystemContact"));

					if (isSysteContact == 1) {
						ContactsFragment.systemContactCount ++;
					}
				} while (cursor.moveToNext());
			}

			// A new adapter is built on every call and stored on MainActivity for other code to
			// use.
			MainActivity.contactsAdapter = new ContactsListAdapter(MainActivity.getInstance(), cursor);	
			if (ContactsFragment.contactsListView != null) {
				ContactsFragment.contactsListView.setAdapter(MainActivity.contactsAdapter);
				ContactsFragment.swipeRefreshLayout.setOnRefreshListener(new ContactsRefreshListener());
				MainActivity.contactsAdapter.refresh();
				// Restores the position saved in onPause, for example row 12 drawn 38 pixels above
				// the top padding.
				ContactsFragment.contactsListView.setSelectionFromTop(MainActivity.getContactsListPosition(), MainActivity.getContactsListTop());
			}

		} catch (Exception e) {
			Session.logError(TAG, "Error getting contacts");
		}
	}


	/**
	 * Tells whether any phone number of one system contact, after normalising, is in the app-user
	 * list. It returns true at the first exact List.contains match, and false when the activity is
	 * gone, the query returns null or the query fails.
	 */
	private static boolean hasPhoneMatch(long contactId, List<String> onlineFriends) {
		if (MainActivity.instance != null) {
			Cursor phones = null;
			try {
				phones = MainActivity.instance.getContentResolver().query( 
						Phone.CONTENT_URI, 
						null, 
						Phone.CONTACT_ID + " = " + contactId, 
						null, 
						null);

				if (phones == null) {
					return false;
				}

				while (phones.moveToNext()) 
				{ 
					String phoneNumber;
					phoneNumber = phones.getString( 
							phones.getColumnIndex( 
									Phone.NUMBER)); 

					// Each raw number is passed through userHost and then toInternationalNumber,
					// so it compares in the same form as the entries of onlineFriends.
					phoneNumber =  Session.userHost(phoneNumber);

					phoneNumber = CallSignaling.callState.toInternationalNumber(phoneNumber);

					if (onlineFriends.contains(phoneNumber)) {
						return true;
					}					

				}
			} catch (Exception e) {
				MediaStorage.logException(TAG, "Failed to get contact numbers.", e);
			} finally {
				// Runs on every exit, including the early return true, so the phone cursor is
				// always released.
				if (phones != null && !phones.isClosed()) {
					phones.close();
				}
			}
		}
		return false;
	}


	/**
	 * Returns false until onCreateView has found the toggle.
	 */
	protected static boolean isAppFriendOnly() {
		return ContactsFragment.appFriendToggleButton != null ? ContactsFragment.appFriendToggleButton.isChecked() : false;
	}



	/**
	 * Throws if called before onCreateView, because searchFilterView is then null.
	 */
	public static boolean isSearchVisible() {

		return ContactsFragment.searchFilterView.getVisibility() == View.VISIBLE;
	}




	protected static void showKeyboard() {

		if (ContactsFragment.filterEditText != null && MainActivity.getInstance() != null) {
			InputMethodManager imm = (InputMethodManager)MainActivity.getInstance().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// SHOW_FORCED keeps the keyboard up even though it was requested by code rather than a
			// touch. MainActivity is told it is showing.
			imm.toggleSoftInputFromWindow(ContactsFragment.filterEditText.getApplicationWindowToken(),InputMethodManager.SHOW_FORCED, 0);
			MainActivity.onKeyboardShown();
		}
	}

	protected static void hideKeyboard() {

		if (ContactsFragment.filterEditText != null && MainActivity.getInstance() != null) {
			InputMethodManager imm = (InputMethodManager)MainActivity.getInstance().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ContactsFragment.filterEditText.getWindowToken(), 0);
			MainActivity.onKeyboardHidden();
		}
	}

	/**
	 * Switches between the title bar and the search bar. Showing search focuses the text box, and
	 * SearchFocusChangeListener then raises the keyboard. Hiding calls hideKeyboard, which already
	 * notifies MainActivity when its guard passes, and notifies MainActivity again directly.
	 */
	public static void toggleSearch() {
		if (!isSearchVisible()) {			
			ContactsFragment.titleLayout.setVisibility(View.GONE);
			ContactsFragment.searchFilterView.setVisibility(View.VISIBLE);
			ContactsFragment.filterEditText.requestFocus();
		} else {
			ContactsFragment.hideKeyboard();
			MainActivity.onKeyboardHidden();
			ContactsFragment.titleLayout.setVisibility(View.VISIBLE);
			ContactsFragment.searchFilterView.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Clearing userTyped first makes the scheduled run pass resetPosition as false.
	 */
	public static void resetFilter() {
		userTyped = false;
		scheduleFilter();
	}

	/**
	 * Debounces filtering by 333 ms on the main-thread handler. The message is obtained before
	 * removeMessages but not yet queued, so only older pending 30001 messages are dropped. Typing
	 * "a", "an", "ann" within 333 ms runs the filter once, on "ann".
	 */
	protected static void scheduleFilter() {
		Message msg = Message.obtain(ContactsFragment.searchHandler, 30001, "");
		ContactsFragment.searchHandler.removeMessages(30001);
		ContactsFragment.searchHandler.sendMessageDelayed(msg, 333L);
	}



	//Search handler
	protected static final Handler searchHandler = new FilterHandler(Looper.getMainLooper());

	/**
	 * Starts a ContactsRefreshTask. It is used by pull-to-refresh and by the first-ever
	 * onCreateView.
	 */
	protected static void startContactLoad() {
		new ContactsRefreshTask().executeSafely(new Void[0]);

	}



	/**
	 * Resets every child of the side index to the plain row background. It needs onCreateView to
	 * have set sideIndexContainer.
	 */
	protected static void updateSideIndexColors() {
		for (int i = 0; i < ContactsFragment.sideIndexContainer.getChildCount(); i++) {
			View indexLayout = ContactsFragment.sideIndexContainer.getChildAt(i);
			indexLayout.setBackgroundColor(listRowBackgroundColor);
		}

	}

	/**
	 * Rebuilds filteredContactIds from visible system contacts. With no app users the result is an
	 * empty list. If the activity is gone or the query returns null, the old list is kept.
	 */
	protected static void loadMatchingContacts() {
		List<String> onlineFriends = Session.getAppUsers();
		List<String> matchedContacts = new ArrayList<String>();

		if (MainActivity.instance == null) {
			return;
		}
		if (onlineFriends != null && onlineFriends.size() > 0) {
			// The argument "%" + "%" is "%%", so every non-null display name matches. Each contact
			// then costs one more phone query in hasPhoneMatch.
			Cursor phones = MainActivity.instance.getContentResolver().query(ContactsFragment.contactsUri, ContactsFragment.contactsProjection, 
					"in_visible_group='1' AND display_name LIKE ?", 
					new String[]{"%" + "%"}, 
					"display_name COLLATE NOCASE ASC"); 
			if (phones == null) {
				return;
			}

			while (phones.moveToNext()) 
			{ 
				String contactId = phones.getString(0);
				// Contact ids come back as strings. They are parsed for the phone query but stored
				// in their string form.
				long contactIdLong = Long.parseLong(contactId);

				if (ContactsFragment.hasPhoneMatch(contactIdLong, onlineFriends)) {

					matchedContacts.add(contactId);

				}
			}
			phones.close();

		}

		ContactsFragment.filteredContactIds = matchedContacts;
	}


	protected void updateAppFriendToggle() {
		// The toggle is hidden only for a speaker session whose userPassword equals neither of the
		// two listed values; in every other case it is shown.
		if (Session.isSpeaker && !Session.userPassword.equals("com.example.partnerapp") && !Session.userPassword.equals("com.example.partnerapp.head")) {
			appFriendToggleButton.setVisibility(View.GONE);
		} else {
			appFriendToggleButton.setVisibility(View.VISIBLE);
		}
	}





	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 0 with this fragment as callbacks. onCreateLoader uses filterEditText, which
		// onCreateView has set by this point in the fragment lifecycle.
		getLoaderManager().initLoader(0, null, this);
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resumed = false;
		// First run only: upload permission and both of its "set" markers are written together.
		// Because the marker is then true, later runs skip this block.
		if (!UserSettingsStore.getBoolean(SettingKey.AllowedUploadContactsPostAcivationSet)) {
			UserSettingsStore.setBoolean(SettingKey.AllowedUploadContacts,true);
			UserSettingsStore.setBoolean(SettingKey.AllowedUploadContactsSet,true);
			UserSettingsStore.setBoolean(SettingKey.AllowedUploadContactsPostAcivationSet,true);
		}
		if (default_avatar == null) {
			Bitmap b = BitmapFactory.decodeResource(this.getResources(), R.drawable.default_avatar);

			default_avatar = Session.createRoundedBitmap(b);
		}

	}




	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Puts the saved filter back into the box. Since onCreateView set ignoreNextTextChange,
		// this change does not schedule a filter.
		ContactsFragment.filterEditText.setText(ContactsFragment.filterText);

		// With an empty filter the argument is "%%", which matches every visible contact.
		ContactsFragment.selectionArgs = new String[]{"%" + ContactsFragment.filterText + "%"};

		return new CursorLoader(getActivity(), ContactsFragment.contactsUri, ContactsFragment.contactsProjection, 
				"in_visible_group='1' AND display_name LIKE ?", 
				ContactsFragment.selectionArgs, 
				"display_name COLLATE NOCASE ASC");

	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contacts,container, false);

		resumed = false;
		// Set before the text watcher is attached, so the first programmatic change is ignored.
		ContactsFragment.ignoreNextTextChange = true;

		ContactsFragment.contactsListView = (ListView)view.findViewById(R.id.listViewContacts);
		ContactsFragment.contactsListView.setTextFilterEnabled(true);
		ContactsFragment.contactsListView.requestFocus();
		ContactsFragment.contactsListView.setFastScrollEnabled(false);
		ContactsFragment.contactsListView.setFastScrollAlwaysVisible(false);
		ContactsFragment.contactsListView.setDivider(null);
		ContactsFragment.contactsListView.setDividerHeight(0);

		ContactsFragment.sideIndexLayout = (LinearLayout)view.findViewById(R.id.linearLayoutSideIndex);

		ContactsFragment.sideIndexContainer = (LinearLayout)view.findViewById(R.id.linearLayoutSideIndex);


		ContactsFragment.filterLayout = (LinearLayout)view.findViewById(R.id.linearLayoutFilter);
		ContactsFragment.filterEditText = (EditText)view.findViewById(R.id.editTextFilter);
		ContactsFragment.titleLayout = (RelativeLayout)view.findViewById(R.id.relativeLayoutTitleMain);
		ContactsFragment.appFriendToggleButton = (ToggleButton)view.findViewById(R.id.toggleButtonAppFriend);
		ContactsFragment.addContactButton = (Button)view.findViewById(R.id.addContact);
		ContactsFragment.searchContactsButton = (Button)view.findViewById(R.id.searchContacts);
		ContactsFragment.searchFilterView = view.findViewById(R.id.searchFilterContacts);
		ContactsFragment.searchToggleButton = (ToggleButton)view.findViewById(R.id.toggleButtonSearch);
		ContactsFragment.showConversationsButton = (Button)view.findViewById(R.id.buttonShowConversations);
		ContactsFragment.showConversationsButton.setVisibility(View.GONE);
		ContactsFragment.swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.contacts_swipe_refresh_layout);
		ContactsFragment.swipeRefreshLayout.setColorSchemeResources(R.color.Color_Notification_Orange);
		ContactsFragment.noContactsLayout = (RelativeLayout)view.findViewById(R.id.relativeLayoutNoContacts);

		ContactsFragment.searchToggleButton.setOnClickListener(new SearchToggleClickListener(this));		

		ContactsFragment.showConversationsButton.setOnClickListener(new ShowConversationsClickListener(this));

		ContactsFragment.appFriendToggleButton.setOnClickListener(new ApplyFilterClickListener(this));

		ContactsFragment.addContactButton.setOnClickListener(new AddContactClickListener(this));

		ContactsFragment.filterEditText.setOnFocusChangeListener(new SearchFocusChangeListener(this));

		ContactsFragment.searchContactsButton.setOnClickListener(new SearchButtonClickListener(this));
		
		indexerHighlightColor = this.getResources().getColor(R.color.IndexerHighlight);
		listRowBackgroundColor = this.getResources().getColor(R.color.ListViewRowBackground);
		
		// The watcher is attached after every other search view is found, because its callback
		// uses clearSearchButton.
		ContactsFragment.filterEditText.addTextChangedListener(new FilterTextWatcher2(this));
		ContactsFragment.clearSearchButton = (Button)view.findViewById(R.id.buttonClearSearch);
		ContactsFragment.clearSearchButton.setOnClickListener(new ClearSearchClickListener(this));
		ContactsFragment.cancelSearchButton = (Button)view.findViewById(R.id.buttonCancelSearch);
		ContactsFragment.cancelSearchButton.setOnClickListener(new CancelSearchClickListener(this));
		
		// A contact load starts only the first time this setting is false. After that, loads come
		// from pull-to-refresh.
		if (!UserSettingsStore.getBoolean(SettingKey.LoadContactListOnce)) {
			startContactLoad();
			UserSettingsStore.setBoolean(SettingKey.LoadContactListOnce, true);
		}
		
		return view;


	}



	public void applyLoaderResult(Loader<Cursor> loader, Cursor cursor) {
		try {
			// The loader's cursor is not passed on. The list is rebuilt by filterContacts from the
			// app's Contacts table with the current filterText.
			ContactsFragment.filterContacts(ContactsFragment.filterText, true, false);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
		}
	}



	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (MainActivity.contactsAdapter != null) {
			// Detaches the cursor from the shared adapter once the loader resets it.
			MainActivity.contactsAdapter.swapCursor(null);
		}
	}



	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		applyLoaderResult(loader, cursor);
	}



	@Override
	public void onPause() {
		// Guards the setText("") below so that clearing the box on pause schedules no filter.
		ContactsFragment.ignoreNextTextChange = true;
		ContactsFragment.filterEditText.setText("");
		ContactsFragment.filterEditText.clearFocus();
		ContactsFragment.resumed = false;
		int index = ContactsFragment.contactsListView.getFirstVisiblePosition();
		View v = ContactsFragment.contactsListView.getChildAt(0);
		// The offset is measured from the top padding so that setSelectionFromTop puts the row
		// back at the same spot. For example, a child top of -30 and padding of 8 give -38. With
		// no child drawn the offset is 0.
		int top = (v == null) ? 0 : v.getTop() - ContactsFragment.contactsListView.getPaddingTop();
		MainActivity.saveContactsListPosition(index,top);
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Unchecks the app-friend toggle through a click, which also fires
		// ApplyFilterClickListener and refilters without the app-user condition.
		if (ContactsFragment.appFriendToggleButton.isChecked()) {
			ContactsFragment.appFriendToggleButton.performClick();
		}
		super.onPause();
	}



	@Override
	public void onRefresh() {
		// Does the same as ContactsRefreshListener, which filterContacts installs on the swipe
		// layout.
		ContactsFragment.startContactLoad();
	}



	@Override
	public void onResume() {

		super.onResume();
		resumed = false;
		// Re-evaluated on each resume, since the session fields may have changed.
		updateAppFriendToggle();

		// The badge is looked up in this fragment's view and hidden on every resume.
		ContactsFragment.badgeTextView = (TextView)this.getView().findViewById(R.id.textViewBadge);
		ContactsFragment.badgeTextView.setVisibility(View.GONE);

	}




}
