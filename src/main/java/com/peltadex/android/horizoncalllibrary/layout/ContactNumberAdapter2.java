/*
 * Renders each of a contact's numbers or email addresses as a list row. Every getView call
 * inflates a new row and points the shared widget fields at it. Selection lives on each
 * ContactItem's selected flag: the check listener sets it, and hasCheckedItem and getCheckedNumber
 * read back the first set flag. Whether a value passes isValidEmail decides the row's message
 * drawable and, through updateButtons, whether the activity's floating call, free-call and SMS
 * controls show. The row, checkbox and message-button listeners each keep this adapter and the row
 * position.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

import java.util.ArrayList;

public class ContactNumberAdapter2 extends ArrayAdapter<ContactItem> {
	/**
	 * Every getView call reassigns these view fields, so updateButtons and updateCheckState act on
	 * the most recently inflated row rather than on a row chosen by position.
	 */
	protected LinearLayout rowLayout;
	protected TextView typeView;
	protected TextView numberView;
	protected ImageView contactImage;
	protected ImageView userImage;
	protected CheckBox useNumberCheckBox;
	protected Button callButton;
	protected Button messageButton;
	protected LinearLayout dividerLayout;

	protected int selectedIndex = -1;

	final ContactHistoryActivity activity;
	protected ContactHistoryActivity historyActivity;
	protected ArrayList<ContactItem> items;

	/**
	 * chAct becomes the adapter's context, while a is the activity used for inflation, selection
	 * and finishing.
	 */
	public ContactNumberAdapter2(final ContactHistoryActivity a, final ContactHistoryActivity chAct, final int textViewResourceId, final ArrayList objects) {
		super(chAct, textViewResourceId, objects);
		activity = a;
		historyActivity = chAct;
		setNotifyOnChange(true);
		items = objects;
	}


	/**
	 * An email hides all six floating-menu call, free-call and SMS controls and gives the message
	 * button the email drawable. Any other value shows them again with the message drawable. The
	 * divider is hidden in both branches.
	 */
	final void updateButtons(final ContactItem windowItem) {
		if (ContactHistoryActivity.isValidEmail(windowItem.getNumber())) {
			ContactHistoryActivity.floatingMenu.getCallButton().setVisibility(View.GONE);
			ContactHistoryActivity.floatingMenu.getCallLabel().setVisibility(View.GONE);
			ContactHistoryActivity.floatingMenu.getFreeCallButton().setVisibility(View.GONE);
			ContactHistoryActivity.floatingMenu.getFreeCallLabel().setVisibility(View.GONE);
			ContactHistoryActivity.floatingMenu.getSmsButton().setVisibility(View.GONE);
			ContactHistoryActivity.floatingMenu.getSmsLabel().setVisibility(View.GONE);
			messageButton.setBackgroundResource(DrawableIds.button_contact_details_email);
			dividerLayout.setVisibility(View.GONE);
		} else {
			ContactHistoryActivity.floatingMenu.getCallButton().setVisibility(View.VISIBLE);
			ContactHistoryActivity.floatingMenu.getCallLabel().setVisibility(View.VISIBLE);
			ContactHistoryActivity.floatingMenu.getFreeCallButton().setVisibility(View.VISIBLE);
			ContactHistoryActivity.floatingMenu.getFreeCallLabel().setVisibility(View.VISIBLE);
			ContactHistoryActivity.floatingMenu.getSmsButton().setVisibility(View.VISIBLE);
			ContactHistoryActivity.floatingMenu.getSmsLabel().setVisibility(View.VISIBLE);
			messageButton.setBackgroundResource(DrawableIds.button_contact_details_message);
			dividerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Parses ct as a ContactsContract phone type code and returns the platform label for it, with
	 * an empty custom label. A non-numeric ct such as "abc" throws NumberFormatException, which is
	 * logged, and the empty string is returned. getView passes the item's name here.
	 */
	protected String getTypeLabel(String ct, final String n) {
		String r = "";

		try {
			final int type = Integer.parseInt(ct);
			final CharSequence txt = ContactsContract.CommonDataKinds.Phone.getTypeLabel(getContext().getResources(), type, "");
			r = (String) txt;
		} catch (final Exception e) {
			Session.logError("PhoneNumberEntry", "Exception parsing type string.", e);
		}

		return r;
	}

	/**
	 * Refreshes the static numbers adapter first. An app user's phone number then goes to
	 * selectNumber and any other phone number to setSelectedNumber. An email starts a MESSAGE
	 * action and closes the activity.
	 */
	protected void handleItemClick(final View view, final int index) {
		final ContactItem item = items.get(index);
		notifyHistoryChanged();

		final String n = item.getNumber();
		if (ContactHistoryActivity.isNotValidEmail(n)) {
			if (Session.isAppUser(item.getNumber()))
				activity.selectNumber(n);
			else
				activity.setSelectedNumber(n);
		} else if (ContactHistoryActivity.isValidEmail(n)) {
			MainActivity.startAction(n, ActionType.MESSAGE, null, null);
			activity.finish();
		}
	}

	/**
	 * Does nothing once any item is selected. Otherwise an app user's item becomes selected with a
	 * green row, and any other item is deselected with a purple row and a hidden user image.
	 */
	protected void updateCheckState(final ContactItem item) {
		if (!hasCheckedItem()) {
			if (Session.isAppUser(item.getNumber())) {
				item.setSelected(true);
				useNumberCheckBox.setChecked(true);
				rowLayout.setBackgroundColor(ContactHistoryActivity.colorStatusGreen);
			} else {
				item.setSelected(false);
				useNumberCheckBox.setChecked(false);
				rowLayout.setBackgroundColor(ContactHistoryActivity.colorStatusPurple);
				userImage.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Stops at the first selected item; an empty list gives false.
	 */
	public boolean hasCheckedItem() {
		boolean r = false;
		for (final ContactItem item : items)
			if (item.isSelected()) {
				r = true;
				break;
			}
		return r;
	}

	/**
	 * Null when no item is selected or the list is empty.
	 */
	public String getCheckedNumber() {
		String r = null;
		for (final ContactItem item : items)
			if (item.isSelected()) {
				r = item.getNumber();
				break;
			}
		return r;
	}

	protected void notifyHistoryChanged() {
		if (ContactHistoryActivity.numbersAdapter != null)
			ContactHistoryActivity.numbersAdapter.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View rowView = inflater.inflate(LayoutResources.viewcontact_listitem, parent, false);

		rowLayout = (LinearLayout) rowView.findViewById(ViewIds.linearLayoutListRowHolder);
		typeView = (TextView) rowView.findViewById(ViewIds.textViewType);
		numberView = (TextView) rowView.findViewById(ViewIds.textViewNumber);
		useNumberCheckBox = (CheckBox) rowView.findViewById(ViewIds.checkBoxUseNumber);
		callButton = (Button) rowView.findViewById(ViewIds.buttonCall);
		dividerLayout = (LinearLayout) rowView.findViewById(ViewIds.linearLayoutDivider);
		messageButton = (Button) rowView.findViewById(ViewIds.buttonMessage);
		contactImage = (ImageView) rowView.findViewById(ViewIds.imageViewContact);
		userImage = (ImageView) rowView.findViewById(ViewIds.imageViewUser);

		// Listeners are attached before the check state is set. Any setChecked call below that
		// changes the box's state therefore runs RowCheckListener, which reselects this position
		// and calls notifyDataSetChanged.
		useNumberCheckBox.setOnTouchListener(new RowTouchListener2(this));
		useNumberCheckBox.setOnCheckedChangeListener(new RowCheckListener(this, position));
		messageButton.setOnClickListener(new MessageClickListener(this, position));

		final ContactItem item = items.get(position);
		updateCheckState(item);

		numberView.setText(item.getNumber());
		// A single entry is always shown checked; otherwise the box mirrors the item's selected
		// flag, overriding what updateCheckState set.
		if (items.size() == 1)
			useNumberCheckBox.setChecked(true);
		else {
			if (item.isSelected())
				useNumberCheckBox.setChecked(true);
			else
				useNumberCheckBox.setChecked(false);
		}

		final String typeString = getTypeLabel(item.getName(), item.getNumber());
		typeView.setText(typeString);
		final int index = position;
		rowView.setOnClickListener(new RowClickListener3(this, index));
		// An email whose name gives an empty type label, for example a non-numeric name, shows
		// activity.emailText instead.
		if (ContactHistoryActivity.isValidEmail(item.getNumber())) {
			dividerLayout.setVisibility(View.GONE);
			messageButton.setBackgroundResource(DrawableIds.button_contact_details_email);
			if (typeString.equalsIgnoreCase("")) {
				typeView.setText(activity.emailText);
			}
		} else {
			dividerLayout.setVisibility(View.GONE);
			messageButton.setBackgroundResource(DrawableIds.button_contact_details_message);
		}
		// For app users this replaces the type label set above with Session.databaseName.
		if (Session.isAppUser(item.getNumber())) {
			typeView.setTextColor(ContactHistoryActivity.colorHorizonUser);
			typeView.setText(Session.databaseName);
			userImage.setVisibility(View.VISIBLE);
		} else {
			typeView.setTextColor(ContactHistoryActivity.colorLightGrey);
			userImage.setVisibility(View.INVISIBLE);
		}
		// A row matching lastNumber, ignoring case, gets the highlight colour over the green or
		// purple background from updateCheckState. A null lastNumber never matches.
		if (item.getNumber().equalsIgnoreCase(activity.lastNumber)) {
			rowLayout.setBackgroundColor(ContactHistoryActivity.colorHighlight);
		}
		return rowView;
	}
}
