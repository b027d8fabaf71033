/*
 * Feeds a contact cursor into a ListView and inserts a header row before each alphabet letter that
 * has contacts, with a matching tappable letter bar. setupSections runs once from the constructor
 * and fills the indexer and the three section structures. getCount, getItem, getView and the
 * SectionIndexer methods use those structures to translate between list positions, which include
 * headers, and cursor rows. Tapping a row leads through showPhoneNumbers to the refer dialogs,
 * whose confirmation runs addContactToConference in the background; that method may create a
 * conference group first.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.account.AccountKey;
import com.peltadex.android.horizoncalllibrary.asynctask.ContactPhotoTask;
import com.peltadex.android.horizoncalllibrary.message2.MessageType;
import com.peltadex.android.horizoncalllibrary.message2.GroupRequestType;
import com.peltadex.android.horizoncalllibrary.node.ClientJoinConferenceRequest;
import com.peltadex.android.horizoncalllibrary.node.GroupAdminNodeRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.support.CallDetails;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * CursorAdapter for displaying contact records from a <code>Cursor</code> for a contact list.
 */

public class ContactListAdapter extends CursorAdapter implements SectionIndexer {

	private final String tag = ContactListAdapter.class.getName();
	protected LayoutInflater inflater;
	boolean isNewView = false;
	protected boolean hasNewViews = false;
	/**
	 * Maps cursor rows to sections by the SortName column; section 0 is "#", followed by A to Z.
	 */
	private AlphabetIndexer indexer;
	/**
	 * Maps a section index to the list position of its header row; only sections that hold at
	 * least one contact are keys.
	 */
	private Map<Integer, Integer> sectionPositions;
	/**
	 * Maps a section index to the number of non-empty sections before it, which equals the number
	 * of header rows before that section's first contact.
	 */
	private SparseIntArray sectionOffsets;
	/**
	 * Holds the indexes of the non-empty sections in ascending order; its length is the number of
	 * header rows.
	 */
	private int[] sectionStarts;
	protected ProgressDialog progressDialog;

	/**
	 * Constructor
	 * @param context Activity context
	 * @param cursor Cursor to contact table
	 */
	public ContactListAdapter(Context context, Cursor cursor) {
		// Flags 0 turn off the base adapter's automatic requery and content observer.
		super(context, cursor, 0);

		// With a null cursor the section structures stay unset, but getCount still returns 0
		// because the base count is 0.
		if (cursor != null) {
			inflater = LayoutInflater.from(context);
			setupSections(cursor);
		}
	}

	/**
	 * Creates a group on line's server and returns a phone number representing the created object
	 * @param title Group title
	 * @param contactIds List of contact IDs included in this conference
	 * @return Phone number associated with the group
	 */
	protected long createGroup(String title, List<Long> contactIds) {
		// Stays 0 unless the server accepts the request and the returned primary address parses as
		// a number, so callers treat 0 as failure.
		long groupPhoneNumber = 0;

		try {
			GroupAdminNodeRequest request = new GroupAdminNodeRequest(GroupRequestType.CreateGroup, title, contactIds);

			// future.get blocks the calling thread until the request finishes; this method is
			// reached from ConferenceTask's background work.
			ExecutorService executor = Executors.newSingleThreadExecutor();
			GroupCreateCallable callable = new GroupCreateCallable(this, request);
			Future<GroupAdminNodeRequest> future = executor.submit(callable);

			// GroupCreateCallable records a failed send as an Error status, so the failure shows
			// up in the status check below and does not come back as an exception.
			request = future.get();

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// KeepOpen and CloseSocket count as success alongside OK.
			if (request.getStatus() == ResponseStatus.OK || request.getStatus() == ResponseStatus.KeepOpen || request.getStatus() == ResponseStatus.CloseSocket) {
				Session.logError(tag, "Group created: " + request.toString());


				try {
					// An address of "12345" returns 12345 and sets "+12345" as the pending number;
					// an address that is not a number is logged and 0 is returned.
					long parsedNumber = Long.parseLong(request.getPrimaryAddress());
					CallDetails.setPendingNumber("+" + parsedNumber);
					groupPhoneNumber = parsedNumber;
				}
				catch (Exception e) {
					MediaStorage.logThrowable(tag, "not a long", e);
				}
			}
		}
		catch (Exception e) {
			MediaStorage.logThrowable(tag, "Error getting group members.", e);
		}

		return groupPhoneNumber;

	}
	
