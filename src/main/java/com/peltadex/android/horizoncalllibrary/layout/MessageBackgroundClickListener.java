/*
 * Restores the default message background on click: removes the saved conversation style, sets the
 * static background image to the message_bg drawable, and closes the popup menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.DrawableIds;

class MessageBackgroundClickListener implements View.OnClickListener {

  MessageBackgroundClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    MessagesActivity.deleteConversationStyle();
    MessagesActivity.backgroundImage.setImageResource(DrawableIds.message_bg);
    MessagesActivity.dismissPopupMenu();
  }
}
