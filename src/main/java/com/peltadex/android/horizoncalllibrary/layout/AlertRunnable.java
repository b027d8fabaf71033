/*
 * Meant to be posted to the UI thread. It builds and shows the dialog when it runs, not when it is
 * constructed, and checks isFinishing first so no dialog is attached to a closing activity. The OK
 * text comes from MainActivity.infoButtonText, and the button has no action beyond closing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows a dialog with an OK button; a null title shows none. Nothing is shown once the activity
 * is finishing.
 */
final class AlertRunnable implements Runnable
{
   final Activity activity;
   final String title;
   final String message;

   AlertRunnable(final Activity activity, final String title, final String message)
   {
      this.activity = activity;
      this.title = title;
      this.message = message;
   }

   @Override
   public void run()
   {
      if (this.activity.isFinishing())
      {
         return;
      }
      new AlertDialog.Builder(this.activity).setTitle(this.title).setMessage(this.message)
               .setPositiveButton(MainActivity.infoButtonText, null).show();
   }
}
