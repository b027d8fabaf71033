/*
 * Starts a take-picture action for the number selected in the contact history screen and closes
 * that screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

class TakePictureClickListener implements View.OnClickListener
{
  TakePictureClickListener(ContactHistoryActivity activity, ContactHistoryActivity parentActivity)
  {
    this.activity = activity;
    this.dialogActivity = parentActivity;
  }
  
  public void onClick(View v)
  {
    String advertId = this.activity.getSelectedNumber();
    // Empty selections and email addresses are refused with a toast shown in dialogActivity. The
    // screen then stays open and no action starts.
    if ((StringUtils.isEmpty(advertId)) || (ContactHistoryActivity.isValidEmail(advertId))) {
      MainActivity.showToast(this.dialogActivity, StringResourceIds.Text_Please_Select_A_Number);
    } else {
      MainActivity.startAction(advertId, ActionType.TAKE_PICTURE, null, null);
      this.activity.finish();
    }
  }
  
  final ContactHistoryActivity activity;
  final ContactHistoryActivity dialogActivity;
}
