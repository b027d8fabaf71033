/*
 * Handler whose direction is fixed when it is built: every message turns the main activity's
 * toggle on if built with true, and off otherwise.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Message;

final class MainToggleHandler extends Handler
{
   final boolean flag;

   MainToggleHandler(final boolean b)
   {
      super();
      this.flag = b;
   }

   @Override
   public void handleMessage(final Message msg)
   {
      if (this.flag)
         MainActivity.setToggleOn();
      else
         MainActivity.setToggleOff();
   }
};
