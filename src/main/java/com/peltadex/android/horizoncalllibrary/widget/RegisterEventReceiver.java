/*
 * Listens for the re-registration result, reads the keystore and wallet id extras from the
 * broadcast intent and, while the registration screen is still open, starts a ReregisterTask with
 * them.
 */
package com.peltadex.android.horizoncalllibrary.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltadex.android.horizoncalllibrary.asynctask.ReregisterTask;
import com.peltadex.android.horizoncalllibrary.layout.NewRegisterActivity;

/**
 * Receives the re-registration result that ReregisterActivity broadcasts as
 * com.Talketh.RegisterEvent and restores the account with it on the registration screen.
 */
public class RegisterEventReceiver extends BroadcastReceiver {

	final NewRegisterActivity activity;

	public RegisterEventReceiver(NewRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String keystore = intent.getStringExtra("INTENT_KEY_KEYSTORE");
		String walletId = intent.getStringExtra("INTENT_KEY_WALLET_ID");
		// A missing extra or a finishing activity ends the broadcast with no action, so a partial
		// result never starts the task and a closing screen is never given one.
		if (keystore == null || walletId == null || activity.isFinishing())
			return;
		// executeSafely gets an empty argument array because the keystore and wallet id reach the
		// task through its constructor.
		new ReregisterTask(activity, keystore, walletId).executeSafely(new String[0]);
	}
}
