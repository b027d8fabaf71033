/*
 * Places a call to the adapter's selected number and closes the contact screen, after checking
 * that the user has credit when the settings demand it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Message;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

class InviteMessageClickListener implements View.OnClickListener {
	final ContactNumberAdapter adapter;

	InviteMessageClickListener(ContactNumberAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// When topping up is required, the balance is zero and no gift credit remains, a message
		// to the top-up handler replaces the call and the screen stays open.
		if (UserSettingsStore.getBoolean(SettingKey.MustTopUpBeforeUsing) && CallSignaling.userAccount.getBalance() == 0 && Session.isGiftCreditEmpty()) {
			MainActivity.topUpHandler.sendMessage(Message.obtain());
			return;
		}

		String number = adapter.getSelectedNumber();

		// A null selection counts as empty here, so nothing is dialed until a row is selected.
		if (StringUtils.isEmpty(number) || ViewContactActivity.isValidEmail(number)) {
			MainActivity.showToast(ViewContactActivity.instance,
					StringResourceIds.Text_Please_Select_A_Number);
		} else {
			MainActivity.placeCall(adapter.activity, number, false);
			adapter.activity.finish();
		}
	}
}
