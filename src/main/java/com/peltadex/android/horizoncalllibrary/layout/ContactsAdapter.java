/*
 * Backs a contact list for picking call-transfer targets from a contacts cursor. Rows whose first
 * column holds -888 or -999 are drawn as section headers, and all other rows are drawn as
 * checkable contacts. newView inflates one of two layouts and stores a ContactViewHolder5 as the
 * view tag. bindView fills that holder and wires row and checkbox listeners that carry the contact
 * id and cursor position. Selection lives in two places that are updated together: the
 * per-position checked array and the static TransferUserActivity.selectedUsers list of phone
 * numbers. pickPhoneNumber adds to that list directly or through a popup listener, and
 * unselectContact removes from it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.asynctask.ContactPhotoTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Responsible for viewing the contacts.
 *
 */
public class ContactsAdapter extends CursorAdapter {
  final TransferUserActivity activity;
  /**
   * Indexed by cursor position and sized once from the row count of the cursor given at
   * construction.
   */
  protected boolean[] checked;
  protected LayoutInflater inflater;
  protected List<String>  selectedNumbers = new ArrayList<String>();
  protected Context context;

  public ContactsAdapter(TransferUserActivity activity, Context context, Cursor c) {
    // Passing false as autoRequery means the cursor is not re-queried when the underlying contacts
    // change.
    super(context, c, false);
    this.activity = activity;
    checked = new boolean[c.getCount()];
    inflater = LayoutInflater.from(context);
    this.context = context;
  }

