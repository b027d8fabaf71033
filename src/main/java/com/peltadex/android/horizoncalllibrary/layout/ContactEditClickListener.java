/*
 * Opens the system contact editor for the contact shown in ViewContactActivity, whose id is read
 * from that activity's static contactId string.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class ContactEditClickListener implements View.OnClickListener
{
    final ViewContactActivity contactActivity;

    ContactEditClickListener(ViewContactActivity activity)
    {
        contactActivity = activity;
    }

    @Override
    public void onClick(View v)
    {
        long id = 0;
        // Any parse failure, including a null or non-numeric id, is logged and the click does
        // nothing; for example "42" parses to 42, while "abc" returns here.
        try
        {
            id = Long.parseLong(ViewContactActivity.contactId);
        }
        catch(Exception e)
        {
            Session.logError(ViewContactActivity.TAG, "Invalid contactId", e);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // For id 42 this appends /42 to the contacts content URI.
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        intent.setData(uri);
        // The editor starts only when SettingsFragment finds an activity able to handle the
        // intent; otherwise the click has no effect, and the result comes back under request code
        // 20001.
        if(SettingsFragment.canHandleIntent(intent))
        {
            contactActivity.startActivityForResult(intent, 20001);
        }
    }
}
