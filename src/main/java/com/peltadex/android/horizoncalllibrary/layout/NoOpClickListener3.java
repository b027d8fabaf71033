/*
 * Click listener that ignores every click; it only stores the main activity reference.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class NoOpClickListener3 implements View.OnClickListener
{
   final MainActivity activity;

   NoOpClickListener3(final MainActivity a)
   {
      this.activity = a;
   }

   @Override
   public void onClick(final View v)
   {

   }
}
