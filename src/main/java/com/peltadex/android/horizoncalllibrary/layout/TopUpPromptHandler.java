/*
 * Extends ActivityHandler and reads its activity field to choose where the prompt appears, falling
 * back to MainActivity.getInstance when the field is null.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.ActivityHandler;

/**
 * Any message shows the add-credit prompt on the attached activity, or on the main screen when
 * none is attached.
 */
final class TopUpPromptHandler extends ActivityHandler
{
   TopUpPromptHandler(final Looper looper)
   {
      super(looper);
   }

   @Override
   public void handleMessage(final Message m)
   {
      MainActivity.showAddCreditDialog(this.activity == null ? MainActivity.getInstance() : this.activity);
      // Clearing the field after each message means an attached activity serves a single prompt.
      // The next message falls back to the main screen unless one is attached again.
      this.activity = null;
   }
}
