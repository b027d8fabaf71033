/*
 * Click handler that forwards the clicked view and the name, value and extra strings captured at
 * bind time to the adapter's openEmailView.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CallActionListener implements View.OnClickListener
{
   final MessageCursorAdapter owner;
   final String name;
   final String value;
   final String extra;

   CallActionListener( MessageCursorAdapter owner, String name, String value, String extra )
   {
      this.owner = owner;
      this.name = name;
      this.value = value;
      this.extra = extra;
   }

   @Override
   public void onClick( View v )
   {
      // The arguments keep constructor order.
      owner.openEmailView( v, name, value, extra );
   }
}
