package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.ActivityHandler;
import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

/**
 * Turns off registration and dials the number and label from the current charges.
 */
final class CallDialHandler extends ActivityHandler
{
   CallDialHandler(final Looper looper)
   {
      super(looper);
   }

   @Override
   public void handleMessage(final Message m)
   {
      CallManager.setRegistrationActive(false);
      // Uses the main instance when no activity is attached.
      MainActivity.dialCall(this.activity == null ? MainActivity.getInstance() : this.activity,
               CallSignaling.charges.getNumber(), CallSignaling.charges.getLabel());
   }
}
