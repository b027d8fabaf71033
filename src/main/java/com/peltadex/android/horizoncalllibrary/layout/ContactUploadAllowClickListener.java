/*
 * Records the user's consent to contact upload. It starts a contact check unless the never-upload
 * setting is on, then closes the permission screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.ContactsCheckerTask;

class ContactUploadAllowClickListener implements View.OnClickListener {
    final RequestContactUploadPermissionActivity activity;

    //----------------------------------------------------------------------------------------------------------------

    ContactUploadAllowClickListener(final RequestContactUploadPermissionActivity activity) {
        this.activity = activity;
    }

    //----------------------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        UserSettingsStore.setBoolean(SettingKey.AllowedUploadContacts, true);
        // NeverUploadContacts takes precedence over the new consent: the allow flag is still
        // saved, but no contact check starts.
        if (!UserSettingsStore.getBoolean(SettingKey.NeverUploadContacts)) {
            // The task runs on the main activity instance, and an empty argument array is passed
            // to execute.
            new ContactsCheckerTask(MainActivity.getInstance(), false, false, null).execute(new String[0]);
        }
        activity.finish();
    }
}
