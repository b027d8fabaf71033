/*
 * Builds the rows of the contact-details list from ContactNumber entries and routes taps on each
 * row to per-row listeners. getView inflates a row, binds its widgets to the adapter's view fields
 * and styles it as an email, app-user or plain number row. It also maintains the selection, which
 * is held both in the entries' selected flags and in the activity's selectedNumber. Null entries
 * are rows folded into the one before and are hidden. The listeners reach back into this adapter
 * for contactNumbers, activity and the selection helpers, so they share its state.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.app.Fragment;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.support.ActionType;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.util.ArrayList;

public class ContactNumberAdapter extends ArrayAdapter<ContactNumber>
{
	final ViewContactActivity activity;

	/**
	 * These widget fields point at the views of the row most recently built by getView, so
	 * styleRow and updateSelection act on whichever row that was.
	 */
	protected Button inviteButton;
	protected Button creditTransferButton;

	protected CheckBox useCheckBox;

	protected int selectedPosition = -1;

	protected RelativeLayout rowLayout;
	protected LinearLayout itemLayout;
	protected LinearLayout dividerLayout;

	protected Button messageButton;

	protected ViewContactActivity contactActivity;

	/**
	 * Indexed by position in getView and in every listener; getView may set an entry to null when
	 * it merges it into the previous row.
	 */
	protected ArrayList<ContactNumber> contactNumbers;

	protected TextView numberView;

	protected TextView typeView;

	protected ImageView contactImage;

	protected ImageView userImage;

	/**
	 * contactActivity is passed to ArrayAdapter as its context; activity supplies the selection
	 * state and system services, and is the screen that gets finished.
	 */
	public ContactNumberAdapter(final ViewContactActivity activity,
			final ViewContactActivity contactActivity,
			final int textViewResourceId,
			final ArrayList contactNumbers)
	{
		super(contactActivity, textViewResourceId, contactNumbers);
		this.activity = activity;
		this.contactActivity = contactActivity;
		// With notify-on-change on, ArrayAdapter's own add, insert, remove, clear and sort calls
		// refresh the list without an explicit notifyDataSetChanged.
		setNotifyOnChange(true);
		this.contactNumbers = contactNumbers;
	}

	/**
	 * Switches the shared floating menu between email and phone modes. An email address hides the
	 * SMS, voicemail, camera, video, gallery and call buttons and gives the message button the
	 * email background. A phone number shows those buttons and uses the message background. The
	 * divider is hidden in both cases.
	 */
	void styleRow(final ContactNumber contactNumber)
	{
		if (ViewContactActivity.isValidEmail(contactNumber.getNumber()))
		{
			ViewContactActivity.floatingMenu.getSmsButton().setVisibility(View.GONE);
			ViewContactActivity.floatingMenu.getVoicemailButton().setVisibility(View.GONE);
			ViewContactActivity.floatingMenu.getCameraButton().setVisibility(View.GONE);
			ViewContactActivity.floatingMenu.getVideoButton().setVisibility(View.GONE);
			ViewContactActivity.floatingMenu.getGalleryButton().setVisibility(View.GONE);
			ViewContactActivity.floatingMenu.getCallButton().setVisibility(View.GONE);
			messageButton.setBackgroundResource(DrawableIds.button_contact_details_email);
			dividerLayout.setVisibility(View.GONE);

		}
		else
		{
			ViewContactActivity.floatingMenu.getSmsButton().setVisibility(View.VISIBLE);
			ViewContactActivity.floatingMenu.getVoicemailButton().setVisibility(View.VISIBLE);
			ViewContactActivity.floatingMenu.getCameraButton().setVisibility(View.VISIBLE);
			ViewContactActivity.floatingMenu.getVideoButton().setVisibility(View.VISIBLE);
			ViewContactActivity.floatingMenu.getGalleryButton().setVisibility(View.VISIBLE);
			ViewContactActivity.floatingMenu.getCallButton().setVisibility(View.VISIBLE);
			messageButton.setBackgroundResource(DrawableIds.button_contact_details_message);
			dividerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns a numeric contact type such as "2" into the platform's localized phone-type label. A
	 * type that is not an integer, including null, is logged and yields an empty string.
	 */
	protected String getTypeLabel(final String type, final String number)
	{
		String label = "";
		try
		{
			int typeCode = Integer.parseInt(type);
			label = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getContext().getResources(), typeCode, "");
		}
		catch (Exception e1)
		{
			MediaStorage.logException("PhoneNumberEntry", "Exception parsing type string.", e1);
		}
		return label;
	}

	/**
	 * Hook called by getView for each non-system-contact row; it does nothing here, and subclasses
	 * can override it to react to a number being displayed.
	 */
	protected void onNumberShown(final int position, final String number)
	{

	}

	/**
	 * Clearing preferAppUser first stops getView from moving the selection to an app-user row
	 * during the refresh that follows, so the user's choice stands. A phone number that belongs to
	 * an app user, or any phone number when app users are ignored, becomes the selected number;
	 * other numbers go to the invite path. An email address opens messaging and closes the screen.
	 */
	protected void handleRowClick(final View view, final int position)
	{
		activity.preferAppUser = false;

		final ContactNumber rowItem = contactNumbers.get(position);

		refreshContacts();

		String selectedNumber = rowItem.getNumber();

		if (ViewContactActivity.isNotValidEmail(selectedNumber))
		{
			if (Session.ignoreAppUsers || Session.isAppUser(rowItem.getNumber()))
			{
				activity.setSelectedNumber(selectedNumber);
			} else
			{
				activity.setSelectedInvite(selectedNumber);
			}
		}
		else if (ViewContactActivity.isValidEmail(selectedNumber))
		{
			MainActivity.startAction(selectedNumber, ActionType.MESSAGE, null, null);
			activity.finish();
		}
	}

	/**
	 * Places a call unless MainActivity intercepts the number or treats it as a special number.
	 * newcall is true only when the activity's selected array exists and does not mark this
	 * position; with no array it is false.
	 */
	protected void handleNumberTap(final View view, final int position, final String number)
	{
		boolean newcall = true;
		if (!MainActivity.interceptCall((Activity) contactActivity, (Fragment) null, number) && !MainActivity.handleSpecialNumber(contactActivity, number, 1))
		{
			if (activity.selected != null)
			{
				newcall = !activity.selected[position];
			}
			else
			{
				newcall = false;
			}
			MainActivity.placeCall(contactActivity, number, newcall);
		}

	}

	/**
	 * Runs only while no entry is selected. An app user's entry becomes selected, checked and
	 * green; any other entry is unselected, unchecked and purple, and loses its user icon.
	 */
	protected void updateSelection(final ContactNumber contactNumber)
	{
		if (!hasSelection() && contactNumber != null)
		{
			if (!Session.ignoreAppUsers && Session.isAppUser(contactNumber.getNumber()))
			{
				contactNumber.setSelected(true);
				useCheckBox.setChecked(true);
				itemLayout.setBackgroundColor(ViewContactActivity.statusGreenColor);
			}
			else
			{
				contactNumber.setSelected(false);
				useCheckBox.setChecked(false);
				itemLayout.setBackgroundColor(ViewContactActivity.statusPurpleColor);
				userImage.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Opens a ConfirmDialog for the long-pressed number, using MainActivity's shared title and
	 * message.
	 */
	public void showRowMenu(final String number)
	{
		new ConfirmDialog(this, activity, MainActivity.dialogTitle, MainActivity.dialogMessage, number).show();
	}

	/**
	 * Null entries are skipped; the loop returns true as soon as it finds one selected entry.
	 */
	public boolean hasSelection()
	{
		for (final ContactNumber contactNumber : contactNumbers)
		{
			if (contactNumber != null)
			{
				if (contactNumber.isSelected())
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the number of the first selected non-null entry, or null when none is selected;
	 * callers treat null like an empty number.
	 */
	public String getSelectedNumber()
	{
		for (final ContactNumber contactNumber : contactNumbers)
		{
			if (contactNumber != null)
			{
				if (contactNumber.isSelected())
				{
					return contactNumber.getNumber();
				}
			}
		}
		return null;
	}

	/**
	 * Normalises a number before dialing: a leading "00" is dropped, then a leading "0" becomes
	 * "353", then "+" is prefixed. For example, "0012345" becomes "12345" and then "+12345", and
	 * "0871234" becomes "+353871234". Only one "00" is stripped, so "0001" ends as "+3531".
	 */
	protected void dialNumber(final String number)
	{
		String updatedNumber = number;

		if (updatedNumber.startsWith("00"))
		{
			updatedNumber = updatedNumber.replaceFirst("00", "");
		}
		if (updatedNumber.startsWith("0"))
		{
			updatedNumber = updatedNumber.replaceFirst("0", "353");
		}

		// A number without "+" gets one; one that already has it is kept.
		if (!updatedNumber.startsWith("+"))
		{
			updatedNumber = "+" + updatedNumber;
		}

		MainActivity.placeCall(contactActivity, updatedNumber, CallActivity.allowTransmutation);

	}

	/**
	 * Redraws the activity's shared contact list adapter, if one exists, so that rows pick up a
	 * changed selection.
	 */
	protected void refreshContacts()
	{
		if (ViewContactActivity.contactAdapter != null)
		{
			ViewContactActivity.contactAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		// A new row is inflated on every call rather than reusing convertView, so each row gets
		// fresh widgets and listeners.
		final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View row = inflater.inflate(LayoutResources.viewcontact_listitem, parent, false);

		// Entries merged into the previous row are stored as null and hidden
		if (contactNumbers.get(position) == null)
		{
			row.setVisibility(View.GONE);
		}
		else
		{
			itemLayout = (LinearLayout) row.findViewById(ViewIds.linearLayoutListRowHolder);

			typeView = (TextView) row.findViewById(ViewIds.textViewType);
			numberView = (TextView) row.findViewById(ViewIds.textViewNumber);
			useCheckBox = (CheckBox) row.findViewById(ViewIds.checkBoxUseNumber);
			dividerLayout = (LinearLayout) row.findViewById(ViewIds.linearLayoutDivider);
			messageButton = (Button) row.findViewById(ViewIds.buttonMessage);
			creditTransferButton = (Button) row.findViewById(ViewIds.buttonCreditTransfer);
			// The credit-transfer and invite buttons start hidden when the account or the settings
			// disallow them; later branches may show or hide them again.
			if (!CallSignaling.userAccount.isAllowed(MessageType.CreditTransfer.getCode()))
			{
				creditTransferButton.setVisibility(View.GONE);
			}
			inviteButton = (Button) row.findViewById(ViewIds.buttonInviteToApp);
			if (!UserSettingsStore.getBoolean(SettingKey.InvitesAllowed))
			{
				inviteButton.setVisibility(View.GONE);
			}

			rowLayout = (RelativeLayout) row.findViewById(ViewIds.relativeLayoutListRow);

			contactImage = (ImageView) row.findViewById(ViewIds.imageViewContact);
			userImage = (ImageView) row.findViewById(ViewIds.imageViewUser);

			// Listeners are attached before updateSelection and the checkbox code below run, so
			// any change to the checked state there runs SingleSelectListener.
			useCheckBox.setOnTouchListener(new RowTouchListener(this));
			useCheckBox.setOnCheckedChangeListener(new SingleSelectListener(this, position));

			rowLayout.setOnClickListener(new RowClickListener(this, position));
			rowLayout.setOnLongClickListener(new RowLongClickListener(this, position));

			creditTransferButton.setOnClickListener(new CreditTransferClickListener(this));

			rowLayout.setOnClickListener(new InviteMessageClickListener(this));

			inviteButton.setOnClickListener(new InviteClickListener(this));

			messageButton.setOnClickListener(new MessageButtonClickListener(this, position));

			final ContactNumber contactNumber = contactNumbers.get(position);
			// Called before the checkbox is set below, so on a pass with nothing selected it can
			// mark this entry.
			updateSelection(contactNumber);

			numberView.setText(contactNumber.getNumber());

			// For system contacts, the type text comes from the System_Contacts string resource.
			// Entries are separated by ";" and fields by ":". Field 0 is matched against the
			// contact name, field 2 against a call number and field 3 against a message number.
			if (activity.isSystemContact)
			{
				String stringincludingdefault = MainActivity.instance.getResources().getString(StringResourceIds.System_Contacts);
				String[] contacts = stringincludingdefault.split(";");
				for (String contact : contacts)
				{
					String[] contactfields = contact.split(":");
					if (contactfields.length > 0 && contactfields[0] != null && !contactfields[0].isEmpty())
					{
						if (contactfields[0].equals(ViewContactActivity.contactName))
						{
							// Example: for an entry name:x:N:N, where N is this row's number, both
							// checks match and the row reads Call/Message. A call-only match hides
							// the message button, and a message-only match drops the row click.
							if (contactfields.length > 2 && contactfields[2] != null && !contactfields[2].isEmpty() && contactfields[2].equals(contactNumber.getNumber()))
							{
								if (contactfields.length > 3 && contactfields[3] != null && !contactfields[3].isEmpty() && contactfields[3].equals(contactNumber.getNumber()))
								{
									typeView.setText(activity.getResources().getString(StringResourceIds.Text_Call) + "/" + activity.getResources().getString(StringResourceIds.Text_Message));
									// The next entry is nulled so that it is hidden as a row
									// merged into this one.
									contactNumbers.set(position + 1, null);
								}
								else
								{
									typeView.setText(activity.getResources().getString(StringResourceIds.Text_Call));
									messageButton.setVisibility(View.GONE);
								}
							}
							else if (contactfields.length > 3 && contactfields[3] != null && !contactfields[3].isEmpty() && contactfields[3].equals(contactNumber.getNumber()))
							{
								typeView.setText(activity.getResources().getString(StringResourceIds.Text_Message));
								rowLayout.setOnClickListener(null);
							}
						}
					}
				}
			}

			// A list with a single entry is always shown checked; otherwise the checkbox mirrors
			// the entry's selected flag.
			if (contactNumbers.size() == 1)
			{
				useCheckBox.setChecked(true);
			}
			else if (contactNumber.isSelected())
			{
				useCheckBox.setChecked(true);
			}
			else
			{
				useCheckBox.setChecked(false);
			}

			// Non-system contacts show the platform label for their type; system contacts keep the
			// text set above.
			if (!activity.isSystemContact)
			{
				final String label = getTypeLabel(contactNumber.getType(), contactNumber.getNumber());

				onNumberShown(position, contactNumber.getNumber());
				typeView.setText(label);
			}

			row.setOnClickListener(new ItemClickListener(this, position));

			// Email rows lose the row click, credit transfer and invite, and show the activity's
			// email text as their type.
			if (ViewContactActivity.isValidEmail(contactNumber.getNumber()))
			{
				rowLayout.setOnClickListener(null);
				dividerLayout.setVisibility(View.GONE);
				messageButton.setBackgroundResource(DrawableIds.button_contact_details_email);
				creditTransferButton.setVisibility(View.GONE);
				inviteButton.setVisibility(View.GONE);
				typeView.setText(activity.emailText);
			}
			else
			{
				if (!activity.isSystemContact)
				{
					dividerLayout.setVisibility(View.GONE);
					messageButton.setBackgroundResource(DrawableIds.button_contact_details_message);
				}
			}

			// App-user numbers replace the type text with the session's database name in the
			// app-user colour and show the user icon; credit transfer appears only when the
			// account allows it, and invites are hidden. Plain phone numbers get grey text and no
			// user icon, and keep the permission and setting checks.
			if (!Session.ignoreAppUsers && Session.isAppUser(contactNumber.getNumber()))
			{
				typeView.setTextColor(ViewContactActivity.contactHorizonUserColor);
				typeView.setText(Session.databaseName);

				userImage.setVisibility(View.VISIBLE);
				if (CallSignaling.userAccount.isAllowed(MessageType.CreditTransfer.getCode()))
				{
					creditTransferButton.setVisibility(View.VISIBLE);
				}
				inviteButton.setVisibility(View.GONE);
			}
			else if (ViewContactActivity.isValidEmail(contactNumber.getNumber()))
			{
				inviteButton.setVisibility(View.GONE);
				creditTransferButton.setVisibility(View.GONE);
			}
			else
			{
				typeView.setTextColor(ViewContactActivity.lightGreyTextColor);

				userImage.setVisibility(View.INVISIBLE);

				if (!CallSignaling.userAccount.isAllowed(MessageType.CreditTransfer.getCode()))
				{
					creditTransferButton.setVisibility(View.GONE);
				}

				if (!UserSettingsStore.getBoolean(SettingKey.InvitesAllowed))
				{
					inviteButton.setVisibility(View.GONE);
				}

			}

			// While no number is selected, an app-user row claims the selection; failing that, the
			// check below gives it to the first row built while none is selected.
			if (Session.isAppUser(contactNumber.getNumber()) && activity.selectedNumber == null)
			{
				contactNumber.setSelected(true);
				activity.selectedNumber = contactNumber.getNumber();
			}
			if (activity.selectedNumber == null)
			{
				contactNumber.setSelected(true);
				activity.selectedNumber = contactNumber.getNumber();
			}

			// Moves the selection to an app user when the current one is not an app user, unless a
			// row click has cleared preferAppUser; the row selected before is cleared.
			if (activity.preferAppUser && activity.selectedNumber != null && !Session.isAppUser(activity.selectedNumber) && Session.isAppUser(contactNumber.getNumber()))
			{
				activity.deselectAll();
				contactNumber.setSelected(true);
				activity.selectedNumber = contactNumber.getNumber();
			}

			// Letter case is ignored, and the row matching the selected number gets the highlight
			// colour.
			if (contactNumber.getNumber().equalsIgnoreCase(activity.selectedNumber))
			{
				itemLayout.setBackgroundColor(ViewContactActivity.contactHighlightColor);
			}
		}

		return row;
	}

}
