/*
 * Binds the messages screen's loudspeaker option. The screen is held from construction, and each
 * tap runs two steps on it in order, toggling the speaker first and then hiding the menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class LoudspeakerOptionClickListener implements View.OnClickListener {

  LoudspeakerOptionClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    // Flips the speakerphone (toggleSpeakerphone also updates the option's label) and closes
    // the options menu.
    activity.toggleSpeakerphone();
    activity.hideMenu();
  }
}
