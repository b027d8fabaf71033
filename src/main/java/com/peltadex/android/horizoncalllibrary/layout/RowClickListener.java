/*
 * Handles a tap on a contact row. It applies the same credit gate as the message button, then
 * passes the row's number to the adapter's handleNumberTap, which decides whether to place the
 * call.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Message;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

class RowClickListener implements View.OnClickListener {
	final ContactNumberAdapter adapter;
	final int position;

	RowClickListener(ContactNumberAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (UserSettingsStore.getBoolean(SettingKey.MustTopUpBeforeUsing) && CallSignaling.userAccount.getBalance() == 0 && Session.isGiftCreditEmpty()) {
			adapter.activity.finish();
			MainActivity.topUpHandler.sendMessage(Message.obtain());
			return;
		}

		// The entry is looked up at click time, using the position captured when the row was
		// built.
		ContactNumber contactNo = (ContactNumber) adapter.contactNumbers.get(position);
		adapter.handleNumberTap(v, position, contactNo.getNumber());
	}
};
