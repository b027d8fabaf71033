/*
 * Click handler that asks the adapter to play a voice message for the row view stored at bind
 * time. It also passes that row's position, text, kind, count, total and enabled flag, all fixed
 * when the listener was built.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ViewUpdateListener2 implements View.OnClickListener
{
   final MessageCursorAdapter owner;
   final View view;
   final int position;
   final String text;
   final byte kind;
   final int count;
   final int total;
   final boolean enabled;

   ViewUpdateListener2( MessageCursorAdapter owner, View view, int position, String text, byte kind, int count, int total, boolean enabled )
   {
      this.owner = owner;
      this.view = view;
      this.position = position;
      this.text = text;
      this.kind = kind;
      this.count = count;
      this.total = total;
      this.enabled = enabled;
   }

   @Override
   public void onClick( View v )
   {
      owner.playVoiceMessage( view, position, text, kind, count, total, enabled );
   }
}
