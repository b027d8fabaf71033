/*
 * Handler that, for any message, turns call registration off and dials the number and name stored
 * as pending on the main activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.ActivityHandler;
import com.peltadex.android.horizoncalllibrary.CallManager;

/**
 * Turns off registration and dials the pending call's number and label.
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
      // Uses the main activity's shared instance when no activity is attached to this handler.
      MainActivity.dialCall(this.activity == null ? MainActivity.getInstance() : this.activity,
               MainActivity.pendingCallNumber, MainActivity.pendingCallName);
   }
}
