/*
 * Starts a location action for the selected number and closes the history screen. It does no check
 * for an empty selection or an email address first.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.support.ActionType;

class LocationClickListener implements View.OnClickListener
{
  LocationClickListener(ContactHistoryActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    MainActivity.startAction(this.activity.getSelectedNumber(), ActionType.GET_LOCATION, null, null);
    this.activity.finish();
  }
  
  final ContactHistoryActivity activity;
}
