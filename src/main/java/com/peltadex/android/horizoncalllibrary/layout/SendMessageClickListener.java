/*
 * Starts a message action for the number selected in the contact history screen and closes that
 * screen. With no selection, a toast asks for a number and the screen stays open.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

class SendMessageClickListener implements View.OnClickListener
{
  SendMessageClickListener(ContactHistoryActivity activity, ContactHistoryActivity contextActivity)
  {
    this.activity = activity;
    this.dialogActivity = contextActivity;
  }
  
  public void onClick(View v)
  {
    String advertId = this.activity.getSelectedNumber();
    // Only an empty selection is refused here. Unlike the SMS, voicemail and media listeners, this
    // one accepts an email address.
    if (StringUtils.isEmpty(advertId)) {
      MainActivity.showToast(this.dialogActivity, StringResourceIds.Text_Please_Select_A_Number);
    } else {
      MainActivity.startAction(advertId, ActionType.MESSAGE, null, null);
      this.activity.finish();
    }
  }
  
  final ContactHistoryActivity activity;
  final ContactHistoryActivity dialogActivity;
}
