/*
 * Shows each message's obj through the top-up screen's static message display; obj must be a
 * String, or the cast throws.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class VoucherErrorHandler extends Handler
{
    VoucherErrorHandler(Looper l)
    {
        super(l);
    }

    @Override
    public void handleMessage(Message msg)
    {
        VoucherTopUpActivity.showMessage((String)msg.obj);
    }
}
