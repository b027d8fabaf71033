/*
 * Click handler that launches the intent supplied at construction from the adapter's activity each
 * time the view is clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.view.View;

class StartIntentListener implements View.OnClickListener
{
   final MessageCursorAdapter owner;
   final Intent intent;

   StartIntentListener( MessageCursorAdapter owner, Intent intent )
   {
      this.owner = owner;
      this.intent = intent;
   }

   @Override
   public void onClick( View v )
   {
      owner.activity.startActivity( intent );
   }
}
