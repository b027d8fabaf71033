/*
 * Handler bound to the given looper. It ignores the message's content and shows the account-in-use
 * error on the current MainActivity instance, so any message posted from another thread shows the
 * error on that looper's thread.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

/**
 * Any message tells the user that the account is in use on another device.
 */
final class AccountInUseHandler extends Handler
{
   AccountInUseHandler(final Looper looper)
   {
      super(looper);
   }

   @Override
   public void handleMessage(final Message m)
   {
      MainActivity.showErrorMessage(MainActivity.getInstance(),
               ResponseStatus.AccountInUse.getMessage(MainActivity.getInstance()));
   }
}
