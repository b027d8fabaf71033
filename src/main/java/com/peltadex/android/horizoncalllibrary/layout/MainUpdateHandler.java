/*
 * Handler that refreshes the main activity's display for every message posted to it, on the looper
 * it was given.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MainUpdateHandler extends Handler
{
   MainUpdateHandler(final Looper looper)
   {
      super(looper);
   }

   @Override
   public void handleMessage(final Message m)
   {
      MainActivity.refreshDisplay();
   }
}
