/*
 * Long-click handler that opens the adapter's message menu with all eight captured row values,
 * both label and detail included.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MessageLongClickListener implements View.OnLongClickListener
{
   final MessageCursorAdapter owner;
   final int index;
   final String title;
   final boolean enabled;
   final byte kind;
   final int count;
   final String label;
   final String detail;
   final byte level;

   MessageLongClickListener( MessageCursorAdapter owner, int index, String title, boolean enabled, byte kind, int count, String label, String detail, byte level )
   {
      this.owner = owner;
      this.index = index;
      this.title = title;
      this.enabled = enabled;
      this.kind = kind;
      this.count = count;
      this.label = label;
      this.detail = detail;
      this.level = level;
   }

   @Override
   public boolean onLongClick( View v )
   {
      owner.showMessageMenu( index, title, enabled, kind, count, label, detail, level );
      // Returning true consumes the long click, so no ordinary click follows it. The listeners
      // that pass an empty sixth argument return false instead.
      return true;
   }
}
