/*
 * Click handler that toggles the loudspeaker through the messages activity's proximity sensor
 * helper and reflects the result on the adapter's loudspeaker button and the speakerphone setting.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.DrawableIds;

class SpeakerToggleListener implements View.OnClickListener
{
   final MessageCursorAdapter owner;

   SpeakerToggleListener( MessageCursorAdapter owner )
   {
      this.owner = owner;
   }

   @Override
   public void onClick( View v )
   {
      // With no helper present the click is ignored entirely.
      if( MessagesActivity.proximitySensorHelper != null )
      {
         // A true result from the toggle means the loudspeaker is now on: the on icon is shown and
         // speakerphone is turned on. A false result sets both to off. Each target is skipped on
         // its own when it is null.
         if( MessagesActivity.proximitySensorHelper.toggleLoudspeaker() )
         {
            if( owner.loudspeakerButton != null )
            {
               owner.loudspeakerButton.setBackgroundResource( DrawableIds.message_loudspeaker_on );
            }
            if( MessagesActivity.audioManager != null )
            {
               MessagesActivity.audioManager.setSpeakerphoneOn( true );
            }
         }
         else
         {
            if( owner.loudspeakerButton != null )
            {
               owner.loudspeakerButton.setBackgroundResource( DrawableIds.message_loudspeaker_off );
            }
            if( MessagesActivity.audioManager != null )
            {
               MessagesActivity.audioManager.setSpeakerphoneOn( false );
            }
         }
      }
   }
}
