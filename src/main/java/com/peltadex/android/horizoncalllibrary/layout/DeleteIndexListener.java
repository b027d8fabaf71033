/*
 * Click handler that passes the list index captured at bind time to the adapter's
 * inviteGroupMember method, whichever view was clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DeleteIndexListener implements View.OnClickListener
{
   final MessageCursorAdapter owner;
   final int index;

   DeleteIndexListener( MessageCursorAdapter owner, int index )
   {
      this.owner = owner;
      this.index = index;
   }

   @Override
   public void onClick( View v )
   {
      owner.inviteGroupMember( index );
   }
}
