/*
 * Empties the shared voucher code field on any message; the no-argument Handler constructor binds
 * it to the creating thread's looper.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Message;

final class VoucherClearHandler extends Handler
{
    @Override
    public void handleMessage(Message msg)
    {
        VoucherTopUpActivity.voucherCodeInput.setText("");
    }
}
