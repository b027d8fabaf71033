/*
 * Click handler that copies its stored number to the clipboard through the owning adapter, then
 * closes the adapter's shared popup menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class AcceptListener implements View.OnClickListener
{
   final MessageCursorAdapter owner;
   final String number;

   AcceptListener( MessageCursorAdapter owner, String number )
   {
      this.owner = owner;
      this.number = number;
   }

   @Override
   public void onClick( View v )
   {
      owner.copyToClipboard( number );
      owner.popupMenu.close();
   }
}
