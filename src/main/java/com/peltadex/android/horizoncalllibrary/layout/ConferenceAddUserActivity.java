/*
 * Lists phone contacts, lets the user tick numbers and, on confirm, adds them to the current
 * call's conference. Most state is static: the shared selectedNumbers list, cached texts and
 * views, and a main-looper handler. onCreate must run before loadContacts, because loadContacts
 * writes to the static contactsList. If the current call is not yet a group, joinSelectedUsers
 * first turns it into one by blocking on a group request. It then sends one join request per
 * selected member, logs the members and closes both conference screens.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.account.AccountKey;
import com.peltadex.android.horizoncalllibrary.message2.MessageType;
import com.peltadex.android.horizoncalllibrary.message2.GroupRequestType;
import com.peltadex.android.horizoncalllibrary.node.ClientJoinConferenceRequest;
import com.peltadex.android.horizoncalllibrary.node.GroupAdminNodeRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.support.CallDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Picks app users from the contacts to add to the conference call. The checked numbers are
 * collected in selectedNumbers; confirming adds them to the conference group (AddUserTask).
 */
public class ConferenceAddUserActivity extends HorizonActivity
{
	private static final String TAG = ConferenceAddUserActivity.class.getName();

	static ConferenceAddUserActivity instance;
	/**
	 * Shared by all instances and cleared on each onCreate and after a successful add, so
	 * selections never carry over to a new screen.
	 */
	static List<String> selectedNumbers = new ArrayList<String>();
	public static EditText dummyEditText;
	public static View titleBar;
	protected static String errorText;
	protected static String selectNumberText;
	protected static String filterText = "";
	protected static ListView contactsList;
	/**
	 * Created at class load on the main looper, so whatever it handles always runs on the UI
	 * thread, whichever thread sends to it.
	 */
	protected static Handler reloadHandler = new ConferenceAddUserHandler(Looper.getMainLooper());

	{
		activityType = "C3";
	}

	static ConferenceAddUserActivity getInstance()
	{
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.conference_add_user);
		instance = this;
		// Clears any selection left from an earlier instance, because the static list outlives the
		// activity.
		selectedNumbers.clear();

		errorText = getResources().getString(StringResourceIds.Error_Error);
		selectNumberText = getResources().getString(StringResourceIds.Text_Please_Select_A_Number);

		titleBar = findViewById(ViewIds.linearLayoutTitleBar);
		dummyEditText = (EditText) findViewById(ViewIds.editTextDummy);
		contactsList = (ListView) findViewById(ViewIds.listViewContacts);
		findViewById(ViewIds.buttonConfirm).setOnClickListener(new ConfirmClickListener(this));
		findViewById(ViewIds.buttonBack).setOnClickListener(new CloseClickListener(this));
		findViewById(ViewIds.buttonSyncContacts).setOnClickListener(new StartAsyncClickListener(this));

		// An empty message is posted instead of doing the work inline, so its handling runs on the
		// main looper after onCreate has returned.
		reloadHandler.sendMessage(Message.obtain());
	}

	@Override
	protected void onDestroy()
	{
		// Only clears the instance if it is still this one, so a newer instance created before
		// this destroy keeps its reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Lists the contacts with a phone number, those whose name contains the filter when one is
	 * given.
	 */
	static void loadContacts(ConferenceAddUserActivity activity, String filter)
	{
		if (activity == null) {
			return;
		}
		String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1";
		String[] args = null;
		// The filter is passed as a bound argument with wildcards, not spliced into the SQL. For
		// example, "ann" becomes "%ann%" and matches any display name containing it.
		if (filter != null && filter.length() > 0) {
			selection += " AND " + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?";
			args = new String[] { "%" + filter + "%" };
		}
		Cursor cursor = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
				selection, args, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		// On a null cursor the list keeps its previous adapter.
		if (cursor == null) {
			Session.logError(TAG, "No contacts cursor");
			return;
		}
		contactsList.setAdapter(new ContactsCursorAdapter(activity, activity, cursor));
	}

	/**
	 * Runs off the UI thread (AddUserTask): asks the selected numbers into the conference of the
	 * current call, logs them as participants and closes the conference screens.
	 */
	void joinSelectedUsers()
	{
		List<Long> members = new ArrayList<Long>();
		List<String> added = new ArrayList<String>();
		for (String number : selectedNumbers) {
			// "+49 (30) 123" becomes "+4930123" and then "004930123". Long.valueOf then drops the
			// leading zeros for the member id, while added keeps the zero-prefixed text. Empty or
			// over-long digit strings throw and are skipped.
			String digits = number.replaceAll("[^0-9+]", "").replaceFirst("^\\+", "00");
			try {
				members.add(Long.valueOf(digits));
				added.add(digits);
			} catch (NumberFormatException e) {
				Session.logError(TAG, "Skipping number " + number, e);
			}
		}
		// As ContactListAdapter.addContactToConference: a call that is no conference yet (a "00999"
		// group number) becomes one, a group of its parties, and each user is asked to join it.
		String conference = CallSignaling.callState.getPhoneNumber();
		if (!conference.startsWith("00999")) {
			GroupAdminNodeRequest request = new GroupAdminNodeRequest(GroupRequestType.CreateGroup, "Conference", CallDetails.getCallLogIds());
			try {
				// get() blocks this thread until the task returns. Any failure, including an
				// interrupt, aborts before any join request is sent.
				request = Executors.newSingleThreadExecutor().submit(new LoadContactTask(this, request)).get();
			} catch (Exception e) {
				Session.logError(TAG, "Adding conference users failed", e);
				return;
			}
			if (request.getStatus() != ResponseStatus.OK) {
				Session.logError(TAG, "Adding conference users refused: " + request.getStatus());
				return;
			}
			conference = request.getPrimaryAddress();
			CallActivity.updateCallUsage(Long.parseLong(conference), CallSignaling.callState.getCallId(), CallSignaling.callState.extraInfo);
		}
		for (long member : members) {
			// Each member is sent its own join request for the same conference number, under the
			// call's conversationId.
			new ClientJoinConferenceRequest(CallSignaling.callState.conversationId, Long.parseLong(conference), 0f, member,
					MessageType.ClientJoinConferenceLine).send();
		}
		for (String number : added) {
			CallDetails.addCallLogEntry(new AccountKey(number, true));
		}
		// Cleared only on the success path. Early returns leave the selection in place.
		selectedNumbers.clear();
		ConferenceUsersActivity.finishActivity();
		finish();
	}
}
