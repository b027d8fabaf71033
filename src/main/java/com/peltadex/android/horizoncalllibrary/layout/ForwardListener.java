/*
 * Click handler that turns a stored row id into the message's id, asks the messages activity to
 * recall that message, and then closes the popup menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;

class ForwardListener implements View.OnClickListener
{
   final MessageCursorAdapter owner;
   final long messageId;

   ForwardListener( MessageCursorAdapter owner, long messageId )
   {
      this.owner = owner;
      this.messageId = messageId;
   }

   @Override
   public void onClick( View v )
   {
      long messageGuidId = Session.getMessageIdFromRowId( (int) messageId );
      // The message counts as coming from email whenever an active conversation id is set and
      // non-empty.
      boolean isFromEmail = StringUtils.isNotEmpty( MessagesActivity.activeConversationId );

      MessagesActivity.instance.recallMessage( messageGuidId, isFromEmail );
      owner.popupMenu.close();
   }
}
