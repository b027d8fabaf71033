/*
 * On the looper's thread, sets the chosen progress media label to the display name of the custom
 * progress media path held in the settings store.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

final class CustomMediaTextHandler extends Handler
{
	CustomMediaTextHandler(Looper looper)
	{
		super(looper);
	}

	@Override
	public void handleMessage(Message msg)
	{
		try
		{
			String chosenFileFullPath = (String) msg.obj;

			// The text comes from the stored setting, so the label shows whatever value was saved
			// most recently.
			SettingsFragment.chosenProgressMediaText.setText(SettingsFragment.getDisplayFileName(UserSettingsStore.getString(SettingKey.ChosenCustomProgressMedia)));
		}
		catch (Exception e)
		{
			// Any failure, such as a null label, is logged and not rethrown, so the exception does
			// not propagate out of handleMessage.
			Session.logError(SettingsFragment.TAG, "Update chosen custom progress media from text field from handler failed.", e);
		}
	}
}
