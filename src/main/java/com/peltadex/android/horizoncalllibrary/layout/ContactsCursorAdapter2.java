/*
 * Binds a contacts cursor to a list of header rows and contact rows, and turns a tap on a contact
 * into a message send. getItemViewType classifies each row by the id in its first column. newView
 * inflates the matching layout and tags it with a ContactViewHolder4, and bindView fills that
 * holder and attaches a ContactRowClickListener3. A tap leads to chooseNumber, which collects the
 * contact's eligible numbers and either sends at once or offers a popup whose
 * NumberPickClickListener calls back into sendMessageTo. Each send finishes the chooser activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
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

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.asynctask.ContactPhotoTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ContactsCursorAdapter2 extends CursorAdapter {
	/**
	 * Extras handed to every PendingMessageSender this adapter creates.
	 */
	protected Bundle extras;
	protected List<String> numbers;
	protected Context context;

	protected LayoutInflater inflater;
	final QuickAllContactsChooserActivity activity;

	public ContactsCursorAdapter2(QuickAllContactsChooserActivity activity, Context context, Cursor c, Bundle extras) 
	{
		// With autoRequery false the adapter registers no content observer, so the list does not
		// refresh itself when contacts change.
		super(context, c, false);
		this.numbers = new ArrayList<String>();
		this.activity = activity;
		this.extras = extras;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Hands the number and extras to a PendingMessageSender bound to MainActivity.instance, then
	 * finishes the chooser; both the single-number path and the popup path end here.
	 */
	final void sendMessageTo(String number) {
		new PendingMessageSender(this.extras, number, MainActivity.instance).send();
		this.activity.finish();
	}

	/**
	 * Reads every phone row of the contact and keeps a number when it belongs to an app user or
	 * when Session.isSpeaker is set. No kept number leaves the screen unchanged, one is sent at
	 * once, and two or more go into a popup list. For example, with isSpeaker false, three numbers
	 * of which only one is an app user send straight to that one.
	 */
	protected void chooseNumber(long contactID, int position) {
		Cursor cPhones = this.activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = " + contactID, null, null);

		List<ContactNumberEntry> contactDetails = new ArrayList<ContactNumberEntry>();
		// This local list, not the numbers field, feeds both the popup adapter and
		// NumberPickClickListener, so a tapped position indexes the same list.
		List<String> numbers = new ArrayList<String>();

		if ((cPhones != null) && (cPhones.getCount() > 0)) {
			while (cPhones.moveToNext()) {
				// In the Phone table, data2 is the type column and data1 the number column.
				String label = cPhones.getString(cPhones.getColumnIndex("data2"));
				String number = cPhones.getString(cPhones.getColumnIndex("data1"));
				if (Session.isAppUser(number) || Session.isSpeaker) {
					contactDetails.add(new ContactNumberEntry(this.activity, label, number));
					numbers.add(number);
				}
			}

			// The cursor is closed once the last row is read and before any send or popup, since
			// only the two lists are needed from here on.
			if ((cPhones != null) && (!cPhones.isClosed())) {
				cPhones.close();
			}

			if (numbers.size() > 0) {
				if (numbers.size() == 1) {
					sendMessageTo((String)numbers.get(0));
				}
				else {
					ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this.context, android.R.layout.simple_list_item_1, numbers);

					ListPopupWindow popup = new ListPopupWindow(this.context);
					// The popup drops down from the static title bar of the chooser activity.
					popup.setAnchorView(QuickAllContactsChooserActivity.titleBar);
					popup.setAdapter(arrayAdapter);
					ColorDrawable colorDrawable = new ColorDrawable();
					// -16777216 is 0xFF000000, opaque black, used as the popup background.
					colorDrawable.setColor(-16777216);
					popup.setBackgroundDrawable(colorDrawable);
					popup.setOnItemClickListener(new NumberPickClickListener(this, numbers, popup));
					popup.show();
				}
			}
		}
	}

	/**
	 * Reads display_name and _id from the cursor's current row. Header rows only get their heading
	 * text. Contact rows get the name, the id, a placeholder avatar, a ContactPhotoTask started
	 * for the id on the photo view, and a click listener carrying the id and cursor position.
	 */
	public void bindView(View view, Context ctx, Cursor cur) {
		ContactViewHolder4 vHolder = (ContactViewHolder4)view.getTag();

		int position = cur.getPosition();
		int nameColumn = cur.getColumnIndex("display_name");
		int rawContactId = cur.getColumnIndex("_id");
		String name = cur.getString(nameColumn);
		long id = cur.getLong(rawContactId);

		// The holder's type, fixed in newView, picks the branch. The list recycles views per view
		// type, so the type always matches the row being bound.
		if (vHolder.type == ContactRowType2.HEADER_ITEM) {
			TextView txtHeader = (TextView) view.findViewById(com.peltadex.android.horizoncalllibrary.ViewIds.textViewHeaderText);
			txtHeader.setText(name);
		}
		else {
			TextView displayNameView = vHolder.displayNameView;
			TextView idView = vHolder.idView;

			displayNameView.setText(name);
			idView.setText(id + "");

			// The avatar lookup here is keyed by the display name and shows before the photo task
			// runs.
			vHolder.photoView.setImageBitmap(Session.getAvatarForNumber(name));
			vHolder.photoView.setTag("R" + new Random(System.currentTimeMillis()));
			new ContactPhotoTask(QuickAllContactsChooserActivity.instance, vHolder.photoView).execute(new Long[] { Long.valueOf(id) });

			// A new listener is made on each bind, so a recycled row never keeps the previous
			// contact's id.
			vHolder.container.setOnClickListener(new ContactRowClickListener3(this, id, position));
		}
	}

	/**
	 * Moves the cursor to the position and reads column 0; an id of -888 or -999 marks a header
	 * row. newView passes the cursor's own current position, so calling this from there does not
	 * move the cursor.
	 */
	public int getItemViewType(int position) {
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		long id = cursor.getLong(0);
		if ((id == -888L) || (id == -999L))
			return ContactRowType2.HEADER_ITEM.ordinal();
		return ContactRowType2.LIST_ITEM.ordinal();
	}

	/**
	 * Two, matching the two ordinals getItemViewType returns; the list requires every view type to
	 * be below this count.
	 */
	public int getViewTypeCount()
	{
		return ContactRowType2.values().length;
	}

	/**
	 * Header rows get the header layout, which bindView fills with their heading; every other row
	 * is built as a list item.
	 */
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ContactViewHolder4 vHolder = new ContactViewHolder4(this.activity);

		if (getItemViewType(cursor.getPosition()) == ContactRowType2.HEADER_ITEM.ordinal()) {
			View header = this.inflater.inflate(com.peltadex.android.horizoncalllibrary.LayoutResources.contact_list_header, parent, false);
			vHolder.type = ContactRowType2.HEADER_ITEM;
			header.setTag(vHolder);
			return header;
		}
		View v = this.inflater.inflate(com.peltadex.android.horizoncalllibrary.LayoutResources.contacts_checkbox_list_item, parent, false);
		vHolder.type = ContactRowType2.LIST_ITEM;
		// The views are looked up once here and cached in the holder, so bindView needs no
		// findViewById for contact rows.
		vHolder.container = ((RelativeLayout)v.findViewById(com.peltadex.android.horizoncalllibrary.ViewIds.linearLayoutContact));
		vHolder.displayNameView = ((TextView)v.findViewById(com.peltadex.android.horizoncalllibrary.ViewIds.textViewContactDisplayName));
		vHolder.idView = ((TextView)v.findViewById(com.peltadex.android.horizoncalllibrary.ViewIds.textViewContactId));
		vHolder.photoView = ((ImageView)v.findViewById(com.peltadex.android.horizoncalllibrary.ViewIds.imageViewContact));
		vHolder.checkBox = ((CheckBox)v.findViewById(com.peltadex.android.horizoncalllibrary.ViewIds.checkboxSelected));
		// 8 is View.GONE, so the checkbox in the list-item layout is hidden and takes no space in
		// this chooser.
		vHolder.checkBox.setVisibility(8);
		v.setTag(vHolder);

		return v;
	}
}
