/*
 * Starts an SMS action for the number selected in the contact history screen and closes that
 * screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

class SendSmsClickListener implements View.OnClickListener
{
  SendSmsClickListener(ContactHistoryActivity activity, ContactHistoryActivity contextActivity)
  {
    this.activity = activity;
    this.dialogActivity = contextActivity;
  }
  
  public void onClick(View v)
  {
    String advertId = this.activity.getSelectedNumber();
    // Empty selections and email addresses both get the toast asking for a number, shown in
    // dialogActivity, and the screen stays open.
    if ((StringUtils.isEmpty(advertId)) || (ContactHistoryActivity.isValidEmail(advertId))) {
      MainActivity.showToast(this.dialogActivity, StringResourceIds.Text_Please_Select_A_Number);
    } else {
      MainActivity.startAction(advertId, ActionType.SMS, null, null);
      this.activity.finish();
    }
  }
  
  final ContactHistoryActivity activity;
  final ContactHistoryActivity dialogActivity;
}
