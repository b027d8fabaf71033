/*
 * Task that builds and shows an OK dialog on the given activity, with the title and message
 * captured when it was constructed. Because it shows a dialog, it has to run on that activity's UI
 * thread.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialogs.OkDialog;

final class ShowDialogRunnable implements Runnable
{
   final Activity activity;
   final String title;
   final String message;

   ShowDialogRunnable(final Activity a, final String t, final String m)
   {
      this.activity = a;
      this.title = t;
      this.message = m;
   }

   @Override
   public void run()
   {
      new OkDialog(this.activity, this.title, this.message).show();
   }
}
