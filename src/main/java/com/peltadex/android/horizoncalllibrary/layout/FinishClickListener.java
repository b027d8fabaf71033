/*
 * Click listener that closes the contact history activity it was given.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class FinishClickListener implements View.OnClickListener
{
  FinishClickListener(ContactHistoryActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    this.activity.finish();
  }
  
  final ContactHistoryActivity activity;
}
