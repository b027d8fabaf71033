/*
 * Refreshes the shared top-up balance label from the signalling account's current balance text
 * whenever any message reaches this handler's looper.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

final class BalanceHandler extends Handler
{
    BalanceHandler(Looper l)
    {
        super(l);
    }

    @Override
    public void handleMessage(Message msg)
    {
        VoucherTopUpActivity.balanceText.setText(CallSignaling.userAccount.getBalanceText());
    }
}
