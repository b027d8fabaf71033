/*
 * Long-click listener that does nothing and returns false, so the long click is reported as not
 * consumed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MainLongClickListenerB implements View.OnLongClickListener
{
   final MainActivity activity;

   MainLongClickListenerB(final MainActivity a)
   {
      this.activity = a;
   }

   @Override
   public boolean onLongClick(final View view)
   {
      return false;
   }

}
