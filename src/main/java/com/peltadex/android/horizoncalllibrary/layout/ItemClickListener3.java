/*
 * Click handler that captures nine row values when the row is bound and hands them, together with
 * the clicked view, to the adapter's handleMessageClick.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ItemClickListener3 implements View.OnClickListener
{
   final MessageCursorAdapter owner;
   final int position;
   final String title;
   final String subtitle;
   final byte kind;
   final int count;
   final int index;
   final boolean enabled;
   final String tag;

   ItemClickListener3( MessageCursorAdapter owner, int position, String title, String subtitle, byte kind, int count, int index, boolean enabled, String tag )
   {
      this.owner = owner;
      this.position = position;
      this.title = title;
      this.subtitle = subtitle;
      this.kind = kind;
      this.count = count;
      this.index = index;
      this.enabled = enabled;
      this.tag = tag;
   }

   @Override
   public void onClick( View v )
   {
      // All values are final and captured when the listener is built, so changes to the row's data
      // after binding are not seen here.
      owner.handleMessageClick( v, position, title, subtitle, kind, count, index, enabled, tag );
   }
}