	/**
	 * Creates a group from the specified list of IDs.  On a line call only the active user's ID is kept in the list.
	 * @param title Group title
	 * @param contactIds List of IDs
	 * @param names Contact names
	 * @return Phone number identifying the created group, or 0 if the list is empty
	 */
	protected long createGroupWithUsers(String title, List<Long> contactIds, List<String> names) {
		// On a line call, only entries equal to this extension are kept.
		long userEXT = UserSettingsStore.getLong(SettingKey.UserExt);

		if (ConferenceAddContactActivity.isLineCall) {
			// Removes entries by index in place and steps j back after each removal, so the
			// element that shifts into slot j is checked too. Example: [5, 42, 7] with extension
			// 42 becomes [42]. The caller's list itself is changed.
			for (int j=0;j< contactIds.size();j++) {
				if (contactIds.get(j) != userEXT) {
					contactIds.remove(j);
					j--;
				}
			}
		}

		long groupID = 0;

		// An empty list, including one emptied by the filter above, skips the server call and
		// returns 0.
		if (contactIds.size() > 0) {
			groupID = createGroup(title, contactIds);
		}

		return groupID;
	}
	
	/**
	 * Rebuilds the letter bar from scratch, with one letter per non-empty section. It reads
	 * sectionPositions and sectionStarts, so it has to run after setupSections has filled them.
	 */
	protected void buildSideIndex() {
		if (ConferenceAddContactActivity.sideIndexBar != null) {
			ConferenceAddContactActivity.sideIndexBar.removeAllViews();
		}

		int i = 0;
		Object[] sections = indexer.getSections();

		// When there are no contacts, no letters are added and the bar reference is pointed at
		// sideIndexLayout.
		if (sectionStarts.length == 0) {
			ConferenceAddContactActivity.sideIndexBar = ConferenceAddContactActivity.sideIndexLayout;
		}
		else {
			while (i < indexer.getSections().length) {
				// construct letter to be displayed
				Integer position = sectionPositions.get(i);

				if (position != null) {
					TextView txtView = (TextView) inflater.inflate(LayoutResources.side_index_item, null);
					String sectionText = sections[i].toString();

					// SideIndexClickListener reads this tag, the list position of the header, to
					// scroll the list.
					txtView.setTag(position);
					txtView.setText(sectionText);
					txtView.setOnClickListener(new SideIndexClickListener(this));
					txtView.setOnTouchListener(new SideIndexTouchListener(this));

					if (ConferenceAddContactActivity.sideIndexBar != null) {
						ConferenceAddContactActivity.sideIndexBar.addView(txtView);
					}
				}
				i++;
			}
		}
	}

