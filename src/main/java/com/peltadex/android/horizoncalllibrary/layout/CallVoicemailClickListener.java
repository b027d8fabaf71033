/*
 * Starts a voicemail action for the number selected in the contact history screen and closes that
 * screen. When nothing usable is selected, it shows a toast asking for a number instead.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

class CallVoicemailClickListener implements View.OnClickListener
{
  CallVoicemailClickListener(ContactHistoryActivity activity, ContactHistoryActivity contextActivity)
  {
    this.activity = activity;
    this.dialogActivity = contextActivity;
  }
  
  public void onClick(View v)
  {
    String advertId = this.activity.getSelectedNumber();
    // An empty selection or an email address is refused, and the activity then stays open.
    if ((StringUtils.isEmpty(advertId)) || (ContactHistoryActivity.isValidEmail(advertId))) {
      MainActivity.showToast(this.dialogActivity, StringResourceIds.Text_Please_Select_A_Number);
    } else {
      MainActivity.startAction(advertId, ActionType.VOICEMAIL, null, null);
      this.activity.finish();
    }
  }
  
  final ContactHistoryActivity activity;
  final ContactHistoryActivity dialogActivity;
}
