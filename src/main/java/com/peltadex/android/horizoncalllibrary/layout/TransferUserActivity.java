/*
 * Lists contacts the current call can be transferred to and sends the transfer for the first
 * selected user. onCreate loads labels, binds the views into static fields, records itself as the
 * static instance and then calls loadContacts. That method gathers contact ids from the app's
 * Contacts table, filtered by searchText, or from Horizon_Users mapped through Session, and then
 * queries the system contacts provider for just those ids. transferUser copies the call's ids and
 * flags from the shared CallSignaling state into a TransferRequest, sends it and closes the
 * screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.node.TransferRequest;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class TransferUserActivity extends HorizonActivity implements LoaderManager.LoaderCallbacks
{
	{
		activityType = "R3";
	}
	
	public static View titleBar;
	
	protected static Button backButton;
	protected static Button nextButton;
	protected static Button findUsersButton;
	protected static Button transferButton;
	protected static ListView contactsList;
	protected static ContactsAdapter contactsAdapter;
	
	protected static String finishLabel;
	protected static String errorLabel;
	protected static String selectNumberLabel;
	protected static String transferLabel;
	
	protected static String sortKey;
	protected static String[] projection;
	
	/**
	 * Set in onCreate; while it is null, finishActivity does nothing and loadContacts logs and
	 * returns.
	 */
	static TransferUserActivity instance;
	
	private static final String logTag = TransferUserActivity.class.getName();

	/**
	 * Static, so the selection outlives one instance; onResume clears it and transferUser only
	 * sends to its first entry.
	 */
	protected static List<String> selectedUsers = new ArrayList<String>();
	
	protected static String searchText = "";
	protected static boolean isLineCall = false;
	protected static Locale locale = Locale.getDefault();
	protected static Locale chineseLocale = Locale.SIMPLIFIED_CHINESE;
	
	protected static final Handler mainHandler = new MainThreadHandler(Looper.getMainLooper());

	protected static final Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
	protected static String[] selectionArgs = null;

	public static void finishActivity()
	{
		if(instance != null)
		{
			instance.finish();
		}
	}
	
	public static void loadContacts(TransferUserActivity parent, String searchText)
	{
		try
		{
			ChatDatabaseHelper dbHelper = ChatDatabaseHelper.getInstance();
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			
			Cursor c;
			
			String idString = "";
			String number;
			int columnIndex;
			
			// This setting picks the source: true searches the local Contacts table by name, false
			// takes every Horizon_Users row.
			boolean useContactId = UserSettingsStore.getBoolean(SettingKey.AllowCallTransferLine);
			
			if(useContactId)
			{
				// Wraps the search text for LIKE, so "ann" becomes "%ann%" and matches it anywhere
				// in SortName or DisplayName.
				String pattern = "%" + searchText + "%";
				c = database.rawQuery("SELECT * FROM Contacts WHERE (SortName LIKE lower(?) OR DisplayName LIKE lower(?)) ORDER BY SortName COLLATE LOCALIZED ASC;", new String[] { pattern, pattern });
				columnIndex = c.getColumnIndex("ContactID");
			}
			else
			{
				c = database.rawQuery("SELECT * FROM Horizon_Users", null);
				columnIndex = c.getColumnIndex("Number");			
			}
			
			while (c.moveToNext()) 
			{
				long contactId;
			
				if(useContactId)
				{
					contactId = c.getInt(columnIndex);
				}
				else
				{
					number = c.getString(columnIndex);
					// Numbers are turned into system contact ids through Session.
					contactId = Session.getContactIdByNumber(number);
				}
				
				// Only ids of 0 or more are kept; a -1 result is left out of the list.
				if(contactId > -1)
				{
					idString += contactId + ", ";
				}
			}
			c.close();
			
			if(idString.endsWith(", "))
			{
				// Drops the trailing separator, so "12, 40, " becomes "12, 40" inside the IN
				// clause.
				idString = idString.substring(0, idString.length() - 2);
			}

			String selection = " _id IN (" + idString + ")";
			
			TransferUserActivity activity = TransferUserActivity.getInstance();
			if(activity == null)
			{
				Session.logError(logTag, "Activity was null");
				return;
			}
			
			// Asks the system contacts provider for only the collected ids, returning _id, display
			// name and sort key ordered by display name; projection must already have been set by
			// onCreate.
			Cursor contactsCursor = activity.getContentResolver().query(
					contactsUri,
					projection,
					selection,
					selectionArgs,
					"display_name COLLATE LOCALIZED ASC");
			
			
			contactsAdapter = new ContactsAdapter(Objects.requireNonNull(parent), TransferUserActivity.getInstance(), contactsCursor);
			
			contactsList.setAdapter(contactsAdapter);
		}
		catch(Exception e)
		{
			Session.logError(logTag, "Exception getting app users", e);
		}
	}
	
	protected static TransferUserActivity getInstance()
	{
		return instance;
	}
	
	public void onContactsLoaded(Loader<Cursor> loader, Cursor data)
	{
		
	}
	

	public void transferUser(boolean mAttendedTransfer)
    {
    	// With nothing selected, a message asks for a user and nothing is sent.
    	if(selectedUsers.size() > 0)
    	{
    		long ani = UserSettingsStore.getLong(SettingKey.UserExt);
    		
    		String callId = CallSignaling.callState.getCallId();
    		short tmFlags = (short)CallSignaling.callState.getTmFlags();		
    		short txtFlags = (short)CallSignaling.callState.getTxtFlags();			
    		byte uniConf = CallSignaling.callState.uniConf;
    		long msgIdPrimary = CallSignaling.callState.numberDialled;
    		// Only the first selected entry is used; spaces and hyphens are removed first, so
    		// "555-123 4567" becomes "5551234567" before parseNumber.
    		long msgIdAux = CallSignaling.parseNumber(selectedUsers.get(0).replaceAll(" ", "").replaceAll("-", ""));   
    		byte cnfType = CallSignaling.callState.cnfType;
    		long cnfId =  CallSignaling.callState.cnfId;		
    		byte volType = (byte)UserSettingsStore.getInt(SettingKey.CallQuality);
    		byte volume = CallActivity.getCallQuality();		
    		TransferRequest request = new TransferRequest(this,ani,callId,tmFlags,txtFlags,uniConf,msgIdPrimary,msgIdAux,cnfType,cnfId,volType, volume,mAttendedTransfer);
    		request.send();
    		// finishActivity closes whichever activity is stored as instance, and finish closes
    		// this one.
    		finishActivity();
    		finish();
    	}
    	else
    	{
    		MainActivity.showMessage(this, "Transfer", "Please select a user");
    	}
    }
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		finishLabel = getResources().getString(StringResourceIds.Text_Finish);
		errorLabel = getResources().getString(StringResourceIds.Error_Error);
		selectNumberLabel = getResources().getString(StringResourceIds.Text_Please_Select_A_Number);
		transferLabel =  getResources().getString(StringResourceIds.Text_Transfer_Call);

		setContentView(LayoutResources.transfer_user);
		
		titleBar = (View) findViewById(ViewIds.linearLayoutTitleBar);
		
		sortKey = ContactsContract.Contacts.SORT_KEY_PRIMARY; 
		
		projection = new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, sortKey};
		
		// Must be set before loadContacts below, which fetches the activity through getInstance
		// and returns early while it is null.
		instance = this;

		backButton = (Button) findViewById(ViewIds.buttonBack);
		nextButton = (Button) findViewById(ViewIds.buttonNext);
		
		findUsersButton = (Button) findViewById(ViewIds.buttonFindUsers);
		transferButton = (Button) findViewById(ViewIds.buttonTransferUser);
		
		contactsList = (ListView)findViewById(ViewIds.listViewContacts);
		
		contactsList.setTextFilterEnabled(true);
		contactsList.requestFocus();

		// Stores this layout's editTextDummy view in a static field of ConferenceAddUserActivity.
		ConferenceAddUserActivity.dummyEditText = (EditText) findViewById(ViewIds.editTextDummy);
		
		backButton.setOnClickListener(new FinishClickListener5(this));
		findUsersButton.setOnClickListener(new TransferStartClickListener(this));
		// transfers the call to the user picked (transferUser asks for one when none is)
		transferButton.setOnClickListener(v -> new TransferUserTask(this, this, true, true).executeSafely());
		
		// initLoader calls onCreateLoader when no loader with id 0 exists, so any Chinese-locale
		// rewrite of searchText is done before loadContacts reads it.
		getLoaderManager().initLoader(0, null, this);	
		loadContacts(getInstance(), searchText);
		
	}
	
	
	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1)
	{
		// Chinese input matches characters with anything in between
		if(locale.equals(chineseLocale))
		{
			// Puts a % after every character but the last, so "abc" becomes "a%b%c".
			searchText = searchText.replaceAll(".(?!$)", "$0%");
		}
		
		return new Loader<Cursor>(this);
		
	}
	
	@Override
	public void onLoadFinished(Loader arg0, Object arg1)
	{
		// The callbacks are raw types, so the result arrives as Object and is cast to Cursor.
		this.onContactsLoaded(arg0, (Cursor) arg1);
	}

	@Override
	public void onLoaderReset(Loader arg0)
	{
		
	}


	@Override
	public void onPause()
	{
		// Asks for the soft keyboard to be hidden for this window before the activity pauses.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		Bundle b = getIntent().getExtras();
		
		if(b != null)
		{
			// isLineCall keeps its earlier static value when the extra is absent.
			if(getIntent().hasExtra("ExtraIsLineCall"))
			{
				isLineCall = b.getBoolean("ExtraIsLineCall");
			}

		}

		// Clearing on every resume means a selection never carries over from an earlier visit.
		selectedUsers.clear();

	}

}