	/**
	 * Looks up the phone numbers associated with a given contact.  If the contact has no numbers, nothing is shown.
	 * If there is only one number for the contact, the refer dialog is shown for it; otherwise, a popup list of the
	 * numbers is opened.
	 * @param activity Currently active activity
	 * @param contact Contact to search for in the phone list given as a string representation of its Android _id field
	 */
	protected void showPhoneNumbers(Activity activity, String contact) {
		// The contact argument is the _id string that bindView attached to the row's listeners.
		Cursor cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contact }, null);

		List<String> numbers = new ArrayList<String>();

		// A contact with no phone rows shows nothing.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				numbers.add(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
			}
			
			if (cursor != null && !cursor.isClosed()){
				cursor.close();
			}

			if (numbers.size() >= 0) {
				// A single number skips the chooser and goes straight to the refer prompt.
				if (numbers.size() == 1) {
					showReferDialog(numbers.get(0));
				}
				else {
					ArrayAdapter adapter = new ArrayAdapter<String>(activity,	android.R.layout.simple_list_item_1, numbers);

					ListPopupWindow listPopup = new ListPopupWindow(activity);
					listPopup.setAnchorView(ConferenceAddContactActivity.titleBar);
					listPopup.setAdapter(adapter);

					// The listener indexes the same list the popup displays, so popup row n
					// selects numbers.get(n).
					listPopup.setOnItemClickListener(new PhoneNumberItemClickListener(this, numbers, listPopup));

					listPopup.show();
				}
			}
		}
	}

	protected void setupSections(Cursor cursor) {
		// A cursor without a SortName column fails here.
		indexer = new AlphabetIndexer(cursor, cursor.getColumnIndexOrThrow("SortName"), "#ABCDEFGHIJKLMNOPQRSTUVWXYZ");

		sectionPositions = new TreeMap<Integer, Integer>();
		sectionOffsets = new SparseIntArray();

		// Walking the rows from last to first leaves each section mapped to its first row.
		// Example: rows 0 to 1 under A (section 1) and rows 2 to 4 under C (section 3) give {1=0,
		// 3=2}.
		for (int i = super.getCount() - 1; i >= 0; --i) {
			sectionPositions.put(indexer.getSectionForPosition(i), i);
		}

		sectionStarts = new int[sectionPositions.keySet().size()];

		int s = 0;

		// TreeMap keys come in ascending order, so sectionStarts is sorted and each offset is the
		// section's rank: sectionStarts is [1, 3] and the offsets are {1=0, 3=1}.
		for (Integer i : sectionPositions.keySet()) {
			sectionOffsets.put(i, s);
			sectionStarts[s] = i;
			s++;
		}

		// Adding the offset turns each first row into its header's list position, {1=0, 3=3}: A's
		// header at 0 with rows 1 to 2, C's header at 3 with rows 4 to 6. Only the values of
		// existing keys change, so the iteration is unaffected.
		for (Integer i : sectionPositions.keySet()) {
			sectionPositions.put(i, sectionPositions.get(i) + sectionOffsets.get(i));
		}

		buildSideIndex();
	}

	protected void showReferDialog(String contact) {
		ReferChargePromptDialog dialog;

		dialog = new ReferChargePromptDialog(this, ConferenceAddContactActivity.instance, contact);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Returning false makes the list ask isEnabled for each row, which is how header rows stay
	 * unselectable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Runs on ConferenceTask's background thread; any exception is logged and both screens stay
	 * open.
	 */
	protected void addContactToConference(String contact) {
		try {
			String groupName;

			String currentGroupID = CallSignaling.callState.getPhoneNumber();
			List<String> contacts = new ArrayList<String>();
			contacts.add(contact);

			long groupPhoneNumber = -1;

			// A current number starting with "00999" is used as the group number itself; any other
			// number causes a new group to be built from the call log IDs.
			if (!currentGroupID.startsWith("00999")) {
				// If we have not created the group, create it and get the group ID (group phone number)
				groupName = "Conference";
				groupPhoneNumber = createGroupWithUsers(groupName, CallDetails.getCallLogIds(), contacts);

				// Group creation returns 0 on failure, which ends the attempt with a message
				// before any join request is sent.
				if (groupPhoneNumber > 0) {
					CallActivity.updateCallUsage(groupPhoneNumber, CallSignaling.callState.getCallId(), CallSignaling.callState.extraInfo);
				}
				else {
					MainActivity.showMessage(ConferenceAddContactActivity.instance, "Conference", "Unable to create conference!");
					return;
				}
			}
			else {
				try {
					// If this does not parse, groupPhoneNumber keeps its value of -1.
					groupPhoneNumber = Long.parseLong(currentGroupID);
				}
				catch (NumberFormatException e) {
					// Ignore
				}
			}

			long contactPhoneNumber = 0;

			String phoneNumber;

			try {
				phoneNumber = Session.cleanPhoneNumber(contact);
				// A parse failure posts ShowErrorRunnable to the UI thread, because this method
				// runs in the background, and returns before any request is sent.
				contactPhoneNumber = Long.parseLong(phoneNumber);
			}
			catch (NumberFormatException e) {
				// Show an error and do not move further
				ConferenceAddContactActivity.instance.runOnUiThread(new ShowErrorRunnable(this));
				return;
			}

			// Create conference request
			ClientJoinConferenceRequest justRequest = new ClientJoinConferenceRequest(CallSignaling.callState.conversationId, groupPhoneNumber, 0f, contactPhoneNumber, MessageType.ClientJoinConferenceLine);
			Session.logError(tag, justRequest.toString());
			justRequest.send();

			// The contact is logged under the cleaned number with a "00" prefix, so "4471" is
			// stored as "004471".
			CallDetails.addCallLogEntry(new AccountKey("00" + phoneNumber, true));

			ConferenceUsersActivity.finishActivity();
			ConferenceAddContactActivity.instance.finish();
		}
		catch (Exception e) {
			MediaStorage.logThrowable(tag, "Error Selecting Contact", e);
		}	
	}

	/**
	 * Fills a contact row from the cursor's current row. isNewView is set by getView just before
	 * the base adapter calls this method, and it decides how the photo is loaded.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (hasNewViews) {
			Session.logError(tag, "Binding to a new view");
		}

		int position = cursor.getPosition();
		Session.logError(tag, position + ": bindView()");

		ContactRowHolder holder = (ContactRowHolder)view.getTag();

		int colContactId = cursor.getColumnIndex("ContactID");
		int colDisplayName = cursor.getColumnIndex("DisplayName");
		int colSortName = cursor.getColumnIndex("SortName");
		int colIsAppUser = cursor.getColumnIndex("IsAppUser");
		int colIsSystemContact = cursor.getColumnIndex("IsSystemContact");

		long contactId = cursor.getLong(colContactId);
		String displayName = cursor.getString(colDisplayName);
		String sortName = cursor.getString(colSortName);
		int isAppUser = cursor.getInt(colIsAppUser);
		int isSystemContact = cursor.getInt(colIsSystemContact);

		// Any nonzero IsAppUser value shows the app-user icon.
		boolean showAppUserIcon = isAppUser != 0;

		String contact = String.valueOf(contactId);

		if (holder.itemType == ListRowType.HEADER_ITEM) {
			TextView txtHeader = (TextView) view.findViewById(ViewIds.textViewHeaderText);
			txtHeader.setText(displayName);
		}
		else {
			// Showing a generated avatar first keeps a recycled row from displaying the previous
			// contact's photo while the real one loads.
			holder.photoView.setImageBitmap(Session.getAvatarForNumber(displayName));
			holder.photoView.setTag("R" + new Random(System.currentTimeMillis()));

			// A freshly inflated row loads the profile bitmap synchronously and falls back to the
			// generated avatar when none is found.
			if (isNewView) {
				Bitmap bitmap = Session.loadProfileBitmapDefault(MainActivity.getInstance(), contactId, true, true);
				if (bitmap == null) {
					holder.photoView.setImageBitmap(Session.getAvatarForNumber(displayName));	
				}
				else {
					holder.photoView.setImageBitmap(bitmap);			
				}


				if (showAppUserIcon) {
					holder.selectedIcon.setVisibility(View.VISIBLE);
				}
				else {
					holder.selectedIcon.setVisibility(View.INVISIBLE);
				}
			}
			else {
				if (showAppUserIcon) {
					holder.selectedIcon.setVisibility(View.VISIBLE);
				}
				else {
					holder.selectedIcon.setVisibility(View.INVISIBLE);
				}

				// A recycled row loads its photo asynchronously; a negative contact ID keeps the
				// generated avatar.
				if (contactId > -1) {
					new ContactPhotoTask(ConferenceAddContactActivity.instance, holder.photoView).execute(contactId);
				}
			}

			holder.nameView.setText(displayName);
			holder.idView.setText(contact);
			// Both listeners carry the contact's _id string.
			holder.layout.setOnClickListener(new ContactClickListener(this, contact));
			holder.layout.setOnLongClickListener(new ContactLongClickListener(this, contact));
		}
	}

	/**
	 * Adds one row per non-empty section: in the setupSections example, 5 contacts in two sections
	 * give 7. An empty cursor gives 0.
	 */
	@Override
	public int getCount() {
		return super.getCount() != 0? super.getCount() + sectionStarts.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// Header rows return null. Contact rows subtract the headers up to and including their own
		// section: position 5 is in section 3 with offset 1, so it maps to cursor row 5 - 1 - 1 =
		// 3.
		return getItemViewType(position) == 0 ? super.getItem(position - (sectionOffsets.get(getSectionForPosition(position))) - 1) : null;
	}

	@Override
	public int getItemViewType(int position) {
		int returnValue = 0;

		// A position is a header (type 1) exactly when it equals its section's header position; in
		// the example these are positions 0 and 3.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			returnValue = 1;
		}
		return returnValue;
	}

	/**
	 * A non-empty section returns the indexer's first row plus its offset, so section 3 gives 2 +
	 * 1 = 3.
	 */
	@Override
	public int getPositionForSection(int section) {
		int realPos = 0;

		if (sectionOffsets.get(section, -1) != -1) {
			realPos =  indexer.getPositionForSection(section) + sectionOffsets.get(section);
		}
		else {
			// An empty section falls through to the next non-empty one, so B (section 2) also
			// gives 3. A section past the last non-empty one gives getCount, which is 7 in the
			// example.
			int i = 0;
			final int sectLen = sectionStarts.length;

			while (i < sectLen) {
				if (section <= sectionStarts[i]) {
					break;
				}
				i++;
			}

			if (i == sectLen) {
				realPos = getCount();
			}
			else {
				realPos = indexer.getPositionForSection(sectionStarts[i]) + sectionOffsets.get(sectionStarts[i]);
			}
		}
		return realPos;
	}

	/**
	 * Finds the last non-empty section whose header position is not past the given position.
	 * Position 5 passes headers 0 and 3 and gives section 3; position 2 stops at header 3 and
	 * gives section 1.
	 */
	@Override
	public int getSectionForPosition(int position) {
		int i = 0;
		int len = this.sectionStarts.length;

		while (i < len) {
			if (position < sectionPositions.get(this.sectionStarts[i])) {
				break;
			}
			i++;
		}

		// A position before the first header is clamped to the first non-empty section.
		if (i == 0) {
			i = 1;
		}

		return this.sectionStarts[i - 1];
	}

	@Override
	public Object[] getSections() {
		return indexer.getSections();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Session.logError(tag, position + ": getView()");

		View returnView;

		if (getItemViewType(position) == 1) {
			// Section header row
			if (convertView == null) {
				// With two view types, the list recycles header and contact views separately, so a
				// non-null convertView here is already a header layout.
				convertView = inflater.inflate(LayoutResources.contact_list_header, parent, false);
			}

			TextView txtHeader = (TextView) convertView.findViewById(ViewIds.textViewHeaderText);

			// Get the section title
			String sectionTitle = (String) getSections()[getSectionForPosition(position)];
			txtHeader.setText(sectionTitle);
			returnView = convertView;
		}
		else {
			// Set before the base getView runs, so bindView can tell a newly inflated row from a
			// recycled one.
			isNewView = convertView == null;
			// This uses the same mapping to a cursor row as getItem.
			position = position - (sectionOffsets.get(getSectionForPosition(position))) - 1;

			if (position > -1) {
				returnView = super.getView(position, convertView, parent);
			}
			else {
				returnView = null;
			}
		}
		
		return returnView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Header rows cannot be clicked or selected.
	 */
	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != 1;
	}

	/**
	 * Inflates a contact row and stores its views in a ContactRowHolder tag, which bindView reads
	 * back. Each row starts with the default avatar and a hidden app-user icon.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		hasNewViews = true;

		int position = cursor.getPosition();
		Session.logError(tag, position + ": newView()");

		ContactRowHolder holder = new ContactRowHolder();
		long contactId = cursor.getLong(0);

		View view = inflater.inflate(LayoutResources.contacts_list_item, parent, false);

		holder.itemType = ListRowType.LIST_ITEM;
		holder.layout = (RelativeLayout) view.findViewById(ViewIds.linearLayoutContact);
		holder.nameView = (TextView) view.findViewById(ViewIds.textViewContactDisplayName);
		holder.idView = (TextView) view.findViewById(ViewIds.textViewContactId);
		holder.photoView = (ImageView) view.findViewById(ViewIds.imageViewContact);
		holder.selectedIcon = (ImageView) view.findViewById(ViewIds.imageViewUser);
		holder.photoView.setImageBitmap(ConferenceAddContactActivity.defaultAvatar);
		holder.selectedIcon.setVisibility(View.INVISIBLE);

		view.setTag(holder);

		return view;
	}

}
