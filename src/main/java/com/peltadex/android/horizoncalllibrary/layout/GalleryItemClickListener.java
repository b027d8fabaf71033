/*
 * Handles a choice in the two-entry gallery menu built by GalleryOptionsClickListener. It starts a
 * picture or video selection for the stored advertId, then dismisses the floating menu and closes
 * the activity held by the parent listener.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.AdapterView;

import com.peltadex.android.horizoncalllibrary.support.ActionType;

class GalleryItemClickListener implements AdapterView.OnItemClickListener
{
  GalleryItemClickListener(GalleryOptionsClickListener parent, String advertId)
  {
    this.parent = parent;
    this.advertId = advertId;
  }
  
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Position 0 is the camera entry and 1 the video entry, matching the list order. Other
    // positions only close the menu and the activity.
    if (position == 0) {
      MainActivity.startAction(this.advertId, ActionType.SELECT_PICTURE, null, null);
    } else if (position == 1) {
      MainActivity.startAction(this.advertId, ActionType.SELECT_VIDEO, null, null);
    }
    ContactHistoryActivity.floatingMenu.dismissMenu();
    this.parent.activity.finish();
  }
  
  final GalleryOptionsClickListener parent;
  final String advertId;
}
