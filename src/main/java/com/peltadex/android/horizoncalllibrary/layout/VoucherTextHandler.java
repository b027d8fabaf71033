/*
 * Sets the shared balance label to the String carried in each message's obj; an obj of any other
 * type makes the cast throw.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class VoucherTextHandler extends Handler
{
    VoucherTextHandler(Looper l)
    {
        super(l);
    }

    @Override
    public void handleMessage(Message msg)
    {
        String text = (String)msg.obj;
        VoucherTopUpActivity.balanceText.setText(text);
    }
}
