/*
 * Adds a single contact to the current conference by calling
 * ContactListAdapter.addContactToConference off the UI thread, optionally showing a progress
 * indicator.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.asynctask.ActivityTask;

public class ConferenceTask extends ActivityTask<String, Object, Object> {
	final ContactListAdapter adapter;

	public ConferenceTask(ContactListAdapter adapter, Activity activity, boolean showProgressIndicator) {
		super(activity, showProgressIndicator);

		this.adapter = adapter;
	}

	protected Object runInBackground(String... params) {
		String contact;

		// Only the first parameter is used, so the task must be started with at least one string.
		contact = params[0];

		adapter.addContactToConference(contact);

		return null;
	}

	/**
	 * The background entry point delegates straight to runInBackground and always returns null.
	 */
	@Override
	protected Object doInBackground(String... arg0) {
		return runInBackground(arg0);
	}

}
