/*
 * Click handler for the second top-up option; it opens the voucher top-up flow on the held
 * activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SelectTopUpSecondButtonListener implements View.OnClickListener
{
	final SelectTopUpActivity activity;

	SelectTopUpSecondButtonListener(SelectTopUpActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		activity.openVoucherTopUp();
	}
}
