/*
 * Starts a contacts check on each click, unless the user has turned on the never-upload-contacts
 * setting.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.ContactsCheckerTask;

class ContactUploadListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	ContactUploadListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		if (! UserSettingsStore.getBoolean(SettingKey.NeverUploadContacts))
		{
			// Uses the static MainActivity.instance as context, so that activity must already
			// exist when the view is clicked.
			ContactsCheckerTask contactsCheckerTask = new ContactsCheckerTask(MainActivity.instance, true, true, null);

			// Called with an empty argument array, so the task gets no string arguments.
			contactsCheckerTask.executeSafely(new String[0]);
		}
	}
}
