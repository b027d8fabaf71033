/*
 * Adds no behaviour of its own: the constructor and uploadContacts pass their arguments unchanged
 * to ContactsCheckerTask.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.app.Activity;

/**
 * The contacts check opened up to the conference screens, which call uploadContacts from the
 * layout package.
 */
public class ContactsUploadTask extends ContactsCheckerTask {

	public ContactsUploadTask(Activity activity, boolean showProgress, boolean showResult, String extraMessage) {
		super(activity, showProgress, showResult, extraMessage);
	}

	/**
	 * Only delegates, so the result and any failures are exactly those of the parent's
	 * uploadContacts.
	 */
	@Override
	public Integer uploadContacts(String... params) {
		return super.uploadContacts(params);
	}
}
