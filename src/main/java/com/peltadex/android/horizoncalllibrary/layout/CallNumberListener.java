/*
 * Click handler that places a call to its stored number, with the messages activity's static
 * instance as the context, and passes true as the third argument.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CallNumberListener implements View.OnClickListener
{
   final MessageCursorAdapter owner;
   final String number;

   CallNumberListener( MessageCursorAdapter owner, String number )
   {
      this.owner = owner;
      this.number = number;
   }

   @Override
   public void onClick( View v )
   {
      MainActivity.placeCall( MessagesActivity.instance, number, true );
   }
}
