/*
 * Backs the add-user contact list with a cursor in which rows with id -888 or -999 act as section
 * headers and every other row is a selectable contact. newView picks a header or checkbox layout
 * by view type, and bindView fills it, wiring row and checkbox clicks to selectContact and
 * deselectContact. Selection lives in two places that have to be updated together: the per-row
 * checked array, indexed by cursor position, and the static
 * ConferenceAddUserActivity.selectedNumbers list of chosen phone numbers. Selecting a contact
 * keeps only its app-user numbers and asks the user to pick one when there are several.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.asynctask.ContactPhotoTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ContactsCursorAdapter extends CursorAdapter {

	public ContactsCursorAdapter(final ConferenceAddUserActivity activity,
			final Context context, Cursor cursor) {
		super(context, cursor, false);
		this.activity = activity;
		// Sized once from the initial cursor's row count; every position used by bindView and the
		// select methods has to fall inside it.
		checked = new boolean[cursor.getCount()];
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Queries the contact's phone rows and keeps only numbers that Session reports as app users.
	 * With none, the selection is unchanged; with exactly one, that number is added and the row is
	 * marked checked. With two or more, a popup anchored on the title bar opens and
	 * PhoneNumberClickListener records the choice.
	 */
	protected void selectContact(long id, int position) {
		ContentResolver cr = activity.getContentResolver();
		Cursor contactPhones = cr.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				"contact_id = " + id, null, null);
		List<ContactEntry> contacts = new ArrayList<ContactEntry>();
		List<String> phones = new ArrayList<String>();
		// A null or empty phone cursor leaves the selection and checked unchanged.
		if (contactPhones != null && contactPhones.getCount() > 0) {
			while (contactPhones.moveToNext()) {
				String numberType = contactPhones
						.getString(contactPhones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
				String aPhone = contactPhones
						.getString(contactPhones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				if (Session.isAppUser(aPhone)) {
					contacts
							.add(new ContactEntry(activity, numberType, aPhone));
					phones.add(aPhone);
				}
			}

			// The cursor is closed before the early return below, so every path past the loop
			// releases it.
			if (contactPhones != null && !contactPhones.isClosed()) {
				contactPhones.close();
			}

			// With no app-user number, checked[position] keeps whatever value it had.
			if (!(phones.size() > 0)) {
				return;
			}
			// For example, a contact with a home and a mobile number where only the mobile belongs
			// to an app user has the mobile added directly, with no popup.
			if (phones.size() == 1) {
				String selectedNumber = phones.get(0);
				ConferenceAddUserActivity.selectedNumbers.add(selectedNumber);
				checked[position] = true;
			} else {
				// Several app numbers: let the user pick one from a popup
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						context,
						android.R.layout.simple_list_item_1, phones);
				// The row is marked checked only when an item is picked; closing the popup without
				// a choice records nothing.
				ListPopupWindow pop_up = new ListPopupWindow(context);
				pop_up.setAnchorView(ConferenceAddUserActivity.titleBar);
				pop_up.setAdapter(adapter);
				pop_up
						.setOnItemClickListener(new PhoneNumberClickListener(
								this, phones, pop_up, position));
				pop_up.show();
			}

		}
	}

	/**
	 * Removes each of the contact's phone numbers from selectedNumbers, app user or not, which
	 * covers whichever one was chosen at select time, and clears the row's checked flag.
	 * List.remove drops only the first occurrence, so a number added twice leaves one copy behind.
	 * A null or empty phone cursor changes nothing.
	 */
	protected void deselectContact(long id, int position) {
		ContentResolver cr = activity.getContentResolver();
		Cursor contactPhones = cr.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				"contact_id = " + id, null, null);
		List<ContactEntry> contacts = new ArrayList<ContactEntry>();
		List<String> phones = new ArrayList<String>();
		if (contactPhones != null && contactPhones.getCount() > 0) {
			while (contactPhones.moveToNext()) {
				String numberType = contactPhones
						.getString(contactPhones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
				String aPhone = contactPhones
						.getString(contactPhones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				contacts
						.add(new ContactEntry(activity, numberType, aPhone));
				phones.add(aPhone);
			}
			if (contactPhones != null && !contactPhones.isClosed()) {
				contactPhones.close();
			}
			checked[position] = false;
			for (int i = 0; i < phones.size(); i++) {
				String selectedNumber = phones.get(i);
				ConferenceAddUserActivity.selectedNumbers
						.remove(selectedNumber);
			}
		}
	}

	/**
	 * Reuses the holder that newView stored as the tag. Header rows show the cursor's display name
	 * as their label. Contact rows get new click listeners on every bind because a recycled view
	 * is shown at a different position and id.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ContactViewHolder holder = (ContactViewHolder) view.getTag();

		// The cursor position also serves as the index into checked.
		int position = cursor.getPosition();
		
		int displayNameCol = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
		int idCol = cursor.getColumnIndex(Contacts._ID);

		String displayName = cursor.getString(displayNameCol);
		long id = cursor.getLong(idCol);

		// newView gives header rows the header layout and a HEADER_ITEM holder.
		if(holder.itemType == ContactRowType.HEADER_ITEM){
			TextView labelView = (TextView) view.findViewById(ViewIds.textViewHeaderText);
			labelView.setText(displayName);
		}else{
			holder.nameView.setText(displayName);
			holder.idView.setText(id + "");
			// The checkbox is drawn from checked, not from selectedNumbers, so every change to one
			// has to be matched in the other.
			boolean bChecked = checked[position];
			holder.checkBox.setChecked(bChecked);
			holder.layout
					.setOnClickListener(new RowCheckClickListener(this, holder,
							id, position));
			holder.checkBox
					.setOnClickListener(new CheckboxClickListener(this, holder,
							id, position));

			holder.photoView.setTag("R"
					+ new Random(System.currentTimeMillis()));
			
			// The generated avatar shows at once, and ContactPhotoTask then loads this contact's
			// photo in the background.
			Bitmap myAvatar = Session.getAvatarForNumber(displayName);
			holder.photoView.setImageBitmap(myAvatar);
			
			(new ContactPhotoTask(ConferenceAddUserActivity.instance, holder.photoView))
			.execute(new Long[] { Long
					.valueOf(id) });
		}
	}

	/**
	 * Moves the shared cursor to position and reads column 0 as the id, treating -888 and -999 as
	 * header rows. From newView the move is harmless because it passes the cursor's current
	 * position.
	 */
	@Override
	public int getItemViewType(final int position) {
		Cursor itemCursor = getCursor();
		itemCursor.moveToPosition(position);
		long id = itemCursor.getLong(0);
		if(id == -888 || id == -999)
			return ContactRowType.HEADER_ITEM.ordinal();
		else
			return ContactRowType.LIST_ITEM.ordinal();
	}

	/**
	 * Two view types, one per ContactRowType constant, so getItemViewType may return only ordinals
	 * 0 and 1.
	 */
	@Override
	public int getViewTypeCount(){
		return ContactRowType.values().length;
	}
	
	/**
	 * Header rows inflate the header layout with a holder whose only set field is itemType;
	 * contact rows inflate the checkbox layout and cache its views. Either way, the holder is
	 * stored as the view's tag for bindView.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final ContactViewHolder holder = new ContactViewHolder(activity);

		if (getItemViewType(cursor.getPosition()) == ContactRowType.HEADER_ITEM.ordinal()) {
			final View header = inflater.inflate(LayoutResources.contact_list_header, parent, false);
			holder.itemType = ContactRowType.HEADER_ITEM;
			header.setTag(holder);
			return header;
		}

		final View view = inflater.inflate(
				LayoutResources.contacts_checkbox_list_item, parent, false);
		
		holder.itemType = ContactRowType.LIST_ITEM;
		holder.layout = (RelativeLayout) view
				.findViewById(ViewIds.linearLayoutContact);
		holder.nameView = (TextView) view
				.findViewById(ViewIds.textViewContactDisplayName);
		holder.photoView = (ImageView) view
				.findViewById(ViewIds.imageViewContact);
		holder.idView = (TextView) view.findViewById(ViewIds.textViewContactId);
		
		holder.checkBox = (CheckBox) view
				.findViewById(ViewIds.checkboxSelected);
		view.setTag(holder);
		return view;
	}

	/**
	 * Indexed by cursor position and set to true once a number from that row is added to
	 * selectedNumbers; written by selectContact, deselectContact and PhoneNumberClickListener.
	 */
	protected boolean[] checked;

	final ConferenceAddUserActivity activity;
	protected List<String> numbers = new ArrayList<String>();
	protected LayoutInflater inflater;
	protected Context context;

}
