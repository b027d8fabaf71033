/*
 * Click handler that passes its captured index to the adapter's addGroupMember method, whichever
 * view was clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SelectIndexListener implements View.OnClickListener
{
   final MessageCursorAdapter owner;
   final int index;

   SelectIndexListener( MessageCursorAdapter owner, int index )
   {
      this.owner = owner;
      this.index = index;
   }

   @Override
   public void onClick( View v )
   {
      owner.addGroupMember( index );
   }
}
