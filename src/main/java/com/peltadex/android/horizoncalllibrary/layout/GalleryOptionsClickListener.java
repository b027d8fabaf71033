/*
 * Opens the gallery menu for the number selected in the contact history screen. An empty selection
 * or an email address gets a toast. Otherwise a two-option list is shown on the shared floating
 * menu, anchored to the gallery button, with a GalleryItemClickListener to act on the choice.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.AdapterView;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.MenuOption;

import java.util.ArrayList;
import java.util.List;

class GalleryOptionsClickListener implements View.OnClickListener
{
  GalleryOptionsClickListener(ContactHistoryActivity activity, ContactHistoryActivity contextActivity)
  {
    this.activity = activity;
    this.dialogActivity = contextActivity;
  }
  
  public void onClick(View v)
  {
    String advertId = this.activity.getSelectedNumber();
    // The toast uses dialogActivity as its context, while the selection and the menu use activity.
    if ((StringUtils.isEmpty(advertId)) || (ContactHistoryActivity.isValidEmail(advertId))) {
      MainActivity.showToast(this.dialogActivity, StringResourceIds.Text_Please_Select_A_Number);
    } else {
      // Insertion order decides positions 0 and 1, which GalleryItemClickListener maps to picture
      // and video.
      List<MenuOption> optionsList = new ArrayList();
      optionsList.add(new MenuOption(Strings.cameraLabel, DrawableIds.menu_camera));
      optionsList.add(new MenuOption(Strings.videoLabel, DrawableIds.menu_video));
      AdapterView.OnItemClickListener itemClickListener = new GalleryItemClickListener(this, advertId);
      ContactHistoryActivity.floatingMenu.showMenu(this.activity, ViewIds.buttonOptionGallery, optionsList, itemClickListener, 3);
    }
  }
  
  /**
   * GalleryItemClickListener finishes this activity after a choice is made.
   */
  final ContactHistoryActivity activity;
  final ContactHistoryActivity dialogActivity;
}
