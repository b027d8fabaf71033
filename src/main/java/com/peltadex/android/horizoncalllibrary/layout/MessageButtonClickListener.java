/*
 * Opens messaging for the number of the row this listener was built for; the row is identified by
 * a position into the adapter's list.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Message;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

class MessageButtonClickListener implements View.OnClickListener {
	final ContactNumberAdapter adapter;
	final int position;

	MessageButtonClickListener(ContactNumberAdapter adapter,
			final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {

		// Without credit while topping up is required, the contact screen is finished and the
		// top-up handler is signalled instead of messaging.
		if (UserSettingsStore.getBoolean(SettingKey.MustTopUpBeforeUsing) && CallSignaling.userAccount.getBalance() == 0 && Session.isGiftCreditEmpty()) {
			adapter.activity.finish();
			MainActivity.topUpHandler.sendMessage(Message.obtain());
			return;
		}

		MainActivity.startAction(adapter.contactNumbers
				.get(position).getNumber(), ActionType.MESSAGE,
				null, null);
	}
}
