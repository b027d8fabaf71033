/*
 * On any message, creates a fresh RegisterCountdownTimer for NewRegisterActivity.instance, stores
 * it in the static registerTask and starts it, all on this handler's looper thread.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class CountdownStartHandler extends Handler
{
	CountdownStartHandler(Looper looper)
	{
		super(looper);
	}

	public void handleMessage(Message msg)
	{
		NewRegisterActivity.registerTask = new RegisterCountdownTimer(NewRegisterActivity.instance);
		NewRegisterActivity.registerTask.start();
	}
}
