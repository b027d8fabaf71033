/*
 * Handles the credit-transfer button in a contact row. It picks a number and, when that is a phone
 * number, opens the activity's invite dialog for it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;

/**
 * Uses the activity's selected number first, falling back to the adapter's selection when that
 * field is null.
 */
class CreditTransferClickListener implements View.OnClickListener {
	final ContactNumberAdapter adapter;

	CreditTransferClickListener(ContactNumberAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {

		String number = null;

		if (adapter.activity.selectedNumber != null) {
			number = adapter.activity.selectedNumber;
		} else {
			number = adapter.getSelectedNumber();
		}

		// An empty result, including null from getSelectedNumber, or an email address only shows a
		// toast.
		if (StringUtils.isEmpty(number)
				|| ViewContactActivity.isValidEmail(number)) {
			MainActivity.showToast(ViewContactActivity.instance,
					StringResourceIds.Text_Please_Select_A_Number);
		} else {
			adapter.activity.showInviteDialog(number);
		}
	}
}
