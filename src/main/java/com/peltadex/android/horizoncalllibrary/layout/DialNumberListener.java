/*
 * Click handler that closes the messages screen and starts a message action to its stored number
 * in international form, then closes the popup menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.support.ActionType;

class DialNumberListener implements View.OnClickListener
{
   final MessageCursorAdapter owner;
   final String number;

   DialNumberListener( MessageCursorAdapter owner, String number )
   {
      this.owner = owner;
      this.number = number;
   }

   @Override
   public void onClick( View v )
   {
      MessagesActivity.instance.finish();

      // A plus is added only when missing: "123" becomes "+123", and "+123" is kept as it is.
      String destNumber = ( number.startsWith( "+" ) ) ? number : "+" + number;

      MainActivity.startAction( destNumber, ActionType.MESSAGE, null, null );
      owner.popupMenu.close();
   }
}
