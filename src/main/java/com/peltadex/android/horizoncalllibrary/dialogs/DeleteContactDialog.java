/*
 * Overrides only onConfirm, so the delete runs before the inherited confirm and dismiss, and the
 * dialog closes however many rows were removed. If the activity is gone, nothing is deleted but
 * the dialog still dismisses.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;
import android.provider.ContactsContract;

/**
 * Asks before deleting a contact; confirming deletes the phone's raw contacts of the given contact
 * id.
 */
public class DeleteContactDialog extends ConfirmCancelDialog
{
    private final String contactId;

    public DeleteContactDialog(Activity activity, String title, String message, String contactId)
    {
	super(activity, title, message);
	this.contactId = contactId;
    }

    @Override
    protected boolean onConfirm()
    {
	Activity activity = activityRef.get();
	if (activity != null)
	{
	    // Matches every raw contact with this CONTACT_ID; no match is not an error.
	    activity.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,
		    ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[] { contactId });
	}
	return super.onConfirm();
    }
}