  /**
   * Queries every phone row of the contact and keeps the numbers allowed for transfer. With
   * exactly one number it selects that number at once; with several it shows a picker popup
   * anchored on the activity title bar; with none it changes nothing. position is the row's index
   * into the checked array.
   */
  protected void pickPhoneNumber(long androidContactId, final int position) {
    Cursor phones;
    String contactId;
    String selection;
    ArrayAdapter<String> adapter;
    ListPopupWindow popup;
    boolean[] checked;
    ContentResolver resolver;
    List<ContactPhoneEntry> contactPhoneEntries;
    List<String> phoneNumbers;
    boolean transferLineAllowed;
    final boolean autoSelect;

    contactPhoneEntries = new ArrayList<ContactPhoneEntry>();
    phoneNumbers = new ArrayList<String>();
    resolver = this.activity.getContentResolver();
    contactId = String.valueOf(androidContactId);
    selection = "contact_id = " + contactId;
    phones = resolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection, null, null);
    transferLineAllowed = UserSettingsStore.getBoolean(SettingKey.AllowCallTransferLine);
    // With the transfer line allowed, autoSelect follows whether this contact id belongs to an app
    // user; otherwise it is true. It only reaches the popup listener, so the single-number path
    // does not use it.
    autoSelect = transferLineAllowed == true ? Session.isAppUserByContactId(androidContactId) : true;
    // A null or empty query result leaves the selection untouched.
    if (phones != null && phones.getCount() > 0) {
      while (phones.moveToNext()) {
        String phoneType;
        int phoneTypeIndex;
        int phoneNumberIndex;
        phoneTypeIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
        phoneNumberIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        phoneType = phones.getString(phoneTypeIndex);
        String phoneNumber = phones.getString(phoneNumberIndex);
        if (transferLineAllowed == true) {
          ContactPhoneEntry contactPhoneEntry;

          // If the transfer line is allowed, allow non-line users who are users of the application
          // to be selected for call transfer.
          contactPhoneEntry = new ContactPhoneEntry(this.activity, phoneType, phoneNumber);
          contactPhoneEntries.add(contactPhoneEntry);
          phoneNumbers.add(phoneNumber);
          continue;
        }
        // The following is executed only if the Allow transfer user is not allowed on this account.
        // Allow only users having a line to be selected for transfer of a call.
        if (Session.isAppUser(phoneNumber) == false) continue;
        ContactPhoneEntry contactPhoneEntry = new ContactPhoneEntry(this.activity, phoneType, phoneNumber);
        contactPhoneEntries.add(contactPhoneEntry);
        phoneNumbers.add(phoneNumber);
      }
      // The numbers are already copied into phoneNumbers, so the cursor can be closed before any
      // selection happens.
      if (phones != null && phones.isClosed() == false) {
        phones.close();
      }
      if (phoneNumbers.size() <= 0) {
        // No selectable number for this contact.
      } else if (phoneNumbers.size() == 1) {
        // For example, a contact with one qualifying number gets that number appended to
        // selectedUsers and its row flagged checked, with no popup shown.
        String phoneNumber = phoneNumbers.get(0);
        TransferUserActivity.selectedUsers.add(phoneNumber);
        checked = this.checked;
        checked[position] = true;
      } else {
        // Popup items are the raw number strings; the listener gets the same list plus the popup,
        // autoSelect and the row position.
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, phoneNumbers);
        popup = new ListPopupWindow(context);
        popup.setAnchorView(TransferUserActivity.titleBar);
        popup.setAdapter(adapter);
        popup.setOnItemClickListener(new PhoneNumberPickListener(this, phoneNumbers, popup, autoSelect, position));
        popup.show();
      }
    }
  }

  /**
   * Removes all phone numbers of the contact from selectedUsers, not only the one picked, and
   * applies no app-user filter. If the contact has no phone rows, the checked flag is left as it
   * was. List.remove drops only the first matching entry for each number.
   */
  protected void unselectContact(long androidContactId, int position) {
    Cursor phones;
    String contactId;
    String selection;
    boolean[] checked;
    ContentResolver resolver;
    List<ContactPhoneEntry> contactPhoneEntries;
    List<String> phoneNumbers;

    contactPhoneEntries = new ArrayList<ContactPhoneEntry>();
    phoneNumbers = new ArrayList<String>();
    resolver = this.activity.getContentResolver();
    contactId = String.valueOf(androidContactId);
    selection = "contact_id = " + contactId;
    phones = resolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection, null, null);
    if (phones != null && phones.getCount() > 0) {
      while (phones.moveToNext()) {
        String phoneType;
        int phoneTypeIndex;
        int phoneNumberIndex;
        phoneTypeIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
        phoneNumberIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        phoneType = phones.getString(phoneTypeIndex);
        String phoneNumber = phones.getString(phoneNumberIndex);
        ContactPhoneEntry cpe = new ContactPhoneEntry(this.activity, phoneType, phoneNumber);
        contactPhoneEntries.add(cpe);
        phoneNumbers.add(phoneNumber);
      }
      if (phones != null && phones.isClosed() == false) {
        phones.close();
      }
      checked = this.checked;
      checked[position] = false;
      for (int i = 0; i < phoneNumbers.size(); ++i) {
        final String phoneNumber = phoneNumbers.get(i);
        TransferUserActivity.selectedUsers.remove(phoneNumber);
      }
    }
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    ContactViewHolder5 holder;
    int columnIndex;
    int position;
    String displayName;
    long contactId;

    holder = (ContactViewHolder5) view.getTag();
    position = cursor.getPosition();
    columnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
    displayName = cursor.getString(columnIndex);
    columnIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
    contactId = cursor.getLong(columnIndex);

    // holder.type was set in newView from getItemViewType, so it matches the layout that was
    // inflated.
    if (holder.type == ContactRowType3.HEADER_ITEM) {
      TextView textView;
      
      textView = (TextView) view.findViewById(ViewIds.textViewHeaderText);
      textView.setText(displayName);
    } else {
      boolean checked;

      holder.nameView.setText(displayName);
      holder.idView.setText(contactId+"");

      checked = this.checked[position];
      holder.checkBox.setChecked(checked);
      holder.rowLayout.setOnClickListener(new RowClickListener4(this, holder, contactId, position));
      holder.checkBox.setOnClickListener(new CheckboxClickListener2(this, holder, contactId, position));
      holder.photoView.setTag("R" + new Random(System.currentTimeMillis()));
      // The avatar from Session, keyed by display name, is shown first; ContactPhotoTask is then
      // started with the contact id for the same image view.
      Bitmap bitmap = Session.getAvatarForNumber(displayName);
      holder.photoView.setImageBitmap(bitmap);
      new ContactPhotoTask(TransferUserActivity.instance, holder.photoView).execute(contactId);
    }
  }

  @Override
  public int getItemViewType(int position) {
    Cursor cursor;
    long contactId;

    cursor = this.getCursor();
    cursor.moveToPosition(position);
    contactId = cursor.getLong(0);
    return contactId == -888L || contactId == -999L ? ContactRowType3.HEADER_ITEM.ordinal() : ContactRowType3.LIST_ITEM.ordinal();
  }

  @Override
  public int getViewTypeCount() {
    return ContactRowType3.values().length;
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup container) {
    View view;
    ContactViewHolder5  holder;

    holder = new ContactViewHolder5(this.activity);
    if (getItemViewType(cursor.getPosition()) == ContactRowType3.HEADER_ITEM.ordinal()) {
      view = inflater.inflate(LayoutResources.contact_list_header, container, false);
      holder.type = ContactRowType3.HEADER_ITEM;
      view.setTag(holder);
      return view;
    }
    view = inflater.inflate(LayoutResources.contacts_checkbox_list_item, container, false);
    holder.type = ContactRowType3.LIST_ITEM;
    holder.rowLayout = (RelativeLayout) view.findViewById(ViewIds.linearLayoutContact);
    holder.nameView = (TextView) view.findViewById(ViewIds.textViewContactDisplayName);
    holder.photoView = (ImageView) view.findViewById(ViewIds.imageViewContact);
    holder.idView = (TextView) view.findViewById(ViewIds.textViewContactId);
    holder.checkBox = (CheckBox) view.findViewById(ViewIds.checkboxSelected);
    view.setTag(holder);
    return view;
  }
}
