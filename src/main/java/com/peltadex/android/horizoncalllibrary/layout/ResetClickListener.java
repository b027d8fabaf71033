/*
 * Toggles the favourite state in the contact history screen, then resets the ContactsFragment
 * filter, in that order.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ResetClickListener
  implements View.OnClickListener
{
  ResetClickListener(ContactHistoryActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    this.activity.toggleFavourite();
    ContactsFragment.resetFilter();
  }
  
  final ContactHistoryActivity activity;
}
