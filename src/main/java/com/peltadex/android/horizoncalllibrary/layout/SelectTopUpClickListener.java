/*
 * Opens SelectTopUpActivity from the voucher top-up screen with an explicit intent; the voucher
 * screen is not finished, so it stays beneath.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.view.View;

class SelectTopUpClickListener implements View.OnClickListener
{
    final VoucherTopUpActivity activity;

    SelectTopUpClickListener(VoucherTopUpActivity act)
    {
        activity = act;
    }

    @Override
    public void onClick(View view)
    {
        Intent topUpActivity = new Intent(activity, com.peltadex.android.horizoncalllibrary.layout.SelectTopUpActivity.class);
        activity.startActivity(topUpActivity);
    }

}
