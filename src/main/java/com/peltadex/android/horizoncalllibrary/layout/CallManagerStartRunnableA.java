/*
 * Task that switches call registration back on whenever it is run.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.CallManager;

final class CallManagerStartRunnableA implements Runnable
{
   CallManagerStartRunnableA() { }

   @Override
   public void run()
   {
      CallManager.setRegistrationActive(true);
   }
}
