/*
 * Adapts a contacts cursor into a list with header rows and selectable contact rows for building a
 * group. newView picks a layout from getItemViewType, and bindView fills the row and attaches the
 * row and checkbox listeners. Those listeners call selectContactNumber and deselectContact, which
 * look up the contact's phone numbers and add numbers to or remove them from the static
 * CreateGroupActivity.userNumbers. Each position's checked state lives in checkedStates, so that
 * recycled rows show the right box state.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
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

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.asynctask.ContactPhotoTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CreateGroupContactAdapter extends CursorAdapter {

    /**
     * One flag per cursor position, header rows included, sized from the cursor's count at
     * construction; a position is set to true only once a number has been added for it.
     */
    protected boolean[] checkedStates;
    protected List<String> selectedNumbers = new ArrayList<String>();
    protected LayoutInflater inflater;
    protected Context context;

    final CreateGroupActivity activity;

    public CreateGroupContactAdapter(CreateGroupActivity activity,Context context, Cursor c) {
        // The third argument false turns off CursorAdapter's automatic requery when the data
        // changes.
        super(context, c, false);
        this.activity = activity;
        checkedStates = new boolean[c.getCount()];
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Queries the phone rows of one contact and keeps only the numbers Session.isAppUser accepts.
     * With exactly one, it records that number and marks the row checked at once; with any other
     * count it opens a popup so ContactPhoneSelectListener can record the choice. For example,
     * three phone rows of which two are app users give a popup listing those two numbers.
     */
    protected void selectContactNumber(long id, int position) {
        ContentResolver cr = activity.getContentResolver();
        // The numeric id is concatenated straight into the selection string and no selection
        // arguments are passed.
        String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id;
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, where, null, null);
        List<GroupRequest> requests = new ArrayList<GroupRequest>();
        List<String> phoneStrings = new ArrayList<String>();
        // A null or empty cursor skips everything, so nothing is recorded for a contact with no
        // phone rows.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // The TYPE column is read into displayName and passed to GroupRequest together
                // with the number.
                String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                String id2 = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (Session.isAppUser(id2)) {
                    GroupRequest request = new GroupRequest(activity, displayName, id2);
                    requests.add(request);
                    phoneStrings.add(id2);
                }
            }
            // The cursor is closed once all its rows have been read and before any UI is shown; it
            // is not closed on the null or empty path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (phoneStrings.size() >= 0) {
                if (phoneStrings.size() == 1) {
                    String phoneNumber = phoneStrings.get(0);
                    CreateGroupActivity.userNumbers.add(phoneNumber);
                    checkedStates[position] = true;
                } else {
                    // Several numbers: let the user pick one from a popup.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.context, android.R.layout.simple_list_item_1, phoneStrings);
                    ListPopupWindow listPopup = new ListPopupWindow(context);
                    listPopup.setAnchorView(CreateGroupActivity.titleBar);
                    listPopup.setAdapter(adapter);
                    // The listener gets the same phoneStrings list the popup shows, so the clicked
                    // index maps to the right number.
                    listPopup.setOnItemClickListener(new ContactPhoneSelectListener(this, phoneStrings, listPopup, position));
                    listPopup.show();
                }
            }
        }
    }

    /**
     * Reverses a selection by removing every phone number of the contact from userNumbers, without
     * the app-user filter that selection applies, and clears the row's flag. If the contact has no
     * phone rows, neither the list nor the flag changes.
     */
    protected void deselectContact(long id, int position) {
        ContentResolver cr = activity.getContentResolver();
        String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id;
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, where, null, null);
        List<GroupRequest> requests = new ArrayList<GroupRequest>();
        List<String> phoneStrings = new ArrayList<String>();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                String id2 = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                GroupRequest request = new GroupRequest(activity, displayName, id2);
                requests.add(request);
                phoneStrings.add(id2);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // The flag is cleared before the numbers are removed and only on the path where phone
            // rows exist.
            checkedStates[position] = false;
            for (int i = 0 ; i < phoneStrings.size() ; i++) {
                String number = phoneStrings.get(i);
                CreateGroupActivity.userNumbers.remove(number);
            }
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag was set in newView, so its viewType matches the layout this row was inflated
        // with.
        ContactViewHolder3 holder = (ContactViewHolder3) view.getTag();
        // CursorAdapter moves the cursor to the row being bound before it calls bindView, so this
        // is the list position that indexes checkedStates.
        int position = cursor.getPosition();
        int displayNameIndex = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
        int idIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
        String displayName = cursor.getString(displayNameIndex);
        long id = cursor.getLong(idIndex);

        // Header rows only set their title, in the header layout that newView gives them.
        if (holder.viewType == ContactViewType.HEADER_ITEM) {
            TextView textViewHeader = (TextView) view.findViewById(ViewIds.textViewHeaderText);
            textViewHeader.setText(displayName);
        } else {
            // Each bind sets a new tag string on the photo view before the placeholder avatar is
            // shown and ContactPhotoTask is started with the contact id.
            holder.photoView.setTag("R" + new Random(System.currentTimeMillis()));
            holder.photoView.setImageBitmap(Session.getAvatarForNumber(displayName));
            new ContactPhotoTask((Activity)this.context, holder.photoView).execute(id);
            holder.displayNameView.setText(displayName);
            holder.contactIdView.setText("" + id);
            // Restoring the box from checkedStates rather than leaving it alone keeps a recycled
            // view from showing another row's state.
            boolean checkedState = checkedStates[position];
            holder.checkBox.setChecked(checkedState);
            // New listeners are attached on every bind so they carry this row's id and position,
            // not those of the row the view last showed.
            holder.contactLayout.setOnClickListener(new ContactRowClickListener2(this, holder, id, position));
            holder.checkBox.setOnClickListener(new ContactCheckBoxClickListener(this, holder, id, position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        // This moves the shared cursor; newView calls it with the cursor's current position, so
        // the cursor ends up where it started.
        cursor.moveToPosition(position);
        // The first column is read as the contact id.
        long id = cursor.getLong(0);
        // Rows with these ids are section headers.
        return (id == -888 || id == -999) ? ContactViewType.HEADER_ITEM.ordinal() : ContactViewType.LIST_ITEM.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Two types, one per ContactViewType value, so ListView keeps separate recycling pools for
        // headers and contacts.
        return ContactViewType.values().length;
    }

    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup parent) {
        // Header rows get only their layout and viewType; bindView sets their title through
        // findViewById instead of the holder.
        ContactViewHolder3 holder = new ContactViewHolder3(activity);
        View view;
        if (getItemViewType(cursor.getPosition()) == ContactViewType.HEADER_ITEM.ordinal()) {
            view = inflater.inflate(LayoutResources.contact_list_header, parent, false);
            holder.viewType = ContactViewType.HEADER_ITEM;
            view.setTag(holder);
            return view;
        }
        // Every other row uses the checkbox layout.
        view = inflater.inflate(LayoutResources.contacts_checkbox_list_item, parent, false);
        holder.viewType = ContactViewType.LIST_ITEM;
        holder.contactLayout = (RelativeLayout) view.findViewById(ViewIds.linearLayoutContact);
        holder.displayNameView = (TextView) view.findViewById(ViewIds.textViewContactDisplayName);
        holder.contactIdView = (TextView) view.findViewById(ViewIds.textViewContactId);
        holder.photoView = (ImageView) view.findViewById(ViewIds.imageViewContact);
        holder.checkBox = (CheckBox) view.findViewById(ViewIds.checkboxSelected);
        view.setTag(holder);
        return view;
    }
}
