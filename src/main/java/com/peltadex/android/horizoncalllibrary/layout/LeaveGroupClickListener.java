/*
 * A click builds a LeaveGroup request for the conversation open on the messages screen and sends
 * it on a fresh background thread. The group menu closes at once, without waiting for the answer.
 * The outcome of the send is only stored on the request and logged.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.message2.GroupRequestType;
import com.peltadex.android.horizoncalllibrary.node.GroupAdminNodeRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Sends the request that takes the user out of the current group, off the UI thread, and closes
 * the group menu.
 */
class LeaveGroupClickListener implements View.OnClickListener {

  LeaveGroupClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    // The member list holds just the user's own extension, read from the settings, so only the
    // user is removed.
    List<Long> self = new ArrayList<Long>();
    self.add(UserSettingsStore.getLong(SettingKey.UserExt));
    // The group is MessagesActivity's active contact, read on the UI thread at click time and
    // fixed into the request before the hop.
    final GroupAdminNodeRequest request = new GroupAdminNodeRequest(GroupRequestType.LeaveGroup, MessagesActivity.activeContactId, self);
    // Each click makes its own single-thread executor, so two quick clicks send two independent
    // requests.
    Executors.newSingleThreadExecutor().execute(new Runnable() {
      @Override
      public void run() {
        try {
          // The value send returns is stored as the request's status before the request is logged.
          request.setStatus(request.send());
          Session.log(MessagesActivity.logTag, "Left group: " + request.toString());
        } catch (Exception e) {
          // Any failure of the send is logged and goes no further, so nothing reports it on
          // screen.
          Session.logError(MessagesActivity.logTag, "Exception leaving group", e);
        }
      }
    });
    // The menu closes straight after the request is queued, whatever the send later returns.
    MessagesActivity.setGroupMenuVisible(false);
  }
}
