/*
 * Click handler that gives the clicked view and eight row values captured at bind time to the
 * adapter's handleMessageClick, in constructor order.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ViewActionListener implements View.OnClickListener
{
   final MessageCursorAdapter owner;
   final int position;
   final String title;
   final String subtitle;
   final byte kind;
   final int count;
   final int total;
   final boolean enabled;
   final String tag;

   ViewActionListener( MessageCursorAdapter owner, int position, String title, String subtitle, byte kind, int count, int total, boolean enabled, String tag )
   {
      this.owner = owner;
      this.position = position;
      this.title = title;
      this.subtitle = subtitle;
      this.kind = kind;
      this.count = count;
      this.total = total;
      this.enabled = enabled;
      this.tag = tag;
   }

   @Override
   public void onClick( View v )
   {
      // The values are final, so later changes to the row's data do not reach this call. Only the
      // clicked view is taken at click time.
      owner.handleMessageClick( v, position, title, subtitle, kind, count, total, enabled, tag );
   }
}
