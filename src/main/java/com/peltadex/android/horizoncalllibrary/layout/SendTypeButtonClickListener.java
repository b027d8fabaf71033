/*
 * The menu layout is a static field of MessagesActivity, so the held activity reference is not
 * what is toggled.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Shows the message type menu (message, SMS, timed) when it is hidden and hides it otherwise.
 */
class SendTypeButtonClickListener implements View.OnClickListener {

  SendTypeButtonClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    // Only VISIBLE counts as shown, so a menu that is INVISIBLE or GONE is made VISIBLE on the
    // next click.
    if(MessagesActivity.messageTypeMenuLayout.getVisibility() == View.VISIBLE){
      MessagesActivity.messageTypeMenuLayout.setVisibility(View.GONE);
    }
    else{
      MessagesActivity.messageTypeMenuLayout.setVisibility(View.VISIBLE);
    }
  }
}
