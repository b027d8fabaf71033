/*
 * On each click, starts a new ContactUpdateTask2 for the activity's numberIds through
 * executeSafely with no arguments.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class RefreshClickListener implements View.OnClickListener
{
  RefreshClickListener(ContactHistoryActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    new ContactUpdateTask2(this.activity, this.activity.numberIds).executeSafely(new Void[0]);
  }
  
  final ContactHistoryActivity activity;
}
