/*
 * On each click, runs a new ContactUpdateTask2 over the activity's numberIds through
 * executeSafely; it does nothing else.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class StartTaskClickListener implements View.OnClickListener
{
  StartTaskClickListener(ContactHistoryActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    new ContactUpdateTask2(this.activity, this.activity.numberIds).executeSafely(new Void[0]);
  }
  
  final ContactHistoryActivity activity;
}
