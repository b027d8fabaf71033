/*
 * Click listener with an empty onClick, so a tap on its view triggers no action.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DummyClickListener implements View.OnClickListener
{
  DummyClickListener(ContactHistoryActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v) {}
  
  final ContactHistoryActivity activity;
}
