/*
 * Long-click handler that shows the adapter's message menu with an empty sixth argument and its
 * own label field moved into the seventh slot.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class LongClickWithoutTextListener2 implements View.OnLongClickListener
{
   final MessageCursorAdapter owner;
   final int index;
   final String title;
   final boolean enabled;
   final byte kind;
   final int count;
   final String label;
   final byte level;

   LongClickWithoutTextListener2( MessageCursorAdapter owner, int index, String title, boolean enabled, byte kind, int count, String label, byte level )
   {
      this.owner = owner;
      this.index = index;
      this.title = title;
      this.enabled = enabled;
      this.kind = kind;
      this.count = count;
      this.label = label;
      this.level = level;
   }

   @Override
   public boolean onLongClick( View v )
   {
      owner.showMessageMenu( index, title, enabled, kind, count, "", label, level );
      // False marks the long click as not handled, so the view's normal click processing may still
      // follow when the touch ends.
      return false;
   }
}
