/*
 * Click handler that asks the adapter to open the file identified by its stored value when the
 * view is clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SelectItemListener implements View.OnClickListener
{
   final MessageCursorAdapter owner;
   final String value;

   SelectItemListener( MessageCursorAdapter owner, String value )
   {
      this.owner = owner;
      this.value = value;
   }

   @Override
   public void onClick( View v )
   {
      owner.openFile( value );
   }
}
