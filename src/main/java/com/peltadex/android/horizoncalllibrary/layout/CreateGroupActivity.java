/*
 * Screen for picking contacts and creating a chat group. onCreate binds the views and the contact
 * projection into static fields. loadAppUsers then reads stored user numbers from the local
 * Horizon_Users table, queries device contacts whose ids match, and hands the result to the list
 * adapter. createGroup runs the group-creation request on a worker thread and waits for it; on an
 * accepted status it saves the group locally and sends a group status message. Most state is
 * static, so every static method sees the most recently created instance and its views.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.message.IdGenerator;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.message3.GroupStatusMessage;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;
import com.peltadex.android.horizoncalllibrary.message2.GroupRequestType;
import com.peltadex.android.horizoncalllibrary.node.GroupAdminNodeRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CreateGroupActivity
extends HorizonActivity
implements LoaderManager.LoaderCallbacks 
{
	{
		activityType = "B1";
	}

	/**
	 * Set in onCreate and returned by getActivity. loadAppUsers reaches the content resolver
	 * through it, so it must be set before that call.
	 */
	protected static CreateGroupActivity activeInstance = null;
	protected static CreateGroupContactAdapter contactsAdapter = null;
	/**
	 * This static list is separate from the local string of the same name in loadAppUsers, which
	 * builds the id filter.
	 */
	protected static List<String> userNumbers = new ArrayList<String>();
	/**
	 * Columns returned by the contacts query. onCreate chooses them by API level, and they stay
	 * null until then.
	 */
	protected static String[] contactProjection = null;
	protected static String sortColumn = null;
	/**
	 * Text filter that onCreateLoader rewrites in place when the default locale is Chinese.
	 */
	protected static String filterText = "";

	protected static String finishText = null;
	protected static String groupNameLabel = null;
	protected static String enterGroupNamePrompt = null;
	protected static String errorTitle = null;
	protected static String selectMembersError = null;

	static final String logTag = CreateGroupActivity.class.getName();
	public static View titleBar;

	protected static Button backButton = null;
	protected static Button nextButton = null;
	protected static Button findUsersButton = null;
	protected static ListView contactsListView = null;
	protected static EditText dummyEditText = null;
	
	/**
	 * Captured once when the class loads, so onCreateLoader never sees a later locale change.
	 */
	protected static Locale defaultLocale = Locale.getDefault();
	protected static Locale chineseLocale = Locale.SIMPLIFIED_CHINESE;
	
	/**
	 * Static handler bound to the main looper, so the messages it receives are handled on the UI
	 * thread.
	 */
	protected static final Handler mainHandler = new GroupHandler(Looper.getMainLooper());

	protected static final Uri contactsUri = Contacts.CONTENT_URI;
	/**
	 * Never assigned in this class, so the contacts query passes null arguments and the ids are
	 * written into the selection itself.
	 */
	protected static String[] selectionArgs = null;
	
	protected static CreateGroupActivity getActivity()
	{
		return activeInstance;
	}

	/**
	 * Needs onCreate to have set contactProjection, contactsListView and activeInstance first. Any
	 * exception is only logged, including the NullPointerException that requireNonNull throws on a
	 * null activity.
	 */
	public static void loadAppUsers(CreateGroupActivity activity, String nameLetters)
	{
		try
		{
			SQLiteDatabase db = ChatDatabaseHelper.getInstance().getWritableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM Horizon_Users", null);
			String userNumbers = "";
			try
			{
				int columnNumber = cursor.getColumnIndex("Number");
				while (cursor.moveToNext())
				{
					String number = cursor.getString(columnNumber);
					// Rows whose parsed number is -1 or lower are left out of the filter.
					long nodeNumber = Session.parseNodeNumber(number);
					if (nodeNumber > -1)
						userNumbers += nodeNumber + ", ";
				}
			}
			finally
			{
				// Closed in finally, so the cursor is released even if reading a row throws.
				cursor.close();
			}

			// Drops the trailing separator: rows 12 and 34 give "12, 34, ", which becomes "12,
			// 34".
			if (userNumbers.endsWith(", "))
				userNumbers = userNumbers.substring(0, userNumbers.length() - 2);
			
			// With that list the selection reads " _id IN (12, 34)", matching device contact ids
			// against the stored node numbers.
			String selection = " " + Contacts._ID + 
							   " IN (" + 
							   userNumbers +
							   ")";

			// With no active instance the query is skipped and the list keeps its previous
			// adapter.
			if (getActivity() == null)
				Session.logInfo(logTag, "Activity was null");
			else {

			    // Sorted ascending by primary display name, using the locale's collation.
			    Cursor contactsCursor =
					getActivity().getContentResolver().query(
							contactsUri,
							CreateGroupActivity.contactProjection,
							selection,
							CreateGroupActivity.selectionArgs,
							Contacts.DISPLAY_NAME_PRIMARY + " COLLATE LOCALIZED ASC");

			// The adapter receives both the passed activity and the static instance. onCreate
			// passes getActivity(), so the two are the same object there.
			CreateGroupActivity.contactsAdapter = new CreateGroupContactAdapter(Objects.requireNonNull(activity),
					getActivity(), contactsCursor);

			CreateGroupActivity.contactsListView.setAdapter(
					CreateGroupActivity.contactsAdapter);
			}
		}
		catch (Exception e)
		{
			Session.logError(CreateGroupActivity.logTag, "Exception getting app users", e);
		}
	}
	
	public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor)
	{
	}
	
	/**
	 * Blocks the calling thread on f.get() until GroupCallable returns the completed request. Any
	 * failure lands in the catch and is only logged, including an exception inside the callable.
	 */
	protected void createGroup(String name, List<Long> members)
	{
		try
		{
			GroupAdminNodeRequest request = new GroupAdminNodeRequest(GroupRequestType.CreateGroup, name, members);
			ExecutorService threadPool = Executors.newSingleThreadExecutor();

			Future<GroupAdminNodeRequest> f = threadPool.submit(new GroupCallable(CreateGroupActivity.this, request));
			request = f.get();
		
			// These three statuses all count as success. Any other status saves nothing and sends
			// nothing.
			if (request.getStatus() == ResponseStatus.OK || 
				request.getStatus() == ResponseStatus.KeepOpen || 
				request.getStatus() == ResponseStatus.CloseSocket)
			{
				// The same UTC timestamp fills both time fields of the stored message.
				String timestamp = CallUtils.formatUtcTimestamp(Calendar.getInstance());
				long sentMessageId = IdGenerator.nextId();
				// Local group-details message addressed to the primary address from the response.
				// Its id is reused for the status message below.
				DbMessage dbMessage = new DbMessageWithTtl(
						request.getPrimaryAddress(), 
						1, 
						Strings.groupDetailsText, 
						MessageType.GroupDetails.getCode(), 
						timestamp, 
						timestamp, 
						255, 
						true, 
						"", 
						"", 
						sentMessageId,
						0L,
						false,
						null,
						0);
				boolean addressIsGroup = Session.isGroupAddress(request.getPrimaryAddress());
				// saveGroup returns the local group id that the status message uses. The
				// permission string is derived from the map returned by getTimingMode.
				long groupId = Session.saveGroup(
						dbMessage, 
						name, 
						GroupRequestType.toPermissionString(request.getTimingMode()), addressIsGroup);
				
				Map<Long, Integer> memberMap = 
						request.getTimingMode();

				boolean isGroup = Session.isGroupAddress(	
						dbMessage.getNumber());
				GroupStatusMessage statusMessage = 
						new GroupStatusMessage(CreateGroupActivity.this, groupId, dbMessage, sentMessageId, UserSettingsStore.getLong(SettingKey.UserExt), GroupRequestType.CreateGroup, memberMap, isGroup);
				// The primary address is parsed as a long here. A non-numeric value throws into
				// the catch after the group has already been saved.
				statusMessage.setSenderId(Long.valueOf(request.getPrimaryAddress()));
				statusMessage.setGroupName(name);
				statusMessage.executeSafely(new Void[0]);
				Session.logInfo(CreateGroupActivity.logTag, "Group created: " + request.toString());
			}
		}
		catch (Exception e)
		{
			Session.logError(CreateGroupActivity.logTag, "Error getting group members.", e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	 {
		 super.onCreate(savedInstanceState);

		 // Resource strings are cached in static fields once per creation.
		 finishText = this.getResources().getString(R.string.Text_Finish);
		 groupNameLabel = this.getResources().getString(R.string.Text_Group_Name);
		 enterGroupNamePrompt = this.getResources().getString(R.string.Text_Enter_A_Group_Name);
		 errorTitle = this.getResources().getString(R.string.Error_Error);
		 selectMembersError = this.getResources().getString(R.string.Error_Select_Members);

		 setContentView(R.layout.contacts_chooser);

		 titleBar = findViewById(R.id.linearLayoutTitleBar);
		 // Only API level ECLAIR_MR1 exactly takes this branch, which sorts on display name with
		 // no sort-key column. Every other level adds SORT_KEY_PRIMARY to the projection.
		 if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1)
		 {
			 sortColumn = Contacts.DISPLAY_NAME;
			 contactProjection = new String[] {Contacts._ID, Contacts.DISPLAY_NAME};
		 }
		 else {
			 sortColumn = Contacts.SORT_KEY_PRIMARY;
			 contactProjection = new String[] {Contacts._ID, Contacts.DISPLAY_NAME, sortColumn};
		 }
		
		 // Must come before the loadAppUsers call below, which queries through getActivity().
		 activeInstance = this;
			 
		 backButton = (Button) findViewById(R.id.buttonBack);
		 nextButton = (Button) findViewById(R.id.buttonNext);
		 findUsersButton = (Button) findViewById(R.id.buttonFindUsers);
		 contactsListView = (ListView) findViewById(R.id.listViewContacts);
		 contactsListView.setTextFilterEnabled(true);
		 contactsListView.requestFocus();
		 dummyEditText = (EditText) findViewById(R.id.editTextDummy);

		 backButton.setOnClickListener(new FinishClickListener2(this));
		 nextButton.setOnClickListener(new CreateGroupClickListener(this));
		 findUsersButton.setOnClickListener(new SelectContactsClickListener(this));
		 
		 // Registers this activity as the loader callbacks for id 0. onCreateLoader returns a bare
		 // Loader, and onCursorLoaded ignores results.
		 getLoaderManager().initLoader(0, null, this);
		 
		 // getActivity() returns the instance just stored, so this is the same as passing this.
		 CreateGroupActivity.loadAppUsers(this.getActivity(), filterText);
	 }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// Example: a filter of "abc" becomes "a%b%c", and the result is stored back into the
		// static field.
		if (defaultLocale.equals(chineseLocale))
		{
			// Insert a wildcard after every character except the last
			filterText = filterText.replaceAll(".(?!$)", "$0%"); 
		}
		return new Loader<Cursor>(this);
	}
	
	@Override
	public void onLoadFinished(Loader loader, Object data)
	{
		this.onCursorLoaded(loader, (Cursor) data);
	}
	
	@Override
	public void onLoaderReset(Loader loader) 
	{
	}
	
	@Override
	public void onPause() 
	{
		final Window win = this.getWindow();
		// Requests that the soft keyboard stay hidden when this window is shown again. The request
		// is set before the superclass pause runs.
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    super.onPause();
	}

}
