/*
 * Clears the shared voucher code field whenever the watched view gains focus; losing focus leaves
 * the text as it is.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class VoucherFocusClearListener implements View.OnFocusChangeListener
{
    final VoucherTopUpActivity activity;

    VoucherFocusClearListener(VoucherTopUpActivity act)
    {
        activity = act;
    }

    @Override
    public void onFocusChange(View view, boolean focus)
    {
        if (focus)
            VoucherTopUpActivity.voucherCodeInput.setText("");
    }
}
