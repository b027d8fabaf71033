/*
 * Opens the system contact editor for the contact shown in the history screen. It parses the
 * shared static contactId into a long, builds a contacts content URI from it, and starts an edit
 * intent for a result.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class EditContactClickListener implements View.OnClickListener
{
  EditContactClickListener(ContactHistoryActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    long ident;
    
    // A missing or non-numeric contactId is logged, and the click is then ignored.
    try
    {
      ident = Long.parseLong(ContactHistoryActivity.contactId);
    }
    catch (Exception e)
    {
      Session.logError(ContactHistoryActivity.TAG, "Invalid contactId", e);
      return;
    }
    
    Intent intent = new Intent("android.intent.action.EDIT");
    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ident);
    intent.setData(uri);
    // The intent is started only when something can handle it; otherwise the click does nothing.
    if (SettingsFragment.canHandleIntent(intent)) {
      // 20001 is the request code the activity receives back with the result.
      this.activity.startActivityForResult(intent, 20001);
    }
  }
  
  final ContactHistoryActivity activity;
}
