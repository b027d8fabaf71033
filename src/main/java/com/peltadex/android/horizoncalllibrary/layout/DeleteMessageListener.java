/*
 * Click handler that deletes the message with the stored id through the static MessagesActivity
 * method, then closes the adapter's popup menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DeleteMessageListener implements View.OnClickListener
{
   final MessageCursorAdapter owner;
   final String messageId;

   DeleteMessageListener( MessageCursorAdapter owner, String messageId )
   {
      this.owner = owner;
      this.messageId = messageId;
   }

   @Override
   public void onClick( View v )
   {
      MessagesActivity.deleteMessage( messageId );
      owner.popupMenu.close();
   }
}
