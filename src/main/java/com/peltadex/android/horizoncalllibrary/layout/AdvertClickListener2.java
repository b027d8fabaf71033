/*
 * Click handler that passes every click straight to startCallActivity on the advert activity it
 * was built with.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class AdvertClickListener2 implements View.OnClickListener
{
   final AdvertActivity activity;

   AdvertClickListener2(final AdvertActivity a)
   {
      this.activity = a;
   }

   @Override
   public void onClick(final View v)
   {
      this.activity.startCallActivity();
   }
}
