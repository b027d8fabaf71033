/*
 * Runs on the UI thread after a mining command. It closes the wait dialog, sets the start button's
 * text to match the new state, and refreshes when mining has happened before.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.dialogs.OkDialog;

class MynerMiningUiUpdate implements Runnable
{
	final MynerMiningCallable task;
	MynerMiningUiUpdate(MynerMiningCallable task)
	{
		this.task = task;
	}
	@Override
	public void run() 
	{
		task.owner.dialog.close();
		// With the allow prompt, the button switches to stop mining and an OkDialog asking the
		// user to allow is stored in internetDialog and shown; otherwise the button reads start
		// mining.
		if (task.showAllowPrompt)
		{
			task.owner.mainActivity.startMiningButton.setText(task.owner.mainActivity.getString(StringResourceIds.Text_Stop_Mining));
			task.owner.mainActivity.internetDialog = new OkDialog(task.activity, null, task.activity.getString(StringResourceIds.Text_Start_Mining_Please_Allow));
			task.owner.mainActivity.internetDialog.show();
		}
		else
		{
			task.owner.mainActivity.startMiningButton.setText(task.owner.mainActivity.getString(StringResourceIds.Text_Start_Mining));
		}
		
		// The refresh depends only on the stored MynerHasMined flag, not on this command's reply.
		if (UserSettingsStore.getBoolean(SettingKey.MynerHasMined))
		{
			task.owner.mainActivity.startRefresh(true);
		}
	}
}
