/*
 * Click handler that runs the main activity's action A on the shared main activity instance, not
 * on the activity passed to its constructor.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MainActionClickListenerA implements View.OnClickListener
{
   final MainActivity activity;

   MainActionClickListenerA(final MainActivity a)
   {
      this.activity = a;
   }

   @Override
   public void onClick(final View v)
   {
      MainActivity.performActionA(MainActivity.instance);
   }
};
