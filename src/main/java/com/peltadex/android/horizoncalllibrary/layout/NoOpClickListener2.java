/*
 * Click listener with an empty onClick, so a tap on its view triggers no action.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class NoOpClickListener2 implements View.OnClickListener
{
  NoOpClickListener2(ContactHistoryActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v) {}
  
  final ContactHistoryActivity activity;
}
