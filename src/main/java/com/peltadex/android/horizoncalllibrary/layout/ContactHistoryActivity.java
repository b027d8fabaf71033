/*
 * Shows one device contact: name, avatar, favourite star, last-seen status, its phone numbers and
 * emails, and the recorded calls that match the number, type and date passed in the launching
 * intent. onCreate inflates the layout, caches colours and texts, finds the views and wires the
 * floating menu and button listeners. onResume reads the intent extras into the static contactId
 * and contactName, fills the history list from the Recent_Calls table, and reads the starred flag.
 * It then rebuilds contactEntries from the contacts provider, picks an avatar, checks online
 * state, starts ContactUpdateTask2 with numberIds and fills the numbers list. Colours, adapters,
 * the avatar and the contact id are static, so every instance shares them and the latest one to
 * run overwrites them.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.ColorResources;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.CallSession;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.DateEntry;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class ContactHistoryActivity extends HorizonActivity {

	{
		// The instance initializer sets the inherited activityType code before the constructor
		// body and before any lifecycle method runs.
		activityType = "F1";
	}

	/**
	 * The floating menu and its layout are static, so each new instance's onCreate replaces the
	 * ones built by an earlier instance.
	 */
	protected static LinearLayout floatingMenuLayout;
	protected static FloatingMenuController floatingMenu;

	protected static int colorLightGrey;
	protected static int colorBlack;

	protected static int colorStatusGreen;
	protected static int colorStatusPurple;

	protected static int colorHorizonUser;
	protected static int colorHighlight;
	protected static int colorOverlay;

	static protected int colorWhite;

	/**
	 * Decoded and shadowed only while still null, so the bitmap is built once and then reused by
	 * later instances.
	 */
	private static Bitmap defaultAvatar;

	/**
	 * Both adapters are replaced with new ones on each resume: the history adapter every time, the
	 * numbers adapter when at least one phone or email row exists.
	 */
	protected static ContactNumberAdapter2 numbersAdapter;
	protected static CallHistoryAdapter historyAdapter;

	/** The log tag. */
	static final String TAG = ContactHistoryActivity.class.getName();

	/** The Constant dateTimeFormat. */
	protected final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"dd/MM H:mm", Locale.getDefault());

	/** The Constant timeFormat. */
	protected final static SimpleDateFormat timeFormat = new SimpleDateFormat(
			"H:mm", Locale.getDefault());

	/** The time zone. */
	protected final TimeZone timeZone = TimeZone.getDefault();

	/** The locale. */
	protected final Locale locale = Locale.getDefault();

	/**
	 * The date format.
	 */
	protected final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH-mm-ss", locale);

	/**
	 * The contact entries.
	 */
	protected ArrayList<ContactItem> contactEntries = null;

	/**
	 * The number ids.
	 */
	protected Long[] numberIds = null;

	/**
	 * The number flags.
	 */
	boolean[] numberFlags = null;

	/** The last number. */
	protected String lastNumber = null;

	protected String smsInviteText;

	protected String emailText;

	protected RelativeLayout checkStatusLayout;
	protected LinearLayout refreshStatusLayout;
	protected Button refreshStatusButton;

	protected Button backButton;

	protected Button callButton;

	protected Button editButton;
	protected Button favouriteButton;

	protected TextView nameView;
	protected TextView lastSeenView;
	protected TextView lastSeenLabelView;

	protected LinearLayout statusLayout;

	protected ListView numbersList;
	protected ListView historyList;

	protected String onlineText;
	protected String offlineText;
	protected String inviteText;

	protected ImageView contactImage;

	protected RelativeLayout viewContactLayout;

	/**
	 * Mirrors the contact's STARRED column: it is 0 when not starred and treated as starred when
	 * nonzero. It is read in onResume and flipped between 0 and 1 by toggleFavourite.
	 */
	protected int favouriteState;

	/**
	 * The spin goes from 0 to 1800 degrees (five full turns) around the view's centre, 0.5 of its
	 * width and height. The animation is built from these fields when the instance is created, so
	 * changing them later has no effect on it.
	 */
	protected float rotationFrom = 0.0f;
	protected float rotationTo = 360.0f * 5.0f;
	protected long rotationDuration = 1000;
	protected RotateAnimation refreshAnimation = new RotateAnimation(rotationFrom, rotationTo, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

	private static ChatDatabaseHelper database = null;

	/**
	 * Set from the intent extras in onResume and concatenated unquoted into provider selections,
	 * so it must be a numeric string for those queries to match.
	 */
	protected static String contactId = null;
	protected static String contactName = null;

	/**
	 * Asks the adapter only when the list has rows. When nothing is checked, it shows a toast and
	 * returns "" instead of null, so callers must check for an empty string.
	 */
	protected String getSelectedNumber() {
		String number = null;
		if (this.numbersAdapter != null && this.numbersList != null
				&& this.numbersList.getCount() > 0) {
			number = this.numbersAdapter.getCheckedNumber();
		}
		if (number == null) {
			Toast.makeText(this, Strings.noNumberSelectedText, Toast.LENGTH_LONG).show();
			number = "";
		}
		return number;
	}

	static public boolean isNotValidEmail(String email) {
		return !isValidEmail(email);
	}

	static public boolean isValidEmail(String email) {
		boolean result=false;
		try{
			result = Pattern.compile(
					"^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$").matcher(email).matches();
		}catch (Exception ex) {
			result = false;
		}

		return result;	
	}

	/**
	 * Both hooks are empty here and are meant to be overridden.
	 */
	protected void onCheckStatusChanged(boolean visible) {
		if (visible) {
			onStatusShown();
		} else {
			onStatusHidden();
		}
	}

	/**
	 * A null entry or calendar gives the unknown text. Otherwise the calendar is formatted as
	 * "yyyy-MM-dd HH-mm-ss" and passed to CallUtils.formatRelativeTime. If that throws
	 * ParseException, the error is only logged and the last-seen text keeps its previous value.
	 */
	protected void displayLastSeen(String[] numbers) {
		DateEntry date = null;
		date = Session.getLastSeen(numbers);
		if (date == null || date.getCalendar() == null) {
			setLastSeenText(Strings.lastSeenUnknownText);
		} else {
			final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
			final String dateStored = dateFormat.format(date.getCalendar().getTime());
			try {
				final String dateFormatted = CallUtils.formatRelativeTime(dateStored);
				setLastSeenText(dateFormatted);
			} catch (ParseException e) {
				MediaStorage.logException(TAG, "Stored date was invalid", e);
			}
		}
	}

	/**
	 * Column index 1 is STARRED because of the projection order. The flag is returned as 0 when no
	 * visible contact has this id, including when contactId is null and the selection becomes
	 * "_id=null".
	 */
	protected int getStarredFlag() {
		String[] settingsProjection = new String[] {
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.STARRED
		};

		String selection = ContactsContract.Contacts.IN_VISIBLE_GROUP + "='1' AND "
				+ ContactsContract.Contacts._ID + "="
				+ contactId;
		Cursor settingsCursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				settingsProjection,
				selection,
				null,
				null);
		int starredFlag = 0;
		if (settingsCursor.moveToFirst()) {
			starredFlag = settingsCursor.getInt(1);
		}
		settingsCursor.close();
		return starredFlag;
	}

	/**
	 * Online is reported only when a last-seen entry exists, has a calendar, and its value is
	 * exactly 1.
	 */
	protected boolean isNumberOnline(String[] numbers) {
		DateEntry date = Session.getLastSeen(numbers);
		boolean online = false;
		if (date != null && date.getCalendar() != null) {
			int onlineState = date.getValue();
			if (onlineState == 1) {
				online = true;
			}
		}
		return online;
	}

	/**
	 * Long.parseLong throws for a null or non-numeric contactId before any state changes. Any
	 * nonzero state becomes 0, and the icon is updated before the provider write.
	 */
	protected void toggleFavourite() {
		long id = Long.parseLong(contactId);
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		ContentValues values = new ContentValues();
		if (favouriteState == 0) {
			favouriteState = 1;
		} else {
			favouriteState = 0;
		}
		updateFavouriteIcon();
		values.put(ContactsContract.Contacts.STARRED, favouriteState);
		getContentResolver().update(uri, values, null, null);
	}

	/**
	 * This stores the number in lastNumber, as setSelectedNumber does.
	 */
	protected void selectNumber(final String number) {
		lastNumber = number;
		if (CallSignaling.userAccount.creditEnabled == true) {

		}
	}

	protected void updateFavouriteIcon() {
		if (favouriteState == 0) {
			favouriteButton
			.setBackgroundResource(DrawableIds.favourite_unselected);
		} else {
			favouriteButton
			.setBackgroundResource(DrawableIds.favourite_selected);
		}
	}

	protected void setSelectedNumber(final String number) {
		lastNumber = number;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.contact_history);
		// The orientation lock is controlled by a boolean resource, so each build configuration
		// can enable it without code changes.
		if (getResources().getBoolean(BooleanIds.portrait_only)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Stored in static fields, so the values come from the resources of the most recently
		// created instance.
		colorLightGrey = getResources().getColor(ColorResources.LightGreyText);
		colorBlack = getResources().getColor(ColorResources.Black);

		colorStatusGreen = getResources().getColor(ColorResources.StatusGreen);
		colorStatusPurple = getResources().getColor(ColorResources.StatusPurple);
		colorHorizonUser = getResources().getColor(ColorResources.ContactViewHorizonUser);
		colorHighlight = getResources().getColor(ColorResources.ContactViewHighlight);
		colorOverlay = getResources().getColor(ColorResources.ContactOverlayColor);
		colorWhite = getResources().getColor(ColorResources.White);

		onlineText = getResources().getString(StringResourceIds.Text_Online);
		offlineText = getResources().getString(StringResourceIds.Text_Offline);
		inviteText = getResources().getString(StringResourceIds.Text_Invite);
		smsInviteText = getResources().getString(StringResourceIds.Text_SMSInvite);
		emailText = getResources().getString(StringResourceIds.Text_Email);

		checkStatusLayout = (RelativeLayout) findViewById(ViewIds.relativeLayoutButtonCheckStatus);
		refreshStatusLayout = (LinearLayout) findViewById(ViewIds.linearLayoutRefreshStatus);
		refreshStatusButton = (Button) findViewById(ViewIds.buttonRefreshStatus);
		// The refresh spin starts as soon as the view is found.
		refreshStatusButton.startAnimation(refreshAnimation);
		backButton = (Button) findViewById(ViewIds.buttonBack);
		callButton = (Button) findViewById(ViewIds.buttonCall);
		editButton = (Button) findViewById(ViewIds.buttonEdit);
		favouriteButton = (Button) findViewById(ViewIds.buttonFavourite);
		nameView = (TextView) findViewById(ViewIds.textViewName);
		lastSeenView = (TextView) findViewById(ViewIds.textViewLastSeen);
		lastSeenLabelView = (TextView) findViewById(ViewIds.textViewLastSeenLabel);
		statusLayout = (LinearLayout) findViewById(ViewIds.linearLayoutStatus);
		numbersList = (ListView) findViewById(ViewIds.listViewNumbers);
		historyList = (ListView) findViewById(ViewIds.listViewHistory);

		if (defaultAvatar == null) {
			final Bitmap dummyPic = BitmapFactory.decodeResource(getResources(), DrawableIds.default_avatar);
			defaultAvatar = Session.addShadow(dummyPic);
		}

		viewContactLayout = (RelativeLayout) findViewById(ViewIds.relativeLayoutViewContact);
		contactImage = (ImageView) findViewById(ViewIds.imageViewContact);
		// The shared default avatar is shown until onResume finds a contact picture.
		contactImage.setImageBitmap(defaultAvatar);

		floatingMenuLayout = (LinearLayout) findViewById(ViewIds.linearLayoutFloatingMenu);

		/* The root content view hosts the floating menu. */
		final View hostView = findViewById(android.R.id.content);
		floatingMenu = new FloatingMenuController(this, hostView, floatingMenuLayout);
		floatingMenu.setOptionsVisible(true, true, true, true, true, false, false, true, false);
		// The menu layout is hidden after the controller is built from it.
		floatingMenuLayout.setVisibility(View.GONE);
		if (CallSignaling.userAccount.creditEnabled == true) {
			if (CallSignaling.userAccount.isAllowed(MessageType.CreditTransfer.getCode()) == true) {

			}
		}

		backButton.setOnClickListener(new FinishClickListener(this));

		nameView.setOnClickListener(new DummyClickListener(this));

		floatingMenu.getMessageButton().setOnClickListener(new SendMessageClickListener(this, this));
		floatingMenu.getSmsButton().setOnClickListener(new SendSmsClickListener(this, this));
		floatingMenu.getVoicemailButton().setOnClickListener(new CallVoicemailClickListener(this, this));
		floatingMenu.getCameraButton().setOnClickListener(new TakePictureClickListener(this, this));
		floatingMenu.getVideoButton().setOnClickListener(new TakeVideoClickListener(this, this));
		floatingMenu.getGalleryButton().setOnClickListener(new GalleryOptionsClickListener(this, this));
		floatingMenu.getLocationButton().setOnClickListener(new LocationClickListener(this));
		floatingMenu.getSendFileButton().setOnClickListener(new AttachOptionsClickListener(this, this));
		if (UserSettingsStore.getBoolean(SettingKey.InvitesAllowed) == true) {

		}

		// The click listener is attached to the root content view.
		hostView.setOnClickListener(new NoOpClickListener2(this));

		checkStatusLayout.setOnClickListener(new StartTaskClickListener(this));
		refreshStatusButton.setOnClickListener(new RefreshClickListener(this));
		favouriteButton.setOnClickListener(new ResetClickListener(this));
		editButton.setOnClickListener(new EditContactClickListener(this));

		// This runs after every floating-menu listener is attached.
		FloatingMenuHelper.applyAttachmentSettings(hostView, floatingMenu, true);
	}

	/**
	 * This stops at the first entry whose number Session.isAppUser accepts. contactEntries must
	 * already be built by onResume, or the loop throws. When called from onResume, only phone
	 * entries are present yet.
	 */
	protected boolean hasRegisteredNumber() {
		boolean registered = false;
		for (ContactItem i : contactEntries) {
			final String number = i.getNumber();
			if (Session.isAppUser(number) == true) {
				registered = true;
				break;
			}
		}
		return registered;
	}

	/**
	 * This needs contactEntries to be non-null, meaning onResume has already built it.
	 */
	public void clearNumberSelection() {
		for (ContactItem i : contactEntries) {
			i.setSelected(false);
		}
	}

	protected void setLastSeenText(final String text) {
		lastSeenView.setText(text);
	}

	/**
	 * This does nothing while contactEntries is null. Otherwise it replaces the shared adapter
	 * with one over the current entries.
	 */
	protected void populateNumbers() {
		if (contactEntries != null) {
			numbersAdapter = new ContactNumberAdapter2(this, this,  LayoutResources.viewcontact, contactEntries);
			numbersList.setAdapter(numbersAdapter);
		}
	}

	protected void onStatusHidden() {
	}

	protected void onStatusShown() {
	}

	@Override
	public void onResume() {
		super.onResume();

		// Without extras, contactId and contactName keep the static values set by an earlier
		// resume or instance.
		final Bundle arguments = getIntent().getExtras();
		String cid = null;
		String historyNumber = null;
		String historyType = null;
		String historyDate = null;
		if (arguments != null) {
			cid = arguments.getString("ARG_CONTACT_ID");
			String cn = arguments.getString("ARG_CONTACT_NAME");

			historyNumber = arguments.getString("ARG_HISTORY_NUMBER");
			historyType = arguments.getString("ARG_HISTORY_TYPE");
			historyDate = arguments.getString("ARG_HISTORY_DATE");

			contactId = cid;
			contactName = cn;
		}

		// Matches calls whose number contains historyNumber, with the same type, in the hour up to
		// and including historyDate. Missing extras turn into the literal "null" inside the LIKE
		// pattern, the type and the date arguments.
		String[] selectArgs = new String[]{"%"+historyNumber+"%", String.valueOf(historyType),
				String.valueOf(historyDate), String.valueOf(historyDate)};

		database = ChatDatabaseHelper.getInstance();
		// Date is compared as text against SQLite's datetime output, so stored dates must use the
		// same "YYYY-MM-DD HH:MM:SS" form. The window runs from one hour before historyDate up to
		// historyDate.
		String querystr = "SELECT _id, Number, Duration, Units, Data_Used, Type, Date FROM Recent_Calls WHERE Number LIKE ? AND Type = ? AND Date <= ? AND Date >=datetime(?, '-1 hour')";

		// The cursor is not closed in this method. It stays open for CallHistoryAdapter to read.
		Cursor cur = database.getReadableDatabase().rawQuery(querystr, selectArgs);

		historyAdapter = new CallHistoryAdapter(this, this, cur);
		historyList.setAdapter(historyAdapter);

		// This runs before contactId is validated below, so the star and the name are set even
		// when the id turns out to be invalid.
		favouriteState = this.getStarredFlag();
		this.updateFavouriteIcon();

		nameView.setText(contactName);

		long id = 0;
		try {
			id = Long.parseLong(contactId);
		} catch (NumberFormatException e) {
			MediaStorage.logException(TAG, "Invalid ContactID", e);
			// An invalid id stops the method here. The number list, emails, status check and
			// update task are all skipped.
			return;
		}

		Cursor phones = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
		// The entries are rebuilt from scratch on every resume.
		contactEntries = new ArrayList<ContactItem>();
		int phoneCount = 0;
		if (phones == null) {
			phoneCount = 0;
		} else {
			phoneCount = phones.getCount();
		}
		if (phoneCount > 0) {
			// The array has one slot per phone row, but j advances only when a number parses. For
			// example, with 3 rows and an unparsable 2nd row, the array becomes [n1, n3, null].
			numberIds = new Long[phones.getCount()];
			int j = 0;
			boolean loadPicture = true;
			while (phones.moveToNext()) {
				final String phoneType = phones
						.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
				final String number = phones
						.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

				// A picture is first looked up by the number's digits, then by the contact id.
				// Once one is found, loadPicture turns false and later numbers skip the lookup.
				// When none is found, the background turns white and the next number tries again.
				if (loadPicture == true && StringUtils.isNotEmpty(number) == true) {
					Bitmap b = null;
					try {
						final long phoneId = Long.parseLong(Session.toDigits(number));
						b = Session.getContactPicture(this, phoneId);
					} catch (Exception e) {
						Session.logError(TAG, "Error loading contacts picture for " + Session.toDigits(number));
						b = null;
					}
					if (b == null) {
						b = Session.getContactPhoto(this, id, true, false);
					}
					if (b != null) {
						final Bitmap shadowedAvatar = Session.addShadow(b);
						contactImage.setImageBitmap(shadowedAvatar);
						loadPicture = false;
					} else {
						viewContactLayout.setBackgroundColor(colorWhite);
					}
				}
				ContactItem entry = new ContactItem(this, phoneType, number);
				contactEntries.add(entry);

				try {
					long phoneNumber = Long.parseLong(Session
							.toDigits(number));
					final String phoneString = String.valueOf(phoneNumber);
					long cannonicalNumberLong = Session.getCanonicalNumber(phoneNumber);
					String cannonicalNumber = String.valueOf(cannonicalNumberLong);
					cannonicalNumber = CallSignaling.callState.stripInternationalPrefix(cannonicalNumber);
					if (cannonicalNumber != null && cannonicalNumber.startsWith("00")) {
						cannonicalNumber = cannonicalNumber.replaceFirst("00", "");
					}
					// Only the digits-parsed number is stored in numberIds.
					numberIds[j++] = phoneNumber;
				} catch (Exception e) {
					MediaStorage.logException(TAG, "Number: " + number, e);
				}

			}
			if (numberIds.length > 0) {
				// check status
				String[] statusNumbers = new String[contactEntries.size()];
				for (int i = 0; i < contactEntries.size(); ++i) {
					final ContactItem item = contactEntries.get(i);
					statusNumbers[i] = item.getNumber();
				}
				// One flag per phone row is allocated, each starting false.
				numberFlags = new boolean[numberIds.length];

				// Last-seen text and online state are both derived from all of the contact's
				// numbers together.
				this.displayLastSeen(statusNumbers);
				final boolean numberIsOnline = isNumberOnline(statusNumbers);
				this.onCheckStatusChanged(numberIsOnline);

				final boolean hasRegisteredNumber = this.hasRegisteredNumber();

				if (hasRegisteredNumber == true && CallSignaling.userAccount.creditEnabled == true) {

				}
			}
			if (phones != null && phones.isClosed() == false) {
				phones.close();
			}
		} // Emails
		// The phones variable is reused for the email query on the same contact id.
		phones = getContentResolver().query(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = "
						+ contactId, null, null);
		int emailCount = 0;
		if (phones == null) {
			emailCount = 0;
		} else {
			emailCount = phones.getCount();
		}
		if (emailCount > 0) {
			while (phones.moveToNext()) {
				// Each row is read in its own try block, so a bad row is logged and skipped
				// without stopping the loop.
				try {
					final String emailType = phones
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
					final String email = phones
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					final ContactItem entry = new ContactItem(this, emailType,
							email);
					contactEntries.add(entry);
				} catch (Exception e) {
					MediaStorage.logException(TAG, "Error reading email address details", e);
				}
			}
			if (phones != null && phones.isClosed() == false) {
				phones.close();
			}
		}
		// numberIds is not reset in onResume. With no phone rows, it keeps its previous value,
		// which is null on the first resume.
		final ContactUpdateTask2 task = new ContactUpdateTask2(this,
				numberIds);
		task.executeSafely();
		// When the contact has no phones and no emails, the list keeps whatever adapter it already
		// had.
		if (phoneCount > 0 || emailCount > 0) {
			this.populateNumbers();
		}
	}

}
