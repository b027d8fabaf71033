/*
 * Closes the voucher top-up screen by finishing the VoucherTopUpActivity this listener holds.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class VoucherCloseListener implements View.OnClickListener
{
    final VoucherTopUpActivity activity;

    VoucherCloseListener(VoucherTopUpActivity act)
    {
        activity = act;
    }

    @Override
    public void onClick(View view)
    {
        activity.finish();
    }
}
