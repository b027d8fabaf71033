/*
 * Ends the welcome flow from a dialog button: it saves that the welcome screen has been seen, then
 * starts the main screen; which button was pressed is ignored.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.DialogInterface;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

class WelcomeDoneListener implements DialogInterface.OnClickListener
{
    final WelcomeActivity activity;

    WelcomeDoneListener(WelcomeActivity act)
    {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int arg1)
    {
        UserSettingsStore.setBoolean(SettingKey.HasSeenWelcomeScreen, true);
        MainActivity.startMain(activity);
    }
}
