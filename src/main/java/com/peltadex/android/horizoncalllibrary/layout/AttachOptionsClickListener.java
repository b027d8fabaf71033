/*
 * Opens the attach menu for the number selected in the contact history screen. An empty selection
 * or an email address gets a toast. Otherwise it builds four menu options and hands them to the
 * shared floating menu, together with an AttachOptionItemListener that acts on the choice.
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

class AttachOptionsClickListener implements View.OnClickListener
{
  AttachOptionsClickListener(ContactHistoryActivity historyActivity,
                             ContactHistoryActivity activity)
  {
    this.historyActivity = historyActivity;
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    String advertId = this.historyActivity.getSelectedNumber();
    
    // An email address counts as no selection here, so it gets the same toast as an empty value
    // and no menu opens.
    if (StringUtils.isEmpty(advertId) || ContactHistoryActivity.isValidEmail(advertId)) {
      MainActivity.showToast(this.activity, StringResourceIds.Text_Please_Select_A_Number);
    } else {
      // The order of these additions fixes the positions that AttachOptionItemListener maps to
      // actions, so reordering them changes what each entry does.
      List<MenuOption> optionsList = new ArrayList();
      optionsList.add(new MenuOption(Strings.cameraLabel, DrawableIds.menu_camera));
      optionsList.add(new MenuOption(Strings.videoLabel, DrawableIds.menu_video));
      optionsList.add(new MenuOption(Strings.attachLabel, DrawableIds.menu_attach));
      optionsList.add(new MenuOption(Strings.locationLabel, DrawableIds.menu_location));
      
      AdapterView.OnItemClickListener itemClickListener = new AttachOptionItemListener(this, advertId);
      // The menu is anchored to the view with the send-file button id.
      ContactHistoryActivity.floatingMenu.showMenu(this.historyActivity, ViewIds.buttonOptionSendFile, optionsList, itemClickListener, 4);
    }
  }
  
  /**
   * AttachOptionItemListener reads this field to finish the screen after a choice.
   */
  final ContactHistoryActivity historyActivity;
  final ContactHistoryActivity activity;
}
