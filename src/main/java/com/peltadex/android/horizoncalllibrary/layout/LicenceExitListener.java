/*
 * Whichever button the licence dialog reports, the main screen that MainActivity.getInstance
 * returns is finished.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.DialogInterface;

/**
 * Closing the licence dialog closes the main screen.
 */
class LicenceExitListener implements DialogInterface.OnClickListener
{
   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      MainActivity.getInstance().finish();
   }
}
