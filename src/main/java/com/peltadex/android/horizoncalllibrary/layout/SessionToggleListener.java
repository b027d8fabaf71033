/*
 * Click handler that passes its stored session id, enabled flag and kind to the adapter's
 * deleteMessage, then closes the shared popup menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SessionToggleListener implements View.OnClickListener
{
   final MessageCursorAdapter owner;
   final long sessionId;
   final boolean enabled;
   final byte kind;

   SessionToggleListener( MessageCursorAdapter owner, long sessionId, boolean enabled, byte kind )
   {
      this.owner = owner;
      this.sessionId = sessionId;
      this.enabled = enabled;
      this.kind = kind;
   }

   @Override
   public void onClick( View v )
   {
      owner.deleteMessage( sessionId, enabled, kind );
      // The menu is closed only after deleteMessage returns.
      owner.popupMenu.close();
   }
}
