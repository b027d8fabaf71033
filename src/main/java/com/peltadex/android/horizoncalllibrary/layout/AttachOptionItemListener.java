/*
 * Handles a tap in the four-entry attach menu built by AttachOptionsClickListener. The tapped
 * position picks an action type, which is started for the stored advertId; then the floating menu
 * is dismissed and the history activity is closed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.AdapterView;

import com.peltadex.android.horizoncalllibrary.support.ActionType;

class AttachOptionItemListener implements AdapterView.OnItemClickListener
{
  AttachOptionItemListener(AttachOptionsClickListener parentListener, String advertId)
  {
    this.parentListener = parentListener;
    this.advertId = advertId;
  }
  
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Positions follow the order the options list was filled in: 0 picture, 1 video, 2 file, 3
    // location. Any other position starts nothing but still closes the menu and the activity.
    if (position == 0) {
      MainActivity.startAction(this.advertId, ActionType.SELECT_PICTURE, null, null);
    } else if (position == 1) {
      MainActivity.startAction(this.advertId, ActionType.SELECT_VIDEO, null, null);
    } else if (position == 2) {
      MainActivity.startAction(this.advertId, ActionType.SELECT_FILE, null, null);
    } else if (position == 3) {
      MainActivity.startAction(this.advertId, ActionType.GET_LOCATION, null, null);
    }
    ContactHistoryActivity.floatingMenu.dismissMenu();
    this.parentListener.historyActivity.finish();
  }
  
  final AttachOptionsClickListener parentListener;
  final String advertId;
}
