/*
 * Task that switches call registration back on whenever it is run.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.CallManager;

final class CallManagerStartRunnableB implements Runnable
{
   CallManagerStartRunnableB()
   {

   }

   @Override
   public void run()
   {
      CallManager.setRegistrationActive(true);
   }
};
