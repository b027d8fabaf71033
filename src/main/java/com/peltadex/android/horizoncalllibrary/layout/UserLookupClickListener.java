/*
 * For a one-to-one conversation, parses the user part of the current number as a Long and starts a
 * LookupNumbersTask with it; in a group conversation a click does nothing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class UserLookupClickListener implements View.OnClickListener {
  UserLookupClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    try {
      if (!MessagesActivity.isGroup) {
        Long userExt = Long.valueOf(Session.userName(MessagesActivity.currentNumber));  
        LookupNumbersTask task = new LookupNumbersTask(activity,userExt);
        task.executeSafely(new Void[0]);    
      } 
    } catch (NumberFormatException e) {
      // A user part that is not a whole number makes Long.valueOf throw; the click is then only
      // logged and no lookup starts.
      Session.logError(MessagesActivity.logTag, "Userext was not a valid number", e);
    }
  }
}
